/*
 * Lets the user set the start and end of quiet hours. Each row shows its value as HH:mm and is
 * changed through a 24-hour time dialog. onCreate opens the "config" preferences before binding
 * either row, because bind reads and writes through sp. Each row's label, key and listeners are
 * captured together, so a pick updates only that row's stored value and text.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import cn.rongcloud.guoliao.R;

/**
 * The quiet hours' start and end, each picked in a time dialog and kept as "startTime" / "endTime"
 * (HH:mm:ss) in the "config" preferences, where NewMessageRemindActivity reads them.
 */
public class MessageDisturbActivity extends BaseActivity {
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_disturb);
        setTitle("免打扰时段");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        bind(R.id.start_time_ly, R.id.start_time_tv, "startTime");
        bind(R.id.end_time_ly, R.id.end_time_tv, "endTime");
    }

    /**
     * Fills the label from the value saved under key, cut to its first five characters ("22:30:00"
     * shows "22:30"), or shows "未设置" when nothing is saved.
     */
    private void bind(int row, int label, final String key) {
        final TextView text = findViewById(label);
        String saved = sp.getString(key, "");
        text.setText(saved.isEmpty() ? "未设置" : saved.substring(0, 5));
        findViewById(row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the saved HH:mm:ss, or 00:00 when there is none
                String[] time = (sp.getString(key, "") + "00:00").split(":");
                // With "22:30:00" saved, the split yields 22, 30 and some trailing pieces, so the
                // dialog opens at 22:30; the final true makes it a 24-hour picker.
                new TimePickerDialog(MessageDisturbActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Seconds are always written as 00, so the stored form keeps the HH:mm:ss
                        // shape that the label cuts back to HH:mm.
                        String value = String.format(Locale.US, "%02d:%02d:00", hour, minute);
                        sp.edit().putString(key, value).commit();
                        text.setText(value.substring(0, 5));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
    }
}
