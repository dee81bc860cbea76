// Stand-in for io.rong.pushperm.RongPushPremissionsCheckHelper, the IM push-permission guide: there are no
// vendor push permissions to guide the user to here, so it reports nothing.
package io.rong.pushperm;

import android.app.Activity;

public class RongPushPremissionsCheckHelper {
    private RongPushPremissionsCheckHelper() {
    }

    /** Nothing to set: no dialog is shown and the callback is not called. */
    public static void checkPermissionsAndShowDialog(Activity activity, ResultCallback callback) {
    }
}
