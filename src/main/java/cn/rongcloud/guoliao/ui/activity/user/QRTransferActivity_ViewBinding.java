/*
 * Wires QRTransferActivity's annotated fields to views found by id under a root view, and routes
 * clicks on the confirm button to sure() through a debouncing listener; unbind reverses both. The
 * one-argument constructor uses the window's decor view as that root. Every lookup is required, so
 * a missing id or a wrong view type fails at bind time.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class QRTransferActivity_ViewBinding implements Unbinder {
    private QRTransferActivity target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    private View deLoginSignView;

    public QRTransferActivity_ViewBinding(QRTransferActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QRTransferActivity_ViewBinding(final QRTransferActivity target, View source) {
        this.target = target;

        View view;
        target.mtvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'mtvNickName'", TextView.class);
        target.mtvQRRemark = Utils.findRequiredViewAsType(source, R.id.tvQRRemark, "field 'mtvQRRemark'", TextView.class);
        target.mevMoney = Utils.findRequiredViewAsType(source, R.id.evMoney, "field 'mevMoney'", EditText.class);
        target.mevRemark = Utils.findRequiredViewAsType(source, R.id.evRemark, "field 'mevRemark'", EditText.class);
        // This one lookup serves both the Button field and the click wiring.
        view = Utils.findRequiredView(source, R.id.de_login_sign, "field 'mbtnSure' and method 'sure'");
        target.mbtnSure = Utils.castView(view, R.id.de_login_sign, "field 'mbtnSure'", Button.class);
        deLoginSignView = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, which
        // limits duplicate calls to sure().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sure();
            }
        });
        target.mUserAvateIv = Utils.findRequiredViewAsType(source, R.id.user_avate_iv, "field 'mUserAvateIv'", CircleImageView.class);
        target.mtvAgreement = Utils.findRequiredViewAsType(source, R.id.tvAgreement, "field 'mtvAgreement'", TextView.class);
    }

    @Override
    public void unbind() {
        QRTransferActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mtvNickName = null;
        target.mtvQRRemark = null;
        target.mevMoney = null;
        target.mevRemark = null;
        target.mbtnSure = null;
        target.mUserAvateIv = null;
        target.mtvAgreement = null;

        // Clearing the listener drops its reference back to the activity.
        deLoginSignView.setOnClickListener(null);
        deLoginSignView = null;
    }
}
