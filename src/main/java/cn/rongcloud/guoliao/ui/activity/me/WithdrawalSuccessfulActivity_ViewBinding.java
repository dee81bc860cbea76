/*
 * Binds WithdrawalSuccessfulActivity's views. The constructor looks up tvRemarkTitle into
 * mevRemark and wires de_login_sign to close() through a debouncing click listener. unbind
 * releases the target, the field and the listener, and can run only once.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

public class WithdrawalSuccessfulActivity_ViewBinding implements Unbinder {
    private WithdrawalSuccessfulActivity target;
    /**
     * Keeps the clicked view so that unbind can remove its listener.
     */
    private View view2131296493;

    public WithdrawalSuccessfulActivity_ViewBinding(WithdrawalSuccessfulActivity target) {
        // With no root given, the activity's window decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public WithdrawalSuccessfulActivity_ViewBinding(final WithdrawalSuccessfulActivity target, View source) {
        this.target = target;
        target.mevRemark = Utils.findRequiredViewAsType(source, R.id.tvRemarkTitle, "field 'mevRemark'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.de_login_sign, "method 'close'");
        this.view2131296493 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close(v);
            }
        });
    }

    @Override
    public void unbind() {
        WithdrawalSuccessfulActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.mevRemark = null;
            this.view2131296493.setOnClickListener(null);
            this.view2131296493 = null;
            return;
        }
        // Reached when unbind is called again, since the first call set target to null.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
