/*
 * Looks up each PaymentCodeActivity view by id, assigns it to the activity's fields, and wires the
 * tvSetting and tvSave clicks to forward and saveQR. unbind clears all of these, and a second call
 * to unbind throws.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PaymentCodeActivity_ViewBinding implements Unbinder {
  private PaymentCodeActivity target;

  private View tvSettingView;
  private View tvSaveView;

  public PaymentCodeActivity_ViewBinding(PaymentCodeActivity target) {
    // The window's decor view is used as the root, so every bound id must be inside the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentCodeActivity_ViewBinding(final PaymentCodeActivity target, View source) {
    this.target = target;

    // Each required lookup fails at bind time if the id is missing. The quoted text names the
    // field in that error.
    target.mllMoneyBar = Utils.findRequiredView(source, R.id.llMoneyBar, "field 'mllMoneyBar'");
    target.mtvMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'mtvMoney'", TextView.class);
    target.mMyCodeIv = Utils.findRequiredViewAsType(source, R.id.my_code_iv, "field 'mMyCodeIv'", ImageView.class);
    target.mUserAvateIv = Utils.findRequiredViewAsType(source, R.id.user_avate_iv, "field 'mUserAvateIv'", CircleImageView.class);
    target.mllBox = Utils.findRequiredView(source, R.id.llBox, "field 'mllBox'");
    target.mllButtons = Utils.findRequiredView(source, R.id.llButtons, "field 'mllButtons'");
    View view;
    view = Utils.findRequiredView(source, R.id.tvSetting, "method 'forward'");
    tvSettingView = view;
    // The debouncing listener drops rapid repeated taps, so one burst of taps opens the amount
    // screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'saveQR'");
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveQR();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mllMoneyBar = null;
    target.mtvMoney = null;
    target.mMyCodeIv = null;
    target.mUserAvateIv = null;
    target.mllBox = null;
    target.mllButtons = null;

    // Listeners are removed so the views no longer hold the activity through the click handlers.
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
  }
}
