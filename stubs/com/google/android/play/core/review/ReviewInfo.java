// Stand-in for Play Core in-app review (com.google.android.play.core.review.ReviewInfo): the token of one review
// flow. The stand-in's flows show nothing.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
