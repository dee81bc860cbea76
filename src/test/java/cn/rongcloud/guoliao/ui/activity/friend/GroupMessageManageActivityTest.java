package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.utils.HistoryMessagesClearUtils;

/**
 * The message settings of a group (from its management) and of a private chat: the clearing time
 * and the screenshot notice go to the server, come back pushed, reach HistoryMessagesClearUtils and
 * mirror on the open screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageManageActivityTest extends GroupTestSupport {

    @Test
    public void aGroupsClearingAndScreenshotSettingsGoRoundTheServer() throws Exception {
        loggedIn();
        // Adds the friend as a group manager through the server's HTTP API, as me, before any
        // screen is opened.
        as(ME, "POST", "/chat/user/group/manager/add", "{\"groupNo\":\"" + group + "\",\"userNo\":\"" + friend + "\"}");
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        click(manage, R.id.rlMessageManage);
        GroupMessageManageActivity settings = follow(manage, GroupMessageManageActivity.class);
        CompoundButton screenshots = (CompoundButton) settings.findViewById(R.id.sbScreenshotsNotice);
        // The switch stays disabled until the settings have loaded, so a click before this wait
        // could be lost.
        waitUntil("loaded", screenshots::isEnabled);
        screenshots.performClick();
        // serverHas also waits 300 ms after the value appears, so the app has handled the reply
        // before the local checks run.
        serverHas(group, "printScreenNotify", 1);
        waitUntil("kept on the phone", () -> HistoryMessagesClearUtils.getScreenshotNotifySettings(group) == 1);
        ((AppCompatSpinner) settings.findViewById(R.id.acsClearning)).setSelection(2);
        // Spinner position 2 is stored on the server as clearTime 10.
        serverHas(group, "clearTime", 10);
        // Once a clearing time is set, the screenshot switch is forced on and locked, and the tips
        // line is hidden.
        waitUntil("the switch locked", () -> !screenshots.isEnabled() && screenshots.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.tvTips).getVisibility());
        waitUntil("kept on the phone", () -> HistoryMessagesClearUtils.getOutdatedDataSettings(group) == 10
                && HistoryMessagesClearUtils.getOutdatedDataTimeSettings(group) > 0);
        // The friend changes the attribute from their own phone, so this screen can only learn of
        // it by push.
        as(FRIEND, "POST", "/chat/user/group/attr/set", "{\"groupNo\":\"" + group + "\",\"extName\":\"clearTime\",\"extValue\":\"-1\"}");
        // clearTime -1 shows as spinner position 0 and unlocks the switch again.
        waitUntil("mirrored", () -> ((AppCompatSpinner) settings.findViewById(R.id.acsClearning)).getSelectedItemPosition() == 0
                && screenshots.isEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvTips).getVisibility());
        waitUntil("kept on the phone", () -> HistoryMessagesClearUtils.getOutdatedDataSettings(group) == -1);
        String url = System.setProperty("chat.server", "http://127.0.0.1:1");
        screenshots.performClick();
        waitForToast("设置出现错误，网络连接失败，请检查网络");
        // After the failure, the switch returns to the checked state it had before the click.
        waitUntil("the switch back", screenshots::isChecked);
        ((AppCompatSpinner) settings.findViewById(R.id.acsClearning)).setSelection(3);
        // The failed selection of position 3 falls back to position 0, the value held before.
        waitUntil("the spinner back", () -> ((AppCompatSpinner) settings.findViewById(R.id.acsClearning)).getSelectedItemPosition() == 0);
        System.setProperty("chat.server", url);
    }

    @Test
    public void aPrivateChatsSettingsReachBothPhones() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("private", friend);
        PrivateMessageManageActivity settings = option(chat, "消息管理", PrivateMessageManageActivity.class);
        CompoundButton screenshots = (CompoundButton) settings.findViewById(R.id.sbScreenshotsNotice);
        waitUntil("loaded", screenshots::isEnabled);
        assertFalse(screenshots.isChecked());
        ((AppCompatSpinner) settings.findViewById(R.id.acsClearning)).setSelection(1);
        // Spinner position 1 stores clearing setting 0 and also turns the screenshot notice on, as
        // 1.
        waitUntil("kept on the phone", () -> HistoryMessagesClearUtils.getOutdatedDataSettings(friend) == 0
                && HistoryMessagesClearUtils.getScreenshotNotifySettings(friend) == 1);
        assertFalse(screenshots.isEnabled());
        // Reads what the relay pushed to the friend's client under the friend's IM token. The
        // notice must name me as its target.
        String pushed = fetchAs(imToken(FRIEND, "secret2", "phone2"), "friend-client");
        assertTrue(pushed, pushed.contains("设置了消息定时清理") && pushed.contains("\"targetId\":\"" + me + "\""));
        // loggedIn() befriends only me and the friend, so the friend details for the third user
        // come back empty and the screen shows an error toast.
        ConversationActivity stranger = chat("private", third);
        option(stranger, "消息管理", PrivateMessageManageActivity.class);
        waitForToast("获取好友详情出现错误，无内容返回");
    }
}
