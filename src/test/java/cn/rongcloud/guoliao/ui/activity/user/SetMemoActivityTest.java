/*
 * Edits the profile texts that SetMemoActivity handles: my nickname and my account name, both
 * reached from the Me tab, and a friend's remark, reached from their details screen. Each save is
 * checked on the server and in the local stores the app reads: the "config" preferences, the app's
 * friend cache and the RongIM user-info cache. The account name can be set only once, and clearing
 * a remark makes the friend's own nickname show again.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.friend.ChatInfosActivity;
import cn.rongcloud.guoliao.ui.activity.friend.FriendTestSupport;
import io.rong.imkit.userInfoCache.RongUserInfoManager;

@RunWith(RobolectricTestRunner.class)
public class SetMemoActivityTest extends FriendTestSupport {

    @Test
    public void theNicknameIsChangedFromTheMeTab() throws Exception {
        loggedIn(false);
        SetMemoActivity memo = entry(R.id.me_nickname, SetMemoActivity.class);
        assertEquals("Nick0001", text(memo, R.id.memo_tv));
        // A single space counts as empty: the nickname is rejected with the empty-nickname toast.
        type(memo, R.id.memo_tv, " ");
        click(memo, R.id.text_right);
        waitForToast("昵称不能为空！");
        type(memo, R.id.memo_tv, "小明");
        click(memo, R.id.text_right);
        waitForToast("设置昵称成功");
        assertTrue(memo.isFinishing());
        assertEquals("小明", server.user(MY_PHONE).get("nickName"));
        // A saved nickname is also written to the "config" preferences under "loginnickname".
        assertEquals("小明", memo.getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginnickname", ""));
    }

    @Test
    public void theAccountNameIsSetOnce() throws Exception {
        loggedIn(false);
        SetMemoActivity memo = entry(R.id.me_account, SetMemoActivity.class);
        // "abc" has 3 characters, under the 6 to 32 character range, so it is refused before any
        // request.
        type(memo, R.id.memo_tv, "abc");
        click(memo, R.id.text_right);
        waitForToast("账号名称长度为6-32字符！");
        type(memo, R.id.memo_tv, "xiao_ming");
        click(memo, R.id.text_right);
        waitForToast("设置尤信账号成功");
        assertEquals("xiao_ming", server.user(MY_PHONE).get("userName"));
        // A second attempt is refused, because the server already holds an account name for this
        // user.
        SetMemoActivity again = entry(R.id.me_account, SetMemoActivity.class);
        type(again, R.id.memo_tv, "xiao_hong");
        click(again, R.id.text_right);
        waitForToast("尤信账号设置后不可修改");
    }

    @Test
    public void aFriendsRemarkReachesTheServerAndTheCaches() throws Exception {
        loggedIn(true);
        // The details screen is opened with the friend's cached record as its "bean" extra.
        ChatInfosActivity details = start(ChatInfosActivity.class, new Intent(main, ChatInfosActivity.class)
                .putExtra("type", ChatInfosActivity.TYPE_CONTACTS).putExtra("bean", App.getFriendList(other)));
        click(details, R.id.set_memo_ty);
        SetMemoActivity memo = follow(details, SetMemoActivity.class);
        type(memo, R.id.memo_tv, "老王");
        click(memo, R.id.text_right);
        waitForToast("设置备注成功");
        assertEquals("老王", server.friendship(me, other).get("remark"));
        assertEquals("老王", App.getFriendList(other).getFriendNickName());
        assertEquals("老王", RongUserInfoManager.getInstance().getUserInfo(other).getName());
        // A fresh details screen must show the remark in place of the nickname.
        ChatInfosActivity back = start(ChatInfosActivity.class, new Intent(main, ChatInfosActivity.class)
                .putExtra("type", ChatInfosActivity.TYPE_CONTACTS).putExtra("bean", App.getFriendList(other)));
        waitUntil("the remark shown", () -> "老王".equals(text(back, R.id.tv_username)));
        click(back, R.id.set_memo_ty);
        SetMemoActivity cleared = follow(back, SetMemoActivity.class);
        // An empty remark clears it: the server stores "" and both caches go back to the friend's
        // own nickname, Nick0002.
        type(cleared, R.id.memo_tv, "");
        click(cleared, R.id.text_right);
        waitUntil("the nickname again", () -> "Nick0002".equals(App.getFriendList(other).getFriendNickName()));
        assertEquals("Nick0002", RongUserInfoManager.getInstance().getUserInfo(other).getName());
        assertEquals("", server.friendship(me, other).get("remark"));
    }
}
