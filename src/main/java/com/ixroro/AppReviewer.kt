/*
 * Runs the Play in-app review in two chained asynchronous steps: it requests review info, then
 * launches the flow with it. completeAction fires only if both steps succeed; otherwise
 * errorAction, if given, gets the failing task's exception.
 */
package com.ixroro

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import com.ixroro.utils.BaseAppReviewer

class AppReviewer: BaseAppReviewer {
    var enableAppReview = true

    fun requestAppReview(
        activity: Activity,
        completeAction: () -> Unit,
        errorAction: ((Throwable?) -> Unit)? = null) {
        // When enableAppReview is false, returns before contacting Play and calls neither
        // callback.
        if (!enableAppReview) return

        val manager = ReviewManagerFactory.create(activity)

        val requestReviewFlow = manager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                val reviewInfo = request.result

                // Needs the reviewInfo from the first task.
                val completePlayFlow = manager.launchReviewFlow(activity, reviewInfo)
                completePlayFlow.addOnCompleteListener { complete ->
                    if (complete.isSuccessful) {
                        completeAction()
                    } else {
                        errorAction?.invoke(complete.exception)
                    }
                }
            } else {
                errorAction?.invoke(request.exception)
            }
        }
    }
}
