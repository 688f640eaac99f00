// Stand-in for Play Core's com.google.android.play.core.review.ReviewManager: no Play Store, no review dialog.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * The flow completes without showing anything, which the real API also allows (it never tells
 * whether the dialog was shown or a review given): there is no Play Store to review in.
 */
public final class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
