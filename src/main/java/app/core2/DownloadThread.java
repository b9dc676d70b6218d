/*
 * Downloads a file on its own thread with HttpUtil.download, then calls openImageViewer with the
 * saved path. The listener is stored as an ImageListener and cast back to ResultHandler, which the
 * constructor's parameter type ensures.
 */
package app.core2;

import app.device.tasks.ResultHandler;

public final class DownloadThread extends Thread
{
    public final String filePath;
    public final String fileUrl;
    public final HighResImageLoader.ImageListener listener;

    public DownloadThread(String url, String path, ResultHandler listener)
    {
        this.filePath = path;
        this.fileUrl = url;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // The viewer call below runs once download returns.
        HttpUtil.download(fileUrl, filePath);
        ((ResultHandler) listener).openImageViewer(filePath);
    }
}
