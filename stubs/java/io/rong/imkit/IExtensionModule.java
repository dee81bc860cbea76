// Stand-in for io.rong.imkit.IExtensionModule of the IM UI kit: a module registered with
// RongExtensionManager that adds plugins to the conversation's input area and hears IM events.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface IExtensionModule {
    /** Called on registration with the app key (null in the stand-in). */
    void onInit(String appKey);

    void onConnect(String token);

    void onDisconnect();

    /** A conversation screen's input area was shown. */
    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();
}
