/*
 * Stand-in for the app-update library, which no registry here serves (see README): hears how the
 * APK download goes, on the main thread.
 */
package listener;

public interface UpdateDownloadListener {

    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
