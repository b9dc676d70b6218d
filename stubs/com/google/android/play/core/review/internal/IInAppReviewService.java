// Stand-in for Play Core's in-app review service interface (AIDL
// com.google.android.play.core.inappreview.protocol.IInAppReviewService; obfuscated in the real library). The
// stand-in ReviewManager never binds to it.
package com.google.android.play.core.review.internal;

import android.os.IInterface;

public interface IInAppReviewService extends IInterface {
    String DESCRIPTOR = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
}
