// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.SuccessContinuation): work run on the
// result of a successful task, giving a new task.
package com.google.android.gms.tasks;

public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> then(TResult result) throws Exception;
}
