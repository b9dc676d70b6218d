package app.core2;

import app.device.tasks.ResultHandler;

public final class DownloadThread extends Thread
{
    public final String filePath;
    public final String fileUrl;
    public final HighResImageLoader.ImageListener listener;

    public DownloadThread(String path, String url, ResultHandler listener)
    {
        this.filePath = path;
        this.fileUrl = url;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        HttpUtil.download(filePath, fileUrl);
        ((ResultHandler) listener).openImageViewer(fileUrl);
    }
}
