// Stand-in for Play Core's in-app review service stub (AIDL IInAppReviewService.Stub; obfuscated in the real
// library): the service side of the binder interface.
package com.google.android.play.core.review.internal;

import android.os.Binder;
import android.os.IBinder;

public abstract class IInAppReviewServiceStub extends Binder implements IInAppReviewService {
    /** Transaction code of the service's first call. */
    public static final int CODE = IBinder.FIRST_CALL_TRANSACTION;

    protected IInAppReviewServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
