package app.device.tasks;

import model.DispatchTarget;

public interface ResultListener {

    /**
     * DownloadSuccessCallback.execute() passes 1 for each cached target.
     */
    void onProgress(DispatchTarget task, int progress);

    void onResult(DispatchTarget task, int result, boolean close);
}
