// Stand-in for Play Core's in-app review service proxy (AIDL IInAppReviewService.Stub.Proxy; obfuscated in the real
// library): the client side of a remote review service binder.
package com.google.android.play.core.review.internal;

import android.os.IBinder;

public final class IInAppReviewServiceProxy implements IInAppReviewService {
    private final IBinder remote;

    public IInAppReviewServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
