/*
 * Stand-in for the app-update library, which no registry here serves (see README): how the update
 * behaves. This stand-in checks no Wi-Fi, posts no notification and shows no toast, and its dialog
 * stays up while the APK downloads, so those settings are taken and not acted on.
 */
package model;

public class UpdateConfig {

    private boolean force;

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }

    public void setCheckWifi(boolean checkWifi) {
    }

    public void setShowNotification(boolean showNotification) {
    }

    public void setNotifyImgRes(int notifyImgRes) {
    }

    public void setShowDownloadingToast(boolean showDownloadingToast) {
    }

    public void setAlwaysShowDownLoadDialog(boolean alwaysShowDownLoadDialog) {
    }
}
