// Stand-in for io.rong.imkit.RongExtensionManager of the IM UI kit: the registered extension modules,
// and the IM events handed on to them.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();
    private final List<IExtensionModule> mModules = new ArrayList<IExtensionModule>();

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    /** Adds the module (replacing one of the same class) and initialises it; the stand-in has no app key. */
    public void registerExtensionModule(IExtensionModule module) {
        synchronized (this) {
            for (int i = mModules.size() - 1; i >= 0; i--) {
                if (mModules.get(i).getClass() == module.getClass()) {
                    mModules.remove(i);
                }
            }
            mModules.add(module);
        }
        module.onInit(null);
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<IExtensionModule>(mModules);
    }

    /** For the client: the connection was made with token. */
    public void onConnect(String token) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onConnect(token);
        }
    }

    public void onDisconnect() {
        for (IExtensionModule module : getExtensionModules()) {
            module.onDisconnect();
        }
    }

    /** For the client: a message arrived. */
    public void onReceivedMessage(Message message) {
        for (IExtensionModule module : getExtensionModules()) {
            module.onReceivedMessage(message);
        }
    }
}
