// Stand-in for Play In-App Review (play:review, com.google.android.play.core.review), which no
// registry here serves: the opaque token of a review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
