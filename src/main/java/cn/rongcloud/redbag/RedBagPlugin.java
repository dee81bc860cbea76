/*
 * Red packet button in the chat input extension. A click stores the activity, conversation type
 * and target id in fields, then routes by which provider the host put in RedBagContext: the host's
 * own select-list handler, else RedbagActivity started for a plugin result, else a toast. When
 * that result comes back OK, onActivityResult copies the packet details into an intent for
 * WalletPasswordActivity, so it depends on the fields that onClick set.
 */
package cn.rongcloud.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.rongcloud.redbag.activities.RedbagActivity;
import cn.rongcloud.redbag.activities.WalletPasswordActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 红包模块化插件实现
 */

public class RedBagPlugin implements IPluginModule {
    /**
     * Request code by which onActivityResult recognises this plugin's own result.
     */
    private static final int REQUEST_CONTACT = 56;
    /**
     * Extra key that tells RedbagActivity it was launched from this plugin; it is set to true
     * below.
     */
    public static  final String IS_FROM_CARD = "isFromCard";
    /**
     * Stored in onClick for use in onActivityResult; null until the first click.
     */
    private Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_redbag_plugin_icon);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugins_redbag);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        context = currentFragment.getActivity();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        IRedBagSelectListProvider contactSelectListProvider = RedBagContext.getInstance().getContactCardSelectListProvider();
        IRedBagInfoProvider contactCardInfoProvider = RedBagContext.getInstance().getContactCardInfoProvider();
        // When both providers are set, the select-list provider wins; it is passed REQUEST_CONTACT
        // and this plugin.
        if (contactSelectListProvider != null) {
            contactSelectListProvider.onContactPluginClick(REQUEST_CONTACT, currentFragment, extension, this);
            extension.collapseExtension();
        } else if (contactCardInfoProvider != null) {
            Intent intent = new Intent(context, RedbagActivity.class);
            intent.putExtra("targetId",targetId);
            intent.putExtra("conversationType",conversationType);
            intent.putExtra(IS_FROM_CARD, true);
            // Starting through the extension with this plugin and REQUEST_CONTACT routes the
            // result back to onActivityResult below.
            extension.startActivityForPluginResult(intent, REQUEST_CONTACT, this);
            extension.collapseExtension();

        } else {
            Toast.makeText(context,"尚未实现\"名片模块\"相关接口",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(context, WalletPasswordActivity.class);
            // Missing extras take defaults: amount 0, type 2, count 1. The key spelling amout has
            // to match the one the sending activity uses.
            i.putExtra("amout",data.getIntExtra("amout",0));
            i.putExtra("memo",data.getStringExtra("memo"));
            i.putExtra("type",data.getIntExtra("type",2));
            i.putExtra("num",data.getIntExtra("num",1));
            i.putExtra("conversationType",conversationType);
            i.putExtra("targetId",targetId);
            ArrayList<Parcelable> selected = data.getParcelableArrayListExtra("selected");
            // The selected list is forwarded only when the result carried one.
            if (selected != null) {
                i.putParcelableArrayListExtra("selected",selected);
            }
            context.startActivity(i);

        }
    }
}
