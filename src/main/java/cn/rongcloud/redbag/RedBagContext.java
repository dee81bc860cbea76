package cn.rongcloud.redbag;

/**
 * Holds the providers the app hands to RedBagExtensionModule, for the plugin, RedbagActivity and
 * the message providers to read. Both are null until set.
 */
public class RedBagContext {
    private static final RedBagContext sInstance = new RedBagContext();
    private IRedBagSelectListProvider selectListProvider;
    private IRedBagInfoProvider infoProvider;

    public static RedBagContext getInstance() {
        return sInstance;
    }

    public void setContactCardSelectListProvider(IRedBagSelectListProvider provider) {
        selectListProvider = provider;
    }

    public IRedBagSelectListProvider getContactCardSelectListProvider() {
        return selectListProvider;
    }

    public void setContactCardInfoProvider(IRedBagInfoProvider provider) {
        infoProvider = provider;
    }

    public IRedBagInfoProvider getContactCardInfoProvider() {
        return infoProvider;
    }
}
