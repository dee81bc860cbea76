/*
 * Hook that lets the host app take over a red packet plugin click; it receives the request code,
 * fragment, extension and plugin.
 */
package cn.rongcloud.redbag;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IRedBagSelectListProvider {
    /**
     * 红包插件被点击时回调
     */
    void onContactPluginClick(int requestCode, Fragment fragment, RongExtension extension, IPluginModule contactPlugin);
}
