/*
 * Shows a payment-receiving QR code whose content comes from the server. getPaymentCode sends the
 * amount in cents, a device id, the remark and the user number, then renders the returned string
 * with QrCodeUtil when the response code is "000000". The amount and remark are edited in
 * SettingMoenyActivity under request 300. A changed amount fetches a new code, and onResume shows
 * or hides the amount bar. Saving hides the buttons, snapshots mllBox into the gallery, then shows
 * the buttons again.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.PaymentCodeBean;
import cn.rongcloud.guoliao.server.response_new.PaymentCodeReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.ShareCodeDialog;
import cn.rongcloud.guoliao.ui.widget.LoadingDialog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.GetAndroidUniqueMark;
import cn.rongcloud.guoliao.utils.QrCodeUtil;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class PaymentCodeActivity extends BaseActivity implements ShareCodeDialog.OnPhotoListener {
    private static final String TAG = PaymentCodeActivity.class.getName();
    @BindView(R.id.llMoneyBar)
    View mllMoneyBar;
    private LoadingDialog mDialog;
    /**
     * 0 means no fixed amount. onResume hides the amount bar in that case, and the request sends
     * "0.0".
     */
    private double mAmount;
    private String mRemark;
    @BindView(R.id.tvMoney)
    TextView mtvMoney;
    @BindView(R.id.my_code_iv)
    ImageView mMyCodeIv;
    @BindView(R.id.user_avate_iv)
    CircleImageView mUserAvateIv;
    @BindView(R.id.llBox)
    View mllBox;
    @BindView(R.id.llButtons)
    View mllButtons;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_code);
        // base_layout, mTitle and mBtnLeft come from BaseActivity, after setContentView has been
        // called.
        base_layout.setBackgroundResource(R.color.orange);
        mTitle.setTextColor(Color.WHITE);
        mBtnLeft.setImageResource(R.mipmap.back_white);
        // Binding must happen before getPaymentCode, because its callbacks write mMyCodeIv.
        ButterKnife.bind(this);
        setTitle("二维码收款");
        mDialog = new LoadingDialog(this);
        getPaymentCode();
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String url = sp.getString("loginPortrait", "");
        // Both the stored path and the built URL are checked, so the avatar is loaded only when
        // there is something to load.
        if (!TextUtils.isEmpty(url)) {
            String imageUrl = SavePicUtils.getImageUrl(url);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(imageUrl, mUserAvateIv, App.getOptions());
            }
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.orange), 0);
    }


    @Override
    protected void onResume() {
        NLog.d(TAG, "onResume");
        super.onResume();
        // When returning from the amount screen, onActivityResult runs before onResume, so the new
        // amount shows here. For example, 1234.5 is shown as "1234.50", with no grouping
        // separators.
        if (mAmount > 0d) {
            String money = new DecimalFormat("######0.00").format(mAmount);
            mtvMoney.setText(money);
            mllMoneyBar.setVisibility(View.VISIBLE);
        } else {
            mllMoneyBar.setVisibility(View.GONE);
        }
    }

    public static String TRANSFER_CODE = "/chat/transfer/scan";

    private void getPaymentCode() {
        // The dialog is shown only if it is not already up, so a refetch while one is pending does
        // not stack dialogs.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        // The amount is sent in whole cents as a double string. For example, 12.5 gives 1250.0,
        // sent as "1250.0", and 0.29 gives "29.0"; no amount set sends "0.0".
        double amount = Math.round(mAmount * 100d);
        // A null remark is sent as an empty string.
        PaymentCodeBean mPaymentCodeBean = new PaymentCodeBean(String.valueOf(amount), GetAndroidUniqueMark.getUniqueId(this), 0, mRemark != null ? mRemark : "", App.getString(Config.userNo, ""));
        RxHttpUtils.createApi(ApiService.class).transferCode(mPaymentCodeBean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<PaymentCodeReponse>(mDialog) {

                    @Override
                    protected void onError(int code, String errorMsg) {
                        NLog.i("XHX", "onError：" + code + " errorMsg:" + errorMsg);
                        // Clearing the image keeps an old code from staying on screen after a
                        // failed request.
                        mMyCodeIv.setImageBitmap(null);
                    }

                    @Override
                    protected void onSuccess(PaymentCodeReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response);
                        String code = response.getCode();
                        // Only "000000" counts as success. Any other code clears the image and
                        // shows the server's message.
                        switch (code) {
                            case "000000":
                                success(response);
                                break;
                            default:
                                mMyCodeIv.setImageBitmap(null);
                                NToast.shortToast(PaymentCodeActivity.this, response.getMsg());
                                break;
                        }
                    }
                });

    }

    @Override
    public void selectIndex(int index) {
        // The index is ignored, so every option from the dialog or the save button saves a
        // snapshot. Request code 1 is the one checked in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            /***
             *   截图保存前隐藏底部的两个按钮
             */
            mllButtons.setVisibility(View.INVISIBLE);
            // The snapshot is taken while the buttons are INVISIBLE, which keeps their space, so
            // the captured box keeps its normal size.
            Bitmap bitmap = SavePicUtils.createBitmap(mllBox);
            SavePicUtils.saveBmp2Gallery(this, bitmap, System.currentTimeMillis() + "");
            mllButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant, the save is retried through selectIndex, so the buttons are
                // hidden again for the snapshot.
                selectIndex(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 300 is the request code used by forward. A cancelled result leaves the amount and remark
        // unchanged.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            double amount = data.getDoubleExtra(Intent.EXTRA_TITLE, 0d);
            // An exact double compare decides the refetch. A change to the remark alone updates
            // mRemark but does not fetch a new code.
            boolean isChanged = (amount != mAmount);
            mAmount = amount;
            mRemark = data.getStringExtra(Intent.EXTRA_TEXT);
            if (isChanged) {
                getPaymentCode();
            }

        }
    }

    @OnClick(R.id.tvSetting)
    public void forward() {
        Intent intent = new Intent(this, SettingMoenyActivity.class);
        // The current amount and remark go out under the same extra keys that onActivityResult
        // reads back.
        intent.putExtra(Intent.EXTRA_TITLE, mAmount);
        intent.putExtra(Intent.EXTRA_TEXT, mRemark);
        startActivityForResult(intent, 300);
    }

    @OnClick(R.id.tvSave)
    public void saveQR() {
        selectIndex(0);
    }

    /**
     * A missing or empty string, or one with no '/', clears the image and shows a toast. For
     * example, "abc" is rejected and "a/b" is encoded. If encoding returns null, the previous
     * image is left as is. The avatar is made visible only after a QR bitmap is shown.
     */
    private void success(PaymentCodeReponse response) {
        String data = response.getData();
        if (TextUtils.isEmpty(data)) {
            mMyCodeIv.setImageBitmap(null);
            NToast.shortToast(PaymentCodeActivity.this, "没有数据返回");
            return;
        }

        if (data.lastIndexOf('/') == -1) {
            mMyCodeIv.setImageBitmap(null);
            NToast.shortToast(PaymentCodeActivity.this, "返回的数据格式错误");
            return;
        }

        Bitmap bitmap = QrCodeUtil.createQRImage(this, data, null);
        if (bitmap != null) {
            mMyCodeIv.setImageBitmap(bitmap);
            mUserAvateIv.setVisibility(View.VISIBLE);
        }
    }
}
