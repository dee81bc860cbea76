// Stand-in for io.rong.imkit.RongExtension of the IM UI kit: the conversation screen's input area (text
// box, "发送" send button, "+" button) and the "+" panel listing the plugins of every registered
// extension module for the conversation's type.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Views (ids in stubs/res): rc_edit_text (input), rc_send, rc_plugin_toggle ("+"), rc_plugin_panel
 * (a GridLayout of rc_plugin_item views, each tagged with its IPluginModule, holding the plugin's
 * icon and its title in rc_plugin_title).
 */
public class RongExtension extends LinearLayout {
    private final Fragment mFragment;
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;
    private final EditText mInput;
    private final GridLayout mPanel;
    private final Map<Integer, IPluginModule> mPluginRequests = new HashMap<Integer, IPluginModule>();

    public RongExtension(Context context, Fragment fragment, Conversation.ConversationType type, String targetId) {
        super(context);
        mFragment = fragment;
        mConversationType = type;
        mTargetId = targetId;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xF4, 0xF4, 0xF6));
        setId(RongUtils.resId(context, "id", "rc_extension"));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setId(RongUtils.resId(context, "id", "rc_edit_text"));
        mInput.setTextColor(Color.BLACK);
        mInput.setBackgroundColor(Color.WHITE);
        bar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = button(context, "rc_send", "发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(send);
        Button toggle = button(context, "rc_plugin_toggle", "+");
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanel.getVisibility() == VISIBLE) {
                    collapseExtension();
                } else {
                    showPlugins();
                }
            }
        });
        bar.addView(toggle);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPanel = new GridLayout(context);
        mPanel.setId(RongUtils.resId(context, "id", "rc_plugin_panel"));
        mPanel.setColumnCount(4);
        mPanel.setVisibility(GONE);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static Button button(Context context, String id, String text) {
        Button button = new Button(context);
        button.setId(RongUtils.resId(context, "id", id));
        button.setText(text);
        button.setTextColor(Color.BLACK);
        return button;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /** Hides the "+" panel. */
    public void collapseExtension() {
        mPanel.setVisibility(GONE);
    }

    /** Starts intent from the conversation fragment; its result goes to plugin.onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        // Unlike the kit's RongExtension, this stub does not check that requestCode is below 256
        // and does not encode the plugin's position into the code passed to the fragment. It sends
        // the raw requestCode and finds the plugin again by that code in mPluginRequests, so two
        // plugins that use the same code overwrite each other here.
        mPluginRequests.put(requestCode, plugin);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /** Called by the conversation fragment with every activity result it gets. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = mPluginRequests.remove(requestCode);
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void sendText() {
        String text = mInput.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        mInput.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)),
                null, null, (IRongCallback.ISendMessageCallback) null);
    }

    private void showPlugins() {
        mPanel.removeAllViews();
        Context context = getContext();
        int pad = RongUtils.dip2px(context, 8);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(mConversationType);
            if (plugins == null) {
                continue;
            }
            for (final IPluginModule plugin : plugins) {
                LinearLayout item = new LinearLayout(context);
                item.setId(RongUtils.resId(context, "id", "rc_plugin_item"));
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(pad, pad, pad, pad);
                item.setTag(plugin);
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(plugin.obtainDrawable(context));
                int size = RongUtils.dip2px(context, 48);
                item.addView(icon, new LayoutParams(size, size));
                TextView title = new TextView(context);
                title.setId(RongUtils.resId(context, "id", "rc_plugin_title"));
                title.setText(plugin.obtainTitle(context));
                title.setTextColor(Color.DKGRAY);
                item.addView(title);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(mFragment, RongExtension.this);
                    }
                });
                mPanel.addView(item);
            }
        }
        mPanel.setVisibility(VISIBLE);
    }
}
