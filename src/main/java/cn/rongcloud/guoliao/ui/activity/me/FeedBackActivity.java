/*
 * Feedback form screen. A text watcher keeps a "n/150" character counter current. The submit
 * button rejects blank input with a toast and otherwise posts the trimmed text to
 * ApiService.feedBack. A "000000" response shows a toast and closes the screen; any other code
 * shows the server's message and keeps the form. On creation it also requests assistant data and,
 * when the list is non-empty, shows the first entry in the tips text. Both requests switch
 * schedulers through Transformer and report through CommonObserver callbacks.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetAssistantReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {
    private EditText mFeedbackEt;
    private TextView mFeedbackTv;
    private Button mDeLoginSign;
    private TextView tips_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("意见反馈");
        initView();
    }

    private void initView() {
        tips_tv=findViewById(R.id.tips_tv);
        mFeedbackEt = findViewById(R.id.feedback_et);
        mFeedbackTv = findViewById(R.id.feedback_tv);
        mDeLoginSign = findViewById(R.id.de_login_sign);

        mFeedbackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the untrimmed length, so "ab " shows 3/150 even though only
                // "ab" would be sent.
                String contentStr = s.toString();
                if (TextUtils.isEmpty(contentStr)) {
                    mFeedbackTv.setText("0/150");
                } else {
                    mFeedbackTv.setText(contentStr.length() + "/150");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mDeLoginSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces trims to empty and is refused like an empty field.
                if (TextUtils.isEmpty(mFeedbackEt.getText().toString().trim())) {
                    NToast.shortToast(FeedBackActivity.this, "意见反馈不能为空");
                    return;
                }else {
                    feeBack();
                }
            }
        });
        getAssistant();
    }
    private void feeBack() {
        HashMap<String, Object> map = new HashMap<>();
        // The text is trimmed again, so the server gets exactly the text that passed the blank
        // check.
        map.put("feedback",mFeedbackEt.getText().toString().trim());

        RxHttpUtils
                .createApi(ApiService.class)
                .feedBack(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    // Failures show nothing on screen. The form stays open with its text, so the
                    // user can submit again.
                    @Override
                    protected void onError(int errorCode, String message) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());
                        // Only "000000" closes the screen. Any other code shows response.getMsg()
                        // and keeps the typed text.
                        if (response.getCode().equals("000000")){
                            NToast.shortToast(FeedBackActivity.this,"意见反馈成功");
                            finish();
                        }else {
                            NToast.shortToast(FeedBackActivity.this,response.getMsg());
                        }
                    }
                });
    }

    private void getAssistant() {

        RxHttpUtils
                .createApi(ApiService.class)
                .getAssistant()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetAssistantReponse>() {
                    @Override
                    protected void onError(int errorCode, String message) {

                        // On failure the load dialog is dismissed, and the tips text keeps its
                        // layout default.
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(GetAssistantReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());
                        // Only "000000" is handled; any other code leaves the tips text unchanged.
                        switch (response.getCode()) {
                            case "000000":
                                // Null or empty data leaves the tips unchanged. Only the first
                                // entry is used.
                                if (response.getData() != null && response.getData().size() > 0) {

                                    tips_tv.setText("如遇问题，也可添加尤信号："+response.getData().get(0)+"，联系客服");
                                }
                                break;
                        }
                    }
                });
    }

}
