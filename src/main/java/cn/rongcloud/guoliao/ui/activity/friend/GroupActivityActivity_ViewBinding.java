/*
 * Connects GroupActivityActivity's three TextView fields and its three row click handlers to views
 * found by id under a root view. The one-argument constructor uses the activity window's decor
 * view as that root. Each row gets a debouncing click listener that calls threeDayClick, weekClick
 * or monthClick, and the row views are kept so unbind can remove those listeners. unbind may run
 * only once: it nulls the target first, so a second call throws.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

public class GroupActivityActivity_ViewBinding implements Unbinder {
    private GroupActivityActivity target;

    private View rlThreeDayView;
    private View rlWeekView;
    private View rlMonthView;

    public GroupActivityActivity_ViewBinding(GroupActivityActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GroupActivityActivity_ViewBinding(final GroupActivityActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted field or method name if the id is missing from the
        // layout or the view has the wrong type.
        target.mtvThreeDay = Utils.findRequiredViewAsType(source, R.id.tvThreeDay, "field 'mtvThreeDay'", TextView.class);
        target.mtvWeek = Utils.findRequiredViewAsType(source, R.id.tvWeek, "field 'mtvWeek'", TextView.class);
        target.mtvMonth = Utils.findRequiredViewAsType(source, R.id.tvMonth, "field 'mtvMonth'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlThreeDay, "method 'threeDayClick'");
        rlThreeDayView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not open the
        // next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.threeDayClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlWeek, "method 'weekClick'");
        rlWeekView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.weekClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlMonth, "method 'monthClick'");
        rlMonthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.monthClick();
            }
        });
    }

    @Override
    public void unbind() {
        GroupActivityActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mtvThreeDay = null;
        target.mtvWeek = null;
        target.mtvMonth = null;

        // Removing the listeners releases their hold on the activity, which each anonymous
        // listener keeps through the final target parameter.
        rlThreeDayView.setOnClickListener(null);
        rlThreeDayView = null;
        rlWeekView.setOnClickListener(null);
        rlWeekView = null;
        rlMonthView.setOnClickListener(null);
        rlMonthView = null;
    }
}
