package cn.rongcloud.guoliao.ui.activity.me;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

/**
 * Binds the tvRemarkTitle field and the close click. The clicked view is kept so unbind can detach
 * its listener.
 */
public class WithdrawalSuccessfulActivity_ViewBinding implements Unbinder {
    private WithdrawalSuccessfulActivity target;
    private View view2131296493;

    public WithdrawalSuccessfulActivity_ViewBinding(WithdrawalSuccessfulActivity withdrawalSuccessfulActivity) {
        this(withdrawalSuccessfulActivity, withdrawalSuccessfulActivity.getWindow().getDecorView());
    }

    public WithdrawalSuccessfulActivity_ViewBinding(final WithdrawalSuccessfulActivity withdrawalSuccessfulActivity, View view) {
        this.target = withdrawalSuccessfulActivity;
        withdrawalSuccessfulActivity.mevRemark = Utils.findRequiredViewAsType(view, R.id.tvRemarkTitle, "field 'mevRemark'", TextView.class);
        View findRequiredView = Utils.findRequiredView(view, R.id.de_login_sign, "method 'close'");
        this.view2131296493 = findRequiredView;
        // The debouncing listener ignores rapid repeat taps, so close runs once per burst.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                withdrawalSuccessfulActivity.close(view);
            }
        });
    }

    @Override
    public void unbind() {
        WithdrawalSuccessfulActivity withdrawalSuccessfulActivity = this.target;
        if (withdrawalSuccessfulActivity != null) {
            // target is cleared first so that a second unbind reaches the exception below.
            this.target = null;
            withdrawalSuccessfulActivity.mevRemark = null;
            this.view2131296493.setOnClickListener(null);
            this.view2131296493 = null;
            return;
        }
        // Calling unbind twice is an error.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
