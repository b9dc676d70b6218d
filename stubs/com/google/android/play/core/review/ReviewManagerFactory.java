// Stand-in for Play Core in-app review (com.google.android.play.core.review.ReviewManagerFactory). There is no Play
// Store review service behind it: like Play Core's own FakeReviewManager, a review flow is granted and completes
// at once without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<ReviewInfo>(new ReviewInfo(), null) {
                };
            }

            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<Void>(null, null) {
                };
            }
        };
    }
}
