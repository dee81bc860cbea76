/*
 * Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView): a dialog with a
 * title bar ("取消", the title, "确定") over one NumberPicker per wheel the builder's type shows,
 * starting at today. "确定" reports the chosen date (fields without a wheel keep today's value, the
 * day becomes 1 when it has none) and closes; "取消" closes.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * The day wheel always runs 1 to 31, unlike Android-PickerView, which fits the day count to
     * the chosen month; with the lenient Calendar in date(), 31 February rolls into early March.
     */
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final TimePickerBuilder builder;
    private final Dialog dialog;
    private final LinearLayout container;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(final TimePickerBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        final TextView cancel = button(context, "取消", builder.cancelColor);
        TextView title = button(context, builder.titleText, 0xFF000000);
        title.setGravity(Gravity.CENTER);
        final TextView submit = button(context, "确定", builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        container.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= builder.type.length || !builder.type[i]) continue;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(RANGES[i][0]);
            wheel.setMaxValue(RANGES[i][1]);
            wheel.setValue(now.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (builder.changeListener != null) builder.changeListener.onTimeSelectChanged(date());
                }
            });
            wheels[i] = wheel;
            row.addView(wheel);
            TextView label = new TextView(context);
            label.setText(builder.labels[i]);
            row.addView(label);
        }
        container.addView(row);

        dialog = new Dialog(context);
        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.cancelListener != null) builder.cancelListener.onClick(v);
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.selectListener.onTimeSelect(date(), v);
                dialog.dismiss();
            }
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setPadding(32, 24, 32, 24);
        return view;
    }

    private Date date() {
        Calendar c = Calendar.getInstance();
        if (wheels[2] == null) c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) c.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
        }
        return c.getTime();
    }

    /**
     * Always shows a Dialog, unlike Android-PickerView, which uses a dialog only when isDialog is
     * set and otherwise attaches the picker to the activity's decor view.
     */
    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return builder.isDialog ? dialog : null;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
