/*
 * Collects a freshly signed-in user's profile (avatar, nickname, gender, province and city), saves
 * it to the server and then opens MainActivity. Picking a photo uploads it at once, and the path
 * the server returns is kept in avater; the city picker fills cityName. Both fields are read later
 * by setUserInfo and goToMain. Submitting calls setUserInfo, which on a success code calls
 * goToMain(true); the skip link calls goToMain(false) directly. Either way goToMain stores the
 * login data in the "config" preferences, refreshes the RongIM user cache and finishes this
 * screen.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.SetUserInfosBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.utils.photo.PhotoUtils;
import cn.rongcloud.guoliao.server.widget.BottomMenuDialog;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入个人信息界面
 */
public class InputUserInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
    private static final int GET_QI_NIU_TOKEN       = 0x80;
    private static final String TAG = InputUserInfoActivity.class.getSimpleName();
    private ClearWriteEditText mRegUsername;
    private CheckBox mCbMan;
    private CheckBox mCbWoman;
    private LinearLayout mMain;
    private CircleImageView mMineHeader;
    private Button mRegButton;
    private LinearLayout mRegCountrySelect;
    private TextView mRegCountryName;
    /**
     * Created with the activity but unusable until initCity runs init and setConfig from onCreate.
     */
    CityPickerView mPicker = new CityPickerView();
    private PhotoUtils photoUtils;
    private Uri selectUri;
    /**
     * Server path of the uploaded avatar, not the local file. It stays empty until an upload
     * succeeds, and an empty value makes the submit button refuse to proceed.
     */
    String avater = "";
    private TextView show_title_tv_header;
    private TextView mTiaoguoTv;

    /**
     * Holds "province city" from the picker, e.g. "广东省 深圳市"; it stays empty if the user never
     * picks, and then no area is sent.
     */
    String cityName = "";
    private TextView reg_country_name;
    private BottomMenuDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_user_info);
        setTitle(getString(R.string.input_userinfo_title_txt), true);
        // initView must run before initCity, because the picker's selection callback writes into
        // reg_country_name, which initView looks up.
        initView();
        initCity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the user on this screen, so the only ways out are
        // a successful submit or the skip link.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化UI
     */
    private void initView() {
        reg_country_name = findViewById(R.id.reg_country_name);
        show_title_tv_header = findViewById(R.id.show_title_tv_header);
        mMain = findViewById(R.id.main);
        mMineHeader = findViewById(R.id.mine_header);
        mRegUsername = findViewById(R.id.reg_username);
        mRegCountrySelect = findViewById(R.id.reg_country_select);
        mRegCountryName = findViewById(R.id.reg_country_name);
        mCbMan = findViewById(R.id.cb_man);
        mCbWoman = findViewById(R.id.cb_woman);
        mRegButton = findViewById(R.id.reg_button);
        mTiaoguoTv = findViewById(R.id.tiaoguo_tv);
        mTiaoguoTv.setOnClickListener(InputUserInfoActivity.this);
        mRegButton.setOnClickListener(this);
        mMineHeader.setOnClickListener(this);
        mRegCountryName.setOnClickListener(this);
        mRegCountrySelect.setOnClickListener(this);

        // photoUtils is built here, before any click can reach showPhotoDialog or
        // onActivityResult, both of which dereference it.
        setPortraitChangeListener();

        // The two boxes act as a radio pair: checking one unchecks the other. setChecked(true) on
        // a box that is already checked fires no second callback, and unchecking the other one
        // reaches its listener with false, which does nothing. Unchecking a box by tapping it
        // leaves both unchecked, which is why onClick checks that one is selected.
        mCbMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mCbMan.setChecked(true);
                    mCbWoman.setChecked(false);
                }
            }
        });
        mCbWoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mCbMan.setChecked(false);
                    mCbWoman.setChecked(true);
                }
            }
        });

    }

    /**
     * 头像选择
     */
    private void setPortraitChangeListener() {
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // Null or path-less results are dropped, so selectUri and the header keep their
                // earlier state.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    selectUri = uri;
                    NLog.i("XHX", "onPhotoResult：" + selectUri.getPath().toString());
                    updateImage(selectUri);
                    // The hint over the header is hidden as soon as a photo is chosen, before the
                    // upload in updateImage has finished or failed.
                    show_title_tv_header.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPhotoCancel() {
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_header:
                showPhotoDialog();
                break;
            case R.id.reg_button:
                // The checks run in order avatar, nickname, gender, and the first one that fails
                // shows its toast and stops, so only one message appears per tap.
                if (TextUtils.isEmpty(avater)) {
                    NToast.shortToast(this, getString(R.string.hand_pic_not_null_txt));
                    return;
                }
                if (TextUtils.isEmpty(mRegUsername.getText().toString().trim())) {
                    NToast.shortToast(this, getString(R.string.name_not_null_txt));
                    return;
                }
                if (!mCbMan.isChecked() && !mCbWoman.isChecked()) {
                    NToast.shortToast(this, "请选择您的性别");
                    return;
                }
                setUserInfo();
                break;
            case R.id.reg_country_select:
                mPicker.showCityPicker();
                break;
            case R.id.tiaoguo_tv:
                goToMain(false);
                break;
        }
    }

    private void showPhotoDialog() {
        // Any dialog still on screen from an earlier tap is dismissed before the field is
        // replaced, so it is not left showing with no reference.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = new BottomMenuDialog(mContext);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Runtime permissions exist only from API 23. Below that the camera is opened at
                // once.
                if (Build.VERSION.SDK_INT >= 23) {
                    // Camera permission is checked before storage. When either is missing the
                    // handler asks for it and returns without taking a picture, so the user has to
                    // tap the option again once it is granted.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        } else {
                            // When no rationale is expected, an explanatory dialog is shown first
                            // and the request is made only from its confirm button. Cancel closes
                            // the dialog and no permission is requested.
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getString(R.string.camera_permission_request_prompt))
                                    .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                    REQUEST_CODE_ASK_PERMISSIONS);
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.cancel), null)
                                    .create().show();
                        }
                        return;
                    } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                        return;
                    }
                }
                photoUtils.takePicture(InputUserInfoActivity.this);

            }
        });

        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The gallery option needs only storage permission. As with the camera, a missing
                // permission means a request and a return instead of opening the picker.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                        return;
                    }
                }
                photoUtils.selectPicture(InputUserInfoActivity.this);
            }
        });
        dialog.show();

    }


    private void initCity() {
        //必须要初始化
        mPicker.init(this);
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")//标题
                .titleTextSize(18)//标题文字大小
                .titleTextColor("#333333")//标题文字颜色
                .titleBackgroundColor("#E9E9E9")//标题栏背景色
                .confirTextColor("#3498DB")//确认按钮文字颜色
                .confirmText("保存")//确认按钮文字
                .confirmTextSize(18)//确认按钮文字大小
                .cancelTextColor("#929292")//取消按钮文字颜色
                .cancelText("取消")//取消按钮文字
                .cancelTextSize(18)//取消按钮文字大小
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)//显示类，只显示省份一级，显示省市两级还是显示省市区三级
                .showBackground(true)//是否显示半透明背景
                .visibleItemsCount(3)//显示item的数量
                .province("广东省")//默认显示的省份
                .city("深圳市")//默认显示省份下面的城市
                .provinceCyclic(true)//省份滚轮是否可以循环滚动
                .cityCyclic(true)//城市滚轮是否可以循环滚动
                .setCustomItemLayout(R.layout.item_city)//自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item布局里面的textViewid
                .drawShadows(true)//滚轮是否显示模糊效果
                .setLineColor("#00FFFFFF")//中间横线的颜色
                .setLineHeigh(0)//中间横线高度
                .setShowGAT(false)//是否显示港澳台数据
                .build();

        //设置调整设置
        mPicker.setConfig(cityConfig);
        //监听选择点击事件及返回结果
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                                               // Only two wheels are shown (PRO_CITY), so district
                                               // is ignored. The display text and the value sent on
                                               // submit both come from this one string.
                                               @Override
                                               public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                                                   //省份province
                                                   //城市city
                                                   //区县district
                                                   NLog.i("XHX", "XHX" + province.getName() + ";;" + city.getName());
                                                   cityName = province.getName() + " " + city.getName();
                                                   reg_country_name.setText(cityName);
                                               }


                                               @Override
                                               public void onCancel() {

                                               }
                                           }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 2, 3 and 4 are passed to photoUtils, which then reports through
        // onPhotoResult or onPhotoCancel. Other results are ignored here.
        if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            photoUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * @param updateInfo 是否完善了个人信息
     */
    private void goToMain(boolean updateInfo) {
        // Both the skip path and the submit path save the IM token and the phone number from the
        // launching intent, and both remove any saved password.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("loginToken", App.getString(Config.imToken, ""));
        edit.putString("loginphone", getIntent().getStringExtra("phone"));
        edit.remove("loginpassword");
        // Profile keys are written only after a successful submit. On skip they keep whatever the
        // preferences already held.
        if (updateInfo) {
            edit.putString("loginnickname", mRegUsername.getText().toString().trim());
            edit.putString("loginPortrait", avater);
            int regSex = 0;

            // Gender is coded 2 for woman, 1 for man and 0 for neither, and the woman box is
            // tested first. setUserInfo uses the same coding, and the two must stay in step.
            if (mCbWoman.isChecked()) {
                regSex = 2;
            } else if (mCbMan.isChecked()) {
                regSex = 1;
            }
            edit.putInt("loginsex", regSex);
            edit.putString("loginArea", cityName);
        }
        // commit writes synchronously, so the values are on disk before MainActivity starts and
        // reads them.
        edit.commit();

        // On skip no nickname was submitted, so the cached display name is the user number itself.
        // The portrait still comes from avater, which may be empty if no upload succeeded.
        if (updateInfo) {//如果完善了个人信息
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(App.getString(Config.userNo, ""), mRegUsername.getText().toString().trim(), Uri.parse(SavePicUtils.getImageUrl(avater))));
        } else {
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(App.getString(Config.userNo, ""), App.getString(Config.userNo, ""), Uri.parse(SavePicUtils.getImageUrl(avater))));
        }
        // This closes any loading dialog left over from the upload before this screen finishes.
        LoadDialog.dismiss(mContext);
        NToast.shortToast(mContext, R.string.login_success);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isLogin", true);
        startActivity(intent);
        // The saved status and the "isLogin" extra are set before finish, so MainActivity starts
        // in the logged-in state.
        CommonUtils.saveStatus(true);
        finish();
    }

    /**
     * 完善个人用户信息
     */
    private void setUserInfo() {
        int regSex = 0;

        if (mCbWoman.isChecked()) {
            regSex = 2;
        } else if (mCbMan.isChecked()) {
            regSex = 1;
        }
        // The nickname is trimmed the same way as in the onClick check, so a name of only spaces
        // never reaches this point. The avatar is sent as the server path derived from avater.
        SetUserInfosBean registBodyBean = new SetUserInfosBean("86", SavePicUtils.getServerPath(avater), mRegUsername.getText().toString().trim(), regSex);
        if (!TextUtils.isEmpty(cityName)) {
            registBodyBean.setArea(cityName);
        }
        // The application context is taken once, outside the callbacks, and used to dismiss the
        // loading dialog from them.
        Context appContext = mContext.getApplicationContext();

        RxHttpUtils.createApi(ApiService.class)
                .setUser(registBodyBean)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(InputUserInfoActivity.this, msg);
                        LoadDialog.dismiss(appContext);
                    }


                    @Override
                    protected void onSuccess(CurreryReponse userResponse) {
                        // Only the code "000000" counts as success. A null response or any other
                        // code shows the server message, or a fixed text when the body is null,
                        // and leaves the user here to retry.
                        if (null != userResponse && "000000".equals(userResponse.getCode())) {
                            goToMain(true);
                        } else {
                            LoadDialog.dismiss(appContext);
                            NToast.shortToast(InputUserInfoActivity.this, userResponse == null ? "未返回数据" : userResponse.getMsg());
                        }

                    }
                });
    }

    private void updateImage(final Uri uri) {
        if (NLog.isDebug()) {
            NLog.d(TAG, "updateImage>" + uri.toString());
        }

        // The loading dialog is shown before the request and also handed to the observer, which
        // ties the dialog to the upload's lifetime.
        LoadDialog.show(this);
        // The file is read from the picked URI's path and sent with the saved account token from
        // App.
        RxHttpUtils.uploadImage("https://upload.example/chat/file/upload/",
                uri.getPath().toString(), App.getString(Config.token, ""))
                .compose(Transformer.<ResponseBody>switchSchedulers())
                .subscribe(new CommonObserver<ResponseBody>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(InputUserInfoActivity.this,
                                msg);
                        NLog.e(TAG, "XHX数据REGISTER：" + msg);
                    }

                    @Override
                    protected void onSuccess(ResponseBody content) {
                        try {
                            // The response body is read once as text and parsed as JSON. If
                            // "code", "data" or "msg" is missing, getString throws JSONException
                            // and the catch below shows the failure toast.
                            JSONObject json = new JSONObject(content.string());
                            if (json.getString("code").equals("000000")) {
                                // avater is replaced only on success. On any failure it keeps its
                                // earlier value, so after a first failed upload it stays empty and
                                // submitting is still blocked.
                                avater = json.getString("data");
                                // The header shows the local picked image, not the uploaded copy,
                                // so it appears without a second download.
                                ImageLoader.getInstance().displayImage(uri.toString(), mMineHeader, App.getOptions());
                            } else {
                                NToast.shortToast(InputUserInfoActivity.this, json.getString("msg") + "");
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            NToast.shortToast(InputUserInfoActivity.this, getString(R.string.update_images_fails_txt));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NToast.shortToast(InputUserInfoActivity.this, getString(R.string.update_images_fails_txt));
                        }

                    }
                });

    }

}
