/*
 * Connects RechargeSuccessfulActivity's annotated fields and close handler to views in its layout,
 * and releases them again. The constructor fills the three view fields and routes clicks on the
 * sign button through a debouncing listener to close; unbind clears the same references and can
 * succeed only once.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

public class RechargeSuccessfulActivity_ViewBinding implements Unbinder {
  private RechargeSuccessfulActivity target;

  private View view7f0900ed;

  /**
   * Views are looked up from the window's decor view, so setContentView must already have run.
   */
  public RechargeSuccessfulActivity_ViewBinding(RechargeSuccessfulActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RechargeSuccessfulActivity_ViewBinding(final RechargeSuccessfulActivity target,
      View source) {
    this.target = target;

    View view;
    target.mevRemark = Utils.findRequiredViewAsType(source, R.id.tvRemarkTitle, "field 'mevRemark'", TextView.class);
    target.mtvCountdown = Utils.findRequiredViewAsType(source, R.id.tvCountdown, "field 'mtvCountdown'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.de_login_sign, "method 'close'");
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RechargeSuccessfulActivity target = this.target;
    // A second unbind call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mevRemark = null;
    target.mtvCountdown = null;
    target.mProgressBar = null;

    // Removing the listener stops later clicks from reaching the unbound activity.
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
  }
}
