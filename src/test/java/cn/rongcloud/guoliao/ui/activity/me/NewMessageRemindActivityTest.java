/*
 * Robolectric tests of the new-message settings and the quiet-hours screen behind them, reading
 * the result back from the IM SDK's notification quiet hours. The sound switch sets or clears a
 * whole-day quiet span, and the new-message switch uses the hours chosen on the quiet-hours
 * screen. An end time before the start time is refused.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.MessageDisturbActivity;
import cn.rongcloud.guoliao.ui.widget.switchbutton.SwitchButton;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class NewMessageRemindActivityTest extends MeTestSupport {
    /**
     * Written by the SDK callback: element 0 is the start time and also shows that an answer has
     * arrived, and element 1 is the span in minutes.
     */
    private final String[] quiet = new String[2];

    /**
     * Clears the arrival mark, asks the SDK, and polls until onSuccess has filled both elements;
     * onError leaves the mark null, so the wait does not succeed. The result is formatted as
     * "start/span".
     */
    private String quietHours() throws Exception {
        quiet[0] = null;
        RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                quiet[0] = startTime;
                quiet[1] = String.valueOf(spanMinutes);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        waitUntil("quiet hours", () -> quiet[0] != null);
        return quiet[0] + "/" + quiet[1];
    }

    private void pickTime(MessageDisturbActivity screen, int row, int hour, int minute) {
        click(screen, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void soundSwitchSetsAndRemovesAllDayQuietHours() throws Exception {
        NewMessageRemindActivity screen = openFromSettings(R.id.ac_set_new_message);
        SwitchButton sound = (SwitchButton) screen.findViewById(R.id.remind_switch);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        // Turning sound off quiets 1439 minutes from midnight, one minute short of a day, and
        // disables the quiet-hours row. Turning it on again clears the hours, which reads back as
        // "/0".
        assertEquals("00:00:00/1439", quietHours());
        assertFalse(screen.findViewById(R.id.seal_notice).isClickable());
        assertFalse(screen.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isOpenDisturb", true));
        sound.setChecked(true);
        assertEquals("/0", quietHours());
        assertTrue(screen.findViewById(R.id.seal_notice).isClickable());
    }

    @Test
    public void newMessageSwitchUsesTheChosenQuietHours() throws Exception {
        NewMessageRemindActivity screen = openFromSettings(R.id.ac_set_new_message);
        click(screen, R.id.seal_notice);
        MessageDisturbActivity disturb = startNext(screen);
        pickTime(disturb, R.id.start_time_ly, 22, 0);
        // 22:00 to 23:30 is a 90-minute span, which the new-message switch must set.
        pickTime(disturb, R.id.end_time_ly, 23, 30);
        assertEquals("22:00", text(disturb, R.id.start_time_tv));
        SwitchButton newMessage = (SwitchButton) screen.findViewById(R.id.remind_switch1);
        newMessage.setChecked(false);
        waitUntil("quiet hours set", () -> quietHours().equals("22:00:00/90"));
        newMessage.setChecked(true);
        assertEquals("/0", quietHours());
        // An end of 21:00 before the 22:00 start gives no positive span, so switching off shows
        // the error and the quiet hours stay cleared.
        pickTime(disturb, R.id.end_time_ly, 21, 0);
        newMessage.setChecked(false);
        waitForToast(screen.getString(R.string.interval_time_must_over_zero));
        assertEquals("/0", quietHours());
    }

    @Test
    public void newMessageSwitchWithoutChosenHoursQuietsTheWholeDay() throws Exception {
        NewMessageRemindActivity screen = openFromSettings(R.id.ac_set_new_message);
        ((SwitchButton) screen.findViewById(R.id.remind_switch1)).setChecked(false);
        // With no hours chosen, the switch quiets 1439 minutes starting at 00:00:01, not at the
        // 00:00:00 that the sound switch uses.
        waitUntil("quiet hours set", () -> quietHours().equals("00:00:01/1439"));
    }
}
