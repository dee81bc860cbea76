// Stand-in for io.rong.contactcard.activities.ContactDetailActivity of the IM kit's contact-card module:
// shows the card of the "contact" extra (a UserInfo, or a Group when "isGroup") to be sent to the chat
// "targetId" ("conversationType", named "nickName"); "发送" sends it there as a ContactMessage.
package io.rong.contactcard.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ContactDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable contact = getIntent().getParcelableExtra("contact");
        final String id;
        final String name;
        Uri portrait;
        if (contact instanceof Group) {
            id = ((Group) contact).getId();
            name = ((Group) contact).getName();
            portrait = ((Group) contact).getPortraitUri();
        } else {
            id = ((UserInfo) contact).getUserId();
            name = ((UserInfo) contact).getName();
            portrait = ((UserInfo) contact).getPortraitUri();
        }
        final String imgUrl = portrait == null ? "" : portrait.toString();
        final String targetId = getIntent().getStringExtra("targetId");
        final Conversation.ConversationType type =
                (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView to = new TextView(this);
        to.setText("发送给：" + getIntent().getStringExtra("nickName"));
        root.addView(to);
        ImageView image = new ImageView(this);
        root.addView(image, new LinearLayout.LayoutParams(120, 120));
        ImageLoader.getInstance().displayImage(imgUrl, image);
        TextView card = new TextView(this);
        card.setText("[个人名片] " + name);
        root.addView(card);
        Button send = new Button(this);
        send.setText("发送");
        root.addView(send);
        setContentView(root);

        send.setOnClickListener(v -> {
            String me = RongIM.getInstance().getCurrentUserId();
            UserInfo meInfo = RongUserInfoManager.getInstance().getUserInfo(me);
            ContactMessage message = ContactMessage.obtain(id, name, imgUrl, me, meInfo == null ? me : meInfo.getName(), "");
            RongIM.getInstance().sendMessage(Message.obtain(targetId, type, message), "[名片]", null,
                    new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message m) {
                        }

                        @Override
                        public void onSuccess(Message m) {
                            Toast.makeText(ContactDetailActivity.this, "已发送", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                            Toast.makeText(ContactDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }
}
