// Stand-in for Play Core's ReviewInfo (com.google.android.play:core), which is not served here: the
// token a successful review request hands to launchReviewFlow. This stand-in never makes one.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
