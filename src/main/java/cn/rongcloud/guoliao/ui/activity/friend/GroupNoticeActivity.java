/*
 * Lets the user write a group announcement, save it to the server and then tell the group with a
 * chat message that mentions everyone. The Done text in the header is clickable only while the
 * editor holds text. Clicking it checks the trimmed text and posts it with setNotice; on success
 * it sends the message and closes the screen. Leaving through the back button asks for
 * confirmation, and a FrozenGroupEvent for the same group closes the screen. Each edit passes the
 * text through AndroidEmoji.ensure while the watcher is detached.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.eventbeans.FrozenGroupEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.DialogWithYesOrNoUtils;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;

public class GroupNoticeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    EditText mEdit;
    String mTargetId;
    String notice;
    Conversation.ConversationType mConversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        mEdit = findViewById(R.id.edit_area);
        // Conversation type from the intent, with 0 as the default passed to setValue; it is used
        // when the message is sent.
        mConversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        mTargetId = getIntent().getStringExtra("targetId");
        notice = getIntent().getStringExtra("notice");
        setTitle(R.string.group_announcement);
        getHeadRightButton().setVisibility(View.GONE);
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setText(R.string.Done);
        mHeadRightText.setTextColor(getResources().getColor(R.color.hint_color1));
        // Starts disabled and grey because the editor starts empty; onTextChanged switches it.
        mHeadRightText.setClickable(false);
        mHeadRightText.setOnClickListener(this);

        mEdit.addTextChangedListener(this);
        // Guarded so that a second register for the same instance is skipped.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(FrozenGroupEvent event) {
        // Closes only when the event names this group and the activity is still live.
        if (event != null && !TextUtils.isEmpty(event.getTargetId()) && event.getTargetId().equals(mTargetId) && !isFinishing() &&!isDestroyed())
            finish();
    }


    @Override
    public void onHeadLeftButtonClick(View v) {
        // Only executeEvent closes the screen; the other callbacks are empty.
        DialogWithYesOrNoUtils.getInstance().showDialog(GroupNoticeActivity.this, getString(R.string.group_notice_exist_confirm), new DialogWithYesOrNoUtils.DialogCallBack() {
            @Override
            public void executeEvent() {
                GroupNoticeActivity.this.finish();
            }

            @Override
            public void executeEditEvent(String editText) {

            }

            @Override
            public void updatePassword(String oldPassword, String newPassword) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_right:
                // Spaces alone pass onTextChanged, which checks the untrimmed length, so they are
                // caught here. Typing three spaces makes Done clickable, and clicking it shows the
                // toast.
                if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
                    NToast.shortToast(GroupNoticeActivity.this, "群公告不能为空");
                    return;
                }
                updateGroup();
                break;
        }
    }

    private void updateGroup() {
        HashMap<String, Object> params = new HashMap<>();
        // The server receives the trimmed text.
        params.put("groupNotice", mEdit.getText().toString().trim());
        params.put("groupNo", mTargetId);
        RxHttpUtils.createApi(ApiService.class).setNotice(params).compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(mContext, msg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {

                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());

                        switch (response.getCode()) {
                            case "000000":
                                NToast.shortToast(mContext, "设置群公告成功");
                                // The message goes out and the screen closes only after the server
                                // reports success.
                                initNext();
                                break;
                            default:
                                NToast.shortToast(mContext, response.getMsg());
                                break;
                        }
                    }
                });
    }

    private void initNext() {
        TextMessage textMessage = TextMessage.obtain(RongContext.getInstance().getString(R.string.group_notice_prefix) + "更新群公告：" + mEdit.getText().toString());
        // MentionedType.ALL addresses the whole group, so no user list is given.
        textMessage.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.ALL, null, null));
        // The finish below runs right after sendMessage returns, without waiting for the
        // callbacks, which do nothing.
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, textMessage), null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
        finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks the length of the raw text, spaces included.
        if (s.toString().length() > 0) {
            mHeadRightText.setClickable(true);
            mHeadRightText.setTextColor(getResources().getColor(R.color.text_black_color));
        } else {
            mHeadRightText.setClickable(false);
            mHeadRightText.setTextColor(getResources().getColor(R.color.hint_color1));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            int start = mEdit.getSelectionStart();
            int end = mEdit.getSelectionEnd();
            // The watcher is removed before setText because setText would call it again and
            // recurse; it is added back afterwards.
            mEdit.removeTextChangedListener(this);
            mEdit.setText(AndroidEmoji.ensure(s.toString()));
            mEdit.addTextChangedListener(this);
            // Restores the cursor or selection that setText reset.
            mEdit.setSelection(start, end);
        }
    }
}
