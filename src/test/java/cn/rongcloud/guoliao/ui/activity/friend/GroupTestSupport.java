package cn.rongcloud.guoliao.ui.activity.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.redbag.RedPackTestSupport;

/**
 * The group tests' start (RedPackTestSupport: me owning "Team" with my friend and a third user):
 * the chat's options, the main screen's entries, and the server's view of a group.
 */
public abstract class GroupTestSupport extends RedPackTestSupport {
    private org.robolectric.shadows.ShadowActivity.IntentForResult asked;

    /** Picks this entry of the chat's options; returns the screen it opens. */
    protected <T extends Activity> T option(ConversationActivity chat, String label, Class<T> screen) throws Exception {
        pick(chat, label);
        return follow(chat, screen);
    }

    /** Picks this entry of the chat's options. */
    protected static void pick(ConversationActivity chat, String label) throws Exception {
        ShadowAlertDialog.reset();
        click(chat, R.id.text_right);
        waitUntil("options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        }
    }

    /** Clicks a row of the main screen's entries; returns the screen it opens. */
    protected <T extends Activity> T entry(int id, Class<T> screen) throws Exception {
        click(main, id);
        return follow(main, screen);
    }

    /** The group's details as the server holds them. */
    protected Map<String, Object> info(String groupNo) {
        return server.groupManage.info(groupNo);
    }

    /** Waits until the server holds this value for the group's key, and the app had its reply. */
    protected void serverHas(String groupNo, String key, Object value) throws Exception {
        waitUntil(key + " = " + value, () -> String.valueOf(value).equals(String.valueOf(info(groupNo).get(key))));
        long replied = System.nanoTime() + 300_000_000L;
        waitUntil("the reply", () -> System.nanoTime() > replied);
    }

    /** The type (0 member, 1 owner, 2 admin) of a member, or null. */
    @SuppressWarnings("unchecked")
    protected Object typeOf(String groupNo, String userNo) {
        for (Map<String, Object> m : (Iterable<Map<String, Object>>) info(groupNo).get("groupMembers")) {
            if (userNo.equals(m.get("groupUser"))) return m.get("userType");
        }
        return null;
    }

    protected static CompoundButton toggle(Activity screen, int id) {
        CompoundButton button = (CompoundButton) screen.findViewById(id);
        button.performClick();
        return button;
    }

    /** Starts the screen another one started for a result. */
    protected <T extends Activity> T forResult(Activity from, Class<T> screen) throws Exception {
        waitUntil("a screen started for a result", () -> (asked = shadowOf(from).getNextStartedActivityForResult()) != null);
        shadowOf(from).getNextStartedActivity();
        return start(screen, asked.intent);
    }

    /** The result the screen finished with, handed to the screen that asked for it. */
    protected void result(Activity from, Activity to) {
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    protected ConversationActivity groupChat() {
        return chat("group", group);
    }
}
