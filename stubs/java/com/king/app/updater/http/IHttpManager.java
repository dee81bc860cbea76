/*
 * Stand-in for com.king.app.updater.http.IHttpManager of the AppUpdater library (1.0.x): how the
 * updater fetches the installer.
 */
package com.king.app.updater.http;

import java.io.File;
import java.io.IOException;

public interface IHttpManager {
    /** Saves what url serves into file (blocking). */
    void download(String url, File file) throws IOException;
}
