/*
 * Takes a six-digit wallet password in a dialog-like screen and uses it either to pay a scanned
 * transfer or to send a red packet. initData reads the payment details from the launching Intent,
 * shows the amount, starts a balance request and listens to the password grid. When six digits are
 * typed, check hands off to qrTransfer if a "QR" transfer bean was passed, otherwise to sendRed,
 * and both read the password from mPass. A successful red packet passes the returned id to
 * SendRedPackgetService; a successful transfer returns RESULT_OK to the caller. Either success
 * then closes the screen.
 */
package cn.rongcloud.redbag.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.SendRedPackgetService;
import cn.rongcloud.guoliao.server.request_new.TransferMoneyBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.WalletViewReponse;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.message.RedBagMessage;

import com.jungly.gridpasswordview.GridPasswordView;
import com.tencent.bugly.crashreport.CrashReport;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongBaseNoActionbarActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入钱包密码界面
 */
public class WalletPasswordActivity extends RongBaseNoActionbarActivity {

    private ImageView mColoseIv;
    private TextView mAmoutTv;
    private TextView mToPayTv;
    private GridPasswordView mGpvCustomUi;
    /**
     * Raw password from the last accepted entry, set in check before either payment call reads and
     * hashes it.
     */
    String mPass;
    /**
     * Non-null means transfer mode, so check routes to qrTransfer and the amount comes from this
     * bean.
     */
    private TransferMoneyBean mTransferMoneyBean;

    /**
     * Optional members the red packet is limited to; null or empty means no restriction is sent.
     */
    private List<GroupMemberBean> mSelected;
    private String mTargetId;
    private Conversation.ConversationType mConversationType;
    /**
     * Amount in cents, divided by 100 only for display.
     */
    private int mAmount;
    /**
     * Time of the last accepted password entry; it starts at 0, so the first six-digit entry
     * always passes the one-second check.
     */
    private long mLastClickTime;

    private double balance = 0d;
    private WalletViewReponse.DataBean balanceBean;
    private String memo;
    /**
     * Red packet count, defaulting to 1 when the extra is absent.
     */
    private int num;
    /**
     * Red packet kind, defaulting to 2; type 0 makes sendRed send the amount per packet instead of
     * the total.
     */
    private int type;
    private TextView mtvHongbao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.rc_ac_contact_password);

        // A transparent window background lets the layout show as an overlay over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();

        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Back is swallowed, so the screen closes only through the close icon or a finished payment.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {
        mColoseIv = this.findViewById(R.id.colose_iv);
        mAmoutTv = this.findViewById(R.id.amout_tv);
        mToPayTv = this.findViewById(R.id.to_pay_tv);
        mGpvCustomUi = findViewById(R.id.gpv_customUi);
        // Touching outside the window does not dismiss it.
        setFinishOnTouchOutside(false);
        mtvHongbao = findViewById(R.id.tvHongbao);
    }

    private void initData() {
        Intent intent = getIntent();

        mTransferMoneyBean = intent.getParcelableExtra("QR");
        mSelected = intent.getParcelableArrayListExtra("selected");
        mTargetId = intent.getStringExtra("targetId");
        mConversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversationType");
        mAmount = intent.getIntExtra("amout", 0);
        // In transfer mode the bean's amount replaces the "amout" extra and the title becomes a
        // transfer label.
        if (mTransferMoneyBean != null) {
            mtvHongbao.setText("转账");
            mAmount = mTransferMoneyBean.getAmount();
        }

        type = intent.getIntExtra("type", 2);
        memo = intent.getStringExtra("memo");
        num = intent.getIntExtra("num", 1);
        // Cents become yuan with two decimals, e.g. 1234 shows as ￥12.34.
        mAmoutTv.setText(String.format("￥%.2f", mAmount / 100d));

        mGpvCustomUi.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // This fires on every edit, and a payment starts only when the sixth digit is
                // entered; onInputFinish is left empty, so this is the only trigger.
                if (psw.length() == 6) {
                    check(psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });

        mColoseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyBoard();
                finish();
            }
        });
        // The balance is only displayed, and the payment flow neither waits for it nor checks it.
        getBalance();

    }

    private void check(final String psw) {
        // The whole check-and-submit is done under the activity's lock, so the time test and the
        // update of mLastClickTime happen together.
        synchronized (this) {
            long currentMillis = System.currentTimeMillis();
            // Drops entries less than a second after the last accepted one, e.g. accepted at 5000
            // ms, ignored at 5800 ms, accepted again at 6100 ms.
            if (currentMillis - mLastClickTime > 1000) {
                NLog.d("check", "check mLastClickTime----------->" + mLastClickTime);
                mPass = psw;
                if (mTransferMoneyBean != null) {

                    qrTransfer();
                } else {

                    sendRed();
                }

                // Updated only after a request has been started, so ignored entries don't extend
                // the window.
                mLastClickTime = currentMillis;
            }
        }
    }


    /**
     * Passes the new red packet id and its details to SendRedPackgetService, then hides the
     * keyboard, closes the loading dialog and finishes.
     */
    private void toSendRed(final String redPackId) {
        Intent intent = new Intent(WalletPasswordActivity.this, SendRedPackgetService.class);
        intent.putExtra("redPackId", redPackId);

        intent.putExtra("memo", memo);
        intent.putExtra("num", num);
        intent.putExtra("money", mAmount);
        intent.putExtra("type", type);

        intent.putExtra("targetId", mTargetId);
        // The conversation type goes as its int value, not as the enum.
        intent.putExtra("conversationType", mConversationType.getValue());
        startService(intent);
        NLog.d("RRR", "startService");

        hideInputKeyBoard();

        LoadDialog.dismiss(WalletPasswordActivity.this);
        finish();

    }

    private void sendRedBagMessageDirectly(final String redPackId) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(RongIMClient.getInstance().getCurrentUserId());

        String sendName = userInfo == null ? "" : userInfo.getName();

        RedBagMessage redBagMessage = RedBagMessage.obtain(memo, num, App.getString(Config.userNo, ""), redPackId
                , mAmount, type
        );
        String content = sendName + "向你发送了红包";
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, redBagMessage), content, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Log.d("RongIM", "onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                Log.d("RongIM", "onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Log.e("RongIM", "toSendRed onError errorCode:" + errorCode + " " + Thread.currentThread());
                CrashReport.postCatchedException(new Exception("sendRed RongIM Error errorCode:" + errorCode + " message Id:" + message.getMessageId()
                        + " redPackId:" + redPackId + " UserId" +
                        RongIMClient.getInstance().getCurrentUserId() + " Money:" + mAmount + " TargetId:" + mTargetId));
            }
        });
        hideInputKeyBoard();

        LoadDialog.dismiss(WalletPasswordActivity.this);
        finish();


    }


    private void sendRed() {
        LoadDialog.show(this, "优信支付", false);
        // The server receives only the MD5 hash, and mPass keeps the plain digits.
        String pass = MD5.encrypt(mPass);
        HashMap<String, Object> params = new HashMap<>();
        // 红包个数
        params.put("num", num);
        // 备注
        params.put("redMsg", memo);
        // 发送目标
        params.put("sendTo", mTargetId);
        // 类别
        params.put("type", type);
        // md5 密码
        params.put("payPass", pass);


        // Null members are skipped, so the list may be shorter than mSelected.
        if (mSelected != null && !mSelected.isEmpty()) {
            List<String> selectedList = new ArrayList<>();
            for (GroupMemberBean groupMemberBean : mSelected) {
                if (groupMemberBean != null) {
                    selectedList.add(groupMemberBean.getGroupUser());
                }
            }
            // 指定群成员
            params.put("sendToUserNos", selectedList);
        }
        // For type 0 the total is split per packet, e.g. 600 cents with num 3 sends amount 200.
        if (type == 0) {
            // 单个金额
            params.put("amount", mAmount / num);
        } else {
            // 金额
            params.put("amount", mAmount);
        }
        RxHttpUtils.createApi(ApiService.class).sendRedPack(params)
                .compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                showErrorDialog("红包发送报错，请勿重复提交。如已扣款，24小时后将自动退回您的尤信账户。错误详情(" + errorCode + ")：" + errorMsg);
                report(errorCode,errorMsg);
            }

            @Override
            protected void onSuccess(CurreryReponse reponse) {
                // "000000" is the success code, and getData then holds the red packet id used by
                // toSendRed.
                switch (reponse.getCode()) {
                    case "000000":
                        toSendRed(reponse.getData());
                        break;
                    default:
                        // Clearing the grid lets the user type again, and the next six digits call
                        // check again, still subject to the one-second window.
                        mGpvCustomUi.clearPassword();
                        String errorMsg = reponse.getMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "错误码" + reponse.getCode();
                        }
                        showErrorDialog("红包发送报错，请勿重复提交。如已扣款，24小时后将自动退回您的尤信账户。错误详情：" + errorMsg);
                        report(reponse.getCode(), errorMsg);
                        break;
                }

            }

            // Sends a caught exception with the code, message, current user id and amount to
            // Bugly. errorCode is an Object so that both the int transport code and the String
            // server code fit.
            private void report(Object errorCode, String errorMsg) {
                CrashReport.postCatchedException(new Exception("sendRed code:" + errorCode.toString() + " errorMsg:" + errorMsg + " UserId" +
                        RongIMClient.getInstance().getCurrentUserId() + " Money:" + mAmount));
            }
        });
    }

    /**
     * Shows the message in a ToastDialog over this screen instead of a short toast, which suits
     * the long red-packet error text.
     */
    private void showErrorDialog(String msg) {

        ToastDialog toastDialog = new ToastDialog(this, msg);
        toastDialog.show();
    }


    private void qrTransfer() {
        LoadDialog.show(this, "优信支付", false);
        String pass = MD5.encrypt(mPass);
        // The hash is stored on the bean itself, so the transfer request carries it in the
        // password field.
        mTransferMoneyBean.setPassword(pass);
        RxHttpUtils.createApi(ApiService.class).transferMoney(mTransferMoneyBean)
                .compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                NToast.shortToast(WalletPasswordActivity.this, "转账发送错误，详情：" + errorMsg);
            }

            @Override
            protected void onSuccess(CurreryReponse reponse) {
                switch (reponse.getCode()) {
                    case "000000": {// 代表成功

                        hideInputKeyBoard();

                        // The caller receives RESULT_OK with a success text under EXTRA_TEXT.
                        Intent data=new Intent();
                        data.putExtra(Intent.EXTRA_TEXT,"转账成功");
                        setResult(RESULT_OK,data);
                        finish();
                        break;
                    }
                    // On a server error the screen stays open and only a toast shows the message.
                    default: {
                        NToast.shortToast(WalletPasswordActivity.this, reponse.getMsg());
                        break;
                    }
                }
            }
        });
    }

    private void hideInputKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the password grid's window token, so the keyboard that view opened is hidden.
        inputMethodManager.hideSoftInputFromWindow(mGpvCustomUi.getWindowToken(), 0);
    }

    /**
     * Requests the wallet summary and shows the balance in mToPayTv; failures only toast.
     */
    private void getBalance() {
        RxHttpUtils.createApi(ApiService.class).walletView()
                .compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<WalletViewReponse>() {
            @Override
            protected void onError(int errorCode, String errorMsg) {

                NToast.shortToast(WalletPasswordActivity.this, "获取账户余额发送错误，详情：" + errorMsg);
            }

            @Override
            protected void onSuccess(WalletViewReponse reponse) {
                NLog.i("XHX", "XHX数据LOGIN：" + reponse);


                switch (reponse.getCode()) {

                    case "000000": {// 代表成功

                        hideInputKeyBoard();

                        if (reponse.getData() != null) {
                            balanceBean = reponse.getData();
                            // The balance arrives in cents, e.g. 5000 becomes 50.00 in the label.
                            balance = balanceBean.getBalance() / 100d;
                            mToPayTv.setText(String.format("余额：%.2f", balance));
                        }

                        break;
                    }
                    default: {
                        NToast.shortToast(WalletPasswordActivity.this, reponse.getMsg());
                        break;
                    }
                }
            }
        });
    }
}
