/*
 * Fetches the given feedback through the view model's repository on the IO dispatcher, then
 * publishes the returned data to the view model's feedback LiveData only if the result is a
 * success.
 */
package app.feedback.fetch

import androidx.lifecycle.MutableLiveData
import com.jp.camera.honeyedface.bean.CommonResultData
import com.jp.camera.honeyedface.bean.Feedback
import com.jp.camera.honeyedface.model.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackFetchCoroutine (private val viewModel: FeedbackViewModel, private val feedback: Feedback) {
    suspend operator fun invoke() {
        //切换到io线程
        val result = withContext(Dispatchers.IO){
            viewModel.repository.fetch(feedback)
        }
        // Other results leave the LiveData unchanged; setting value needs the main thread, so this
        // runs in the caller's context after withContext returns.
        if(result is CommonResultData.Success)
            (viewModel.feedbackLiveData as MutableLiveData<Any?>).value = result.data
    }
}
