/*
 * Retrofit call that posts a Feedback as the JSON body to app/feedback and returns the raw JSON
 * answer, which FeedbackRepository reads.
 */
package app.di.core.modules.data.repository.remote

import com.google.gson.JsonObject
import com.jp.camera.honeyedface.bean.Feedback
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackService {
    @POST("app/feedback")
    suspend fun feedback(@Body feedback: Feedback): JsonObject
}
