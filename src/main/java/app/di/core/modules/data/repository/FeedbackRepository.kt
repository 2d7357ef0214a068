/*
 * Posts user feedback through FeedbackService and wraps the answer's status, or any exception, in
 * CommonResultData, so callers branch on the result and never see a throw.
 */
package app.di.core.modules.data.repository

import app.di.core.modules.data.repository.remote.FeedbackService
import com.jp.camera.honeyedface.bean.CommonResultData
import com.jp.camera.honeyedface.bean.Feedback

class FeedbackRepository(private val service: FeedbackService) {
    /** Success carries the server's status (1 = kept). */
    suspend fun fetch(feedback: Feedback): CommonResultData<Int> = try {
        // A missing status field makes get return null and the asInt call throw, which also ends
        // in Error.
        CommonResultData.Success(service.feedback(feedback).get("status").asInt)
    } catch (e: Exception) {
        CommonResultData.Error(e)
    }
}
