// Stand-in for Play Core's com.google.android.play.core.review.ReviewInfo.
package com.google.android.play.core.review;

/** The token of a review flow; it carries nothing here. */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
