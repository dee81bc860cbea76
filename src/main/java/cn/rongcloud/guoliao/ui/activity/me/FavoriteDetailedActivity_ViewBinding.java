/*
 * ButterKnife-style binder for FavoriteDetailedActivity. It looks up each bound field by view id
 * in a root view and casts it to the declared type, and unbind clears them again.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.AutoLinkTextView;

public class FavoriteDetailedActivity_ViewBinding implements Unbinder {
  private FavoriteDetailedActivity target;

  /**
   * Uses the window's decor view as the root, so it only finds views after setContentView has run.
   */
  public FavoriteDetailedActivity_ViewBinding(FavoriteDetailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FavoriteDetailedActivity_ViewBinding(FavoriteDetailedActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type.
    target.ivAvator = Utils.findRequiredViewAsType(source, R.id.frienduri, "field 'ivAvator'", SelectableRoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.friendname, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.text1, "field 'tvContent'", AutoLinkTextView.class);
    target.ivContent = Utils.findRequiredViewAsType(source, R.id.rc_img, "field 'ivContent'", AsyncImageView.class);
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.ivVoice, "field 'ivVoice'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoriteDetailedActivity target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvator = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvContent = null;
    target.ivContent = null;
    target.ivVoice = null;
  }
}
