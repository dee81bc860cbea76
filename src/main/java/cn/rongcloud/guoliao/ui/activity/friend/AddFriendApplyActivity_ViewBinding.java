/*
 * Sets the two remark EditText fields of AddFriendApplyActivity by looking up their ids under a
 * root view, and nulls them again on unbind().
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.rongcloud.guoliao.R;

public class AddFriendApplyActivity_ViewBinding implements Unbinder {
    private AddFriendApplyActivity target;

    public AddFriendApplyActivity_ViewBinding(AddFriendApplyActivity target) {
        // With no root given, the lookup searches the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AddFriendApplyActivity_ViewBinding(AddFriendApplyActivity target, View source) {
        this.target = target;

        target.mevRemark = Utils.findRequiredViewAsType(source, R.id.etRemark, "field 'mevRemark'", EditText.class);
        target.metFriendRemark = Utils.findRequiredViewAsType(source, R.id.etFriendRemark, "field 'metFriendRemark'", EditText.class);
    }

    @Override
    public void unbind() {
        AddFriendApplyActivity target = this.target;
        // Each binding can be cleared once; a second unbind() throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mevRemark = null;
        target.metFriendRemark = null;
    }
}
