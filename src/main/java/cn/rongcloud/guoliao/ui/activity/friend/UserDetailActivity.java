package cn.rongcloud.guoliao.ui.activity.friend;

import android.os.Bundle;
import android.view.View;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;

/**
 * The user's own details: ChatInfosActivity's profile of the Friend in the "friend" extra, without
 * the actions meant for friends ("type" and "conversationType" are not needed for it).
 */
public class UserDetailActivity extends ChatInfosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("bean", (Friend) getIntent().getParcelableExtra("friend"));
        getIntent().putExtra("type", TYPE_CONTACTS);
        super.onCreate(savedInstanceState);
        findViewById(R.id.show_info_ly).setVisibility(View.GONE);
        findViewById(R.id.set_memo_ty).setVisibility(View.GONE);
        findViewById(R.id.de_login_sign).setVisibility(View.GONE);
    }
}
