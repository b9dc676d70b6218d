/*
 * Request callback with empty bodies, so a login started on back press ignores its start and
 * result.
 */
package com.pelvilor.manythingviewer.Activities;

import app.live.CallbackTaskRunner;

public final class NoOpCallback implements CallbackTaskRunner.RequestCallback {
    @Override public final void onResult(boolean success) {
        // no-op
    }

    @Override public final void onStart() {
        // no-op
    }
}
