/*
 * Plugs the red packet feature into the RongIM extension framework. The constructors put the
 * host's select-list and info providers into the RedBagContext singleton, where RedBagPlugin reads
 * them on each click, and keep the message click listener for later. When the framework calls
 * onInit, the module registers each custom message type together with the item provider that
 * renders it, and passes the listener only to the red packet message's provider. getPluginModules
 * then decides for each conversation whether the red packet button appears. The connection,
 * attachment and received-message callbacks do nothing.
 */
package cn.rongcloud.redbag;

import cn.rongcloud.redbag.message.AssistantMessage;
import cn.rongcloud.redbag.message.AssistantMessageItemProvider;
import cn.rongcloud.redbag.message.ChangeNickNameItemProvider;
import cn.rongcloud.redbag.message.ChangeNickNameMessageback;
import cn.rongcloud.redbag.message.ContactMessageBackItemProvider;
import cn.rongcloud.redbag.message.ContactMessageItemProvider;
import cn.rongcloud.redbag.message.ContactMessageRecItemProvider;
import cn.rongcloud.redbag.message.GameMessage;
import cn.rongcloud.redbag.message.GameMessageItemProvider;
import cn.rongcloud.redbag.message.GroupApplyNotificationMessage;
import cn.rongcloud.redbag.message.GroupApplyNotificationMessageItemProvider;
import cn.rongcloud.redbag.message.GroupNotificationMessage1;
import cn.rongcloud.redbag.message.GroupNotificationMessage1ItemProvider;
import cn.rongcloud.redbag.message.RedBagMessage;
import cn.rongcloud.redbag.message.RedBagMessageRec;
import cn.rongcloud.redbag.message.RedBagMessageback;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * </p>用于外部调用接口</p>
 */
public class RedBagExtensionModule implements IExtensionModule {
    /**
     * Handed to ContactMessageItemProvider in onInit; it stays null after the no-argument
     * constructor, so that provider then receives null.
     */
    private IRedBagClickListener iContactCardClickListener;

    /**
     * Touches neither RedBagContext provider, so RedBagPlugin uses whatever the singleton already
     * holds.
     */
    public RedBagExtensionModule() {
    }

    /**
     *
     * @param selectListProvider 红包插件点击时回调
     * @param infoProvider 红包信息提供者
     * @param iContactCardClickListener 红包消息点击回调
     */
    public RedBagExtensionModule(IRedBagSelectListProvider selectListProvider, IRedBagInfoProvider infoProvider, IRedBagClickListener iContactCardClickListener) {
        // RedBagContext is shared state: a module constructed later with other providers
        // overwrites these for every RedBagPlugin.
        RedBagContext.getInstance().setContactCardSelectListProvider(selectListProvider);
        RedBagContext.getInstance().setContactCardInfoProvider(infoProvider);
        this.iContactCardClickListener = iContactCardClickListener;
    }

    /**
     * @param infoProvider              红包信息提供者
     * @param iContactCardClickListener 红包消息点击回调
     */
    public RedBagExtensionModule(IRedBagInfoProvider infoProvider, IRedBagClickListener iContactCardClickListener) {
        // The select-list provider is not set here, so unless one was stored earlier,
        // RedBagPlugin.onClick takes the RedbagActivity path.
        RedBagContext.getInstance().setContactCardInfoProvider(infoProvider);
        this.iContactCardClickListener = iContactCardClickListener;
    }

    @Override
    public void onInit(String appKey) {
        /**
         * 红包消息类注册
         * 红包点击回调
         */
        RongIM.registerMessageType(RedBagMessage.class);
        // Each message type is registered right before its template; this is the only template
        // built with the click listener.
        RongIM.registerMessageTemplate(new ContactMessageItemProvider(iContactCardClickListener));

        RongIM.registerMessageType(RedBagMessageRec.class);
        RongIM.registerMessageTemplate(new ContactMessageRecItemProvider());

        RongIM.registerMessageType(RedBagMessageback.class);
        RongIM.registerMessageTemplate(new ContactMessageBackItemProvider());

        RongIM.registerMessageType(GroupNotificationMessage1.class);
        RongIM.registerMessageTemplate(new GroupNotificationMessage1ItemProvider());

        RongIM.registerMessageType(ChangeNickNameMessageback.class);
        RongIM.registerMessageTemplate(new ChangeNickNameItemProvider());

        RongIM.registerMessageType(GroupApplyNotificationMessage.class);
        RongIM.registerMessageTemplate(new GroupApplyNotificationMessageItemProvider());

        RongIM.registerMessageType(AssistantMessage.class);
        RongIM.registerMessageTemplate(new AssistantMessageItemProvider());

        RongIM.registerMessageType(GameMessage.class);
        RongIM.registerMessageTemplate(new GameMessageItemProvider());
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A fresh list is built on each call; types other than private and group get it empty,
        // which hides the plugin button.
        List<IPluginModule> pluginModules = new ArrayList<>();
        /**
         * 红包插件仅在私聊和群聊中显示
         */
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                || conversationType.equals(Conversation.ConversationType.GROUP)) {
            pluginModules.add(new RedBagPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Null means the module adds no emoticon tabs.
        return null;
    }

    /**
     * This callback and the others below do nothing; the module keeps no state per connection or
     * per extension.
     */
    @Override
    public void onDisconnect() {

    }

    @Override
    public void onConnect(String token) {

    }

    @Override
    public void onAttachedToExtension(RongExtension rongExtension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }
}
