/*
 * Connects JoinGroupDetailedActivity's view fields and click handler to its layout. The
 * constructor looks up the avatar, name and member-count views by id, assigns them to the target's
 * fields, and routes clicks on de_login_sign to target.join. unbind clears those fields and the
 * listener. The one-argument constructor searches the window's decor view, so the content view
 * must already be set.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class JoinGroupDetailedActivity_ViewBinding implements Unbinder {
  private JoinGroupDetailedActivity target;

  private View deLoginSignView;

  public JoinGroupDetailedActivity_ViewBinding(JoinGroupDetailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JoinGroupDetailedActivity_ViewBinding(final JoinGroupDetailedActivity target, View source) {
    this.target = target;

    View view;
    target.mivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mivAvatar'", CircleImageView.class);
    target.mtvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mtvName'", TextView.class);
    target.mtvMembers = Utils.findRequiredViewAsType(source, R.id.tvMembers, "field 'mtvMembers'", TextView.class);
    view = Utils.findRequiredView(source, R.id.de_login_sign, "method 'join'");
    // Kept so unbind can remove the click listener from the same view.
    deLoginSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.join(v);
      }
    });
  }

  @Override
  public void unbind() {
    JoinGroupDetailedActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws here instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mivAvatar = null;
    target.mtvName = null;
    target.mtvMembers = null;

    deLoginSignView.setOnClickListener(null);
    deLoginSignView = null;
  }
}
