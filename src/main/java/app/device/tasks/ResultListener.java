/*
 * Callback contract that reports progress and a final result for a TransportContext, the result
 * with a close flag.
 */
package app.device.tasks;

import com.google.android.datatransport.runtime.TransportContext;

public interface ResultListener {

    void onProgress(TransportContext task, int progress);

    void onResult(TransportContext task, int result, boolean close);
}
