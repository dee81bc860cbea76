/*
 * Connects SettingMoenyActivity's views to its fields and the confirm button to sure(), and undoes
 * both on unbind. The constructor looks each view up under source. unbind clears the fields and
 * the listener, and may run only once.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

/**
 * Binds SettingMoenyActivity's fields by id and its confirm button to sure(). Every view is
 * required, so a missing id throws during binding.
 */
public class SettingMoenyActivity_ViewBinding implements Unbinder {
    private SettingMoenyActivity target;

    private View deLoginSignView;

    public SettingMoenyActivity_ViewBinding(SettingMoenyActivity target) {
        // Uses the window's decor view as the root, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public SettingMoenyActivity_ViewBinding(final SettingMoenyActivity target, View source) {
        this.target = target;

        View view;
        target.mevMoney = Utils.findRequiredViewAsType(source, R.id.evMoney, "field 'mevMoney'", EditText.class);
        target.mevRemark = Utils.findRequiredViewAsType(source, R.id.evRemark, "field 'mevRemark'", EditText.class);
        // One lookup serves both the field and the click handler, and the message names both.
        view = Utils.findRequiredView(source, R.id.de_login_sign, "field 'mbtnSure' and method 'sure'");
        target.mbtnSure = Utils.castView(view, R.id.de_login_sign, "field 'mbtnSure'", Button.class);
        // Kept so that unbind can still reach the button after the target's field is cleared.
        deLoginSignView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sure();
            }
        });
        target.mtvAgreement = Utils.findRequiredViewAsType(source, R.id.tvAgreement, "field 'mtvAgreement'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingMoenyActivity target = this.target;
        // A second call throws, because the first sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mevMoney = null;
        target.mevRemark = null;
        target.mbtnSure = null;
        target.mtvAgreement = null;

        // Without this, later clicks would still call sure() on an unbound activity.
        deLoginSignView.setOnClickListener(null);
        deLoginSignView = null;
    }
}
