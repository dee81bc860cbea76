package cn.rongcloud.guoliao.ui.activity.friend;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

public class GroupActivityActivity_ViewBinding implements Unbinder {
    private GroupActivityActivity target;

    /**
     * Each clicked view is kept so that unbind can detach its listener.
     */
    private View view7f080127;
    private View view7f08012a;
    private View view7f080121;

    public GroupActivityActivity_ViewBinding(GroupActivityActivity target) {
        // Binds against the window's decor view, so setContentView must run before binding, as
        // onCreate does.
        this(target, target.getWindow().getDecorView());
    }

    public GroupActivityActivity_ViewBinding(final GroupActivityActivity target, View source) {
        this.target = target;

        View view;
        // A missing id or wrong view type throws at bind time. The description string names the
        // field or method in that error.
        target.mtvThreeDay = Utils.findRequiredViewAsType(source, R.id.tvThreeDay, "field 'mtvThreeDay'", TextView.class);
        target.mtvWeek = Utils.findRequiredViewAsType(source, R.id.tvWeek, "field 'mtvWeek'", TextView.class);
        target.mtvMonth = Utils.findRequiredViewAsType(source, R.id.tvMonth, "field 'mtvMonth'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlThreeDay, "method 'threeDayClick'");
        view7f080127 = view;
        // The debouncing listener drops rapid repeat taps, so a double tap starts the next screen
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.threeDayClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlWeek, "method 'weekClick'");
        view7f08012a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.weekClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlMonth, "method 'monthClick'");
        view7f080121 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.monthClick();
            }
        });
    }

    @Override
    public void unbind() {
        GroupActivityActivity target = this.target;
        // unbind is allowed only once. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mtvThreeDay = null;
        target.mtvWeek = null;
        target.mtvMonth = null;

        // Detaching the listeners lets the views stop referencing the activity through these
        // anonymous classes.
        view7f080127.setOnClickListener(null);
        view7f080127 = null;
        view7f08012a.setOnClickListener(null);
        view7f08012a = null;
        view7f080121.setOnClickListener(null);
        view7f080121 = null;
    }
}
