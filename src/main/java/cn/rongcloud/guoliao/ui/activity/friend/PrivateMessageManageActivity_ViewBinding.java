/*
 * Binds the views of a PrivateMessageManageActivity to its fields and routes check changes on the
 * screenshot-notice switch to the activity's onCheckedChanged. The constructor looks up every view
 * by id under a root view, and each lookup is required. unbind reverses this by nulling the fields
 * and detaching the listener, and it may run only once per binding.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.widget.switchbutton.SwitchButton;

public class PrivateMessageManageActivity_ViewBinding implements Unbinder {
  private PrivateMessageManageActivity target;

  /**
   * Kept only so unbind can detach the check-change listener from the same view it was set on.
   */
  private View screenshotsNoticeView;

  public PrivateMessageManageActivity_ViewBinding(PrivateMessageManageActivity target) {
    // Uses the window's decor view as the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public PrivateMessageManageActivity_ViewBinding(final PrivateMessageManageActivity target,
      View source) {
    this.target = target;

    target.msbScheduledCleaning = Utils.findRequiredViewAsType(source, R.id.sbScheduledCleaning, "field 'msbScheduledCleaning'", SwitchButton.class);
    View view;
    // Looked up as a plain View first, so one reference can be cast into the field and also
    // receive the listener.
    view = Utils.findRequiredView(source, R.id.sbScreenshotsNotice, "field 'msbScreenshotsNotice' and method 'onCheckedChanged'");
    target.msbScreenshotsNotice = Utils.castView(view, R.id.sbScreenshotsNotice, "field 'msbScreenshotsNotice'", SwitchButton.class);
    screenshotsNoticeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(button, isChecked);
      }
    });
    target.macsClearning = Utils.findRequiredViewAsType(source, R.id.acsClearning, "field 'macsClearning'", AppCompatSpinner.class);
    target.mtvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'mtvTips'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivateMessageManageActivity target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msbScheduledCleaning = null;
    target.msbScreenshotsNotice = null;
    target.macsClearning = null;
    target.mtvTips = null;

    ((CompoundButton) screenshotsNoticeView).setOnCheckedChangeListener(null);
    screenshotsNoticeView = null;
  }
}
