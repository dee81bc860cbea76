// Stand-in for io.rong.pushperm.ResultCallback of the IM push-permission guide: what the guide reports.
package io.rong.pushperm;

public abstract class ResultCallback {
    public enum FailedType {
        NO_SETTING_PAGE, GO_TO_SETTING_FAILED
    }

    /** The permission is already granted. */
    public abstract void onAreadlyOpened(String permission);

    /** Return false to skip the guide dialog for this permission. */
    public abstract boolean onBeforeShowDialog(String permission);

    /** The user was sent to the system settings for this permission. */
    public abstract void onGoToSetting(String permission);

    public abstract void onFailed(String permission, FailedType failedType);
}
