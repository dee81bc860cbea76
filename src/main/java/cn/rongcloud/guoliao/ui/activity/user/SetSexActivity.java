/*
 * Lets the user pick a sex and saves it to the server, keeping the choice cached in the "config"
 * SharedPreferences under "loginsex". The cached value drives two check marks: 0 hides both, 1
 * shows mIvNan, and any other value shows mIvNv. Tapping a row only changes cacheSex and redraws
 * the marks. The header "保存" button sends cacheSex with the stored user number, and the new value
 * is written to preferences only after the server reports success.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.SetUserInfosBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

public class SetSexActivity extends BaseActivity implements View.OnClickListener {


    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private RelativeLayout mSetMenTy;
    private ImageView mIvNan;
    private RelativeLayout mSetWomenTy;
    private ImageView mIvNv;
    /**
     * Holds the current choice: 0 for none, 1 for the set_men_ty row, 2 for the set_women_ty row.
     * It starts from preferences and is overwritten by each tap.
     */
    int cacheSex; //从sp获取的缓存的性别
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sex);
        setTitle("设置性别");
        // The editor is created once here and reused in changeUserInfo.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        cacheSex = sp.getInt("loginsex", 0);
        initView();
        initChange();
        mSetMenTy.setOnClickListener(this);
        mSetWomenTy.setOnClickListener(this);

    }

    /**
     * Any value other than 0 or 1 lands in the last branch, so a stored value such as 3 would show
     * the mIvNv mark.
     */
    private void initChange() {
        if (cacheSex ==0 ){
            mIvNan.setVisibility(View.GONE);
            mIvNv.setVisibility(View.GONE);
        }else if (cacheSex ==1 ){
            mIvNan.setVisibility(View.VISIBLE);
            mIvNv.setVisibility(View.GONE);
        }else{
            mIvNan.setVisibility(View.GONE);
            mIvNv.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mSetMenTy = findViewById(R.id.set_men_ty);
        mIvNan = findViewById(R.id.iv_nan);
        mSetWomenTy = findViewById(R.id.set_women_ty);
        mIvNv = findViewById(R.id.iv_nv);
        mHeadRightText.setText("保存");
        mHeadRightText.setVisibility(View.VISIBLE);

        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is blocked while no sex is chosen, which happens when nothing was cached
                // and no row has been tapped.
                if (cacheSex == 0){
                    NToast.shortToast(SetSexActivity.this, "还没有选择性别！");
                    return;
                }else{
                    changeUserInfo();
                }
            }
        });
    }

    private void changeUserInfo() {
        SetUserInfosBean bean = new SetUserInfosBean();
        bean.setUserNo(App.getString(Config.userNo,""));
        // The user number comes from App storage with an empty default, so the request is still
        // sent with "" if none was stored.
        bean.setSex(cacheSex);

        RxHttpUtils.createApi(ApiService.class)
                .setUser(bean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {


                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                        NToast.shortToast(SetSexActivity.this, errorMsg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);
                        if (response.getCode().equals("000000")){
                            NToast.shortToast(SetSexActivity.this, "设置性别成功");
                            // Preferences are updated only on the success code, so a failed save
                            // leaves the cached value as it was. commit() writes synchronously
                            // before finish().
                            editor.putInt("loginsex",cacheSex);
                            editor.commit();
                            finish();
                        }else{

                            NToast.shortToast(SetSexActivity.this, response.getMsg());
                        }
                        NLog.i("XHX", "XHX数据REGISTER：" +response.toString());



                    }


                });
    }


    @Override
    public void onClick(View v) {
        // Taps only update cacheSex and redraw the marks; nothing is stored until the header save
        // succeeds.
        switch (v.getId()) {

            case R.id.set_men_ty:
                cacheSex = 1;
                initChange();
                break;
            case R.id.set_women_ty:
                cacheSex = 2;
                initChange();
                break;
        }
    }
}
