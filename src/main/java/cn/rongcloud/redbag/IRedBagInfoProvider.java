/*
 * Callback contracts a host app implements to hand red packet information to the module.
 */
package cn.rongcloud.redbag;

public interface IRedBagInfoProvider {
    void getContactAppointedInfoProvider(IRedBagInfoCallback contactAppointedInfoListener);

    interface IRedBagInfoCallback {
        void getRedBagInfoCallback();
    }

}
