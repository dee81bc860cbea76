// Stand-in for com.fm.openinstall.listener.AppWakeUpAdapter of the OpenInstall attribution SDK.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
