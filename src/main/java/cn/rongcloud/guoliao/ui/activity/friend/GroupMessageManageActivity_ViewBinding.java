/*
 * Connects the annotated fields of GroupMessageManageActivity and its checked-change handler to
 * the views of its layout. The constructor looks up each view by id, fails if one is missing or
 * has the wrong type, and sets the fields. The screenshot switch also gets a listener that
 * forwards to onCheckedChanged. unbind reverses this: it nulls the fields, detaches the listener
 * and may run only once.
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

public class GroupMessageManageActivity_ViewBinding implements Unbinder {
  private GroupMessageManageActivity target;

  private View screenshotsNoticeView;

  /**
   * Uses the window's decor view as the root for every lookup.
   */
  public GroupMessageManageActivity_ViewBinding(GroupMessageManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GroupMessageManageActivity_ViewBinding(final GroupMessageManageActivity target,
      View source) {
    this.target = target;

    View view;
    target.msbScheduledCleaning = Utils.findRequiredViewAsType(source, R.id.sbScheduledCleaning, "field 'msbScheduledCleaning'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.sbScreenshotsNotice, "field 'msbScreenshotsNotice' and method 'onCheckedChanged'");
    target.msbScreenshotsNotice = Utils.castView(view, R.id.sbScreenshotsNotice, "field 'msbScreenshotsNotice'", SwitchButton.class);
    // Kept so unbind can remove the listener after the field itself is cleared.
    screenshotsNoticeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    target.macsClearning = Utils.findRequiredViewAsType(source, R.id.acsClearning, "field 'macsClearning'", AppCompatSpinner.class);
    target.mtvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'mtvTips'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupMessageManageActivity target = this.target;
    // A second unbind throws, because target is null after the first.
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
