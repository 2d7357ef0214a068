/*
 * Fetches update data through the model's repository on the IO dispatcher, then publishes a
 * success to the model's live data or shows a toast otherwise.
 */
package app.feedback.fetch

import app.common.showToast
import com.jp.camera.honeyedface.bean.CommonResultData
import com.jp.camera.honeyedface.bean.QTUpdateRequest
import com.jp.camera.honeyedface.model.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getMainUpdate(model: MainViewModel, body: QTUpdateRequest) {
    val result = withContext(Dispatchers.IO) { model.repository.getUpdate(body) }
    if (result is CommonResultData.Success) {
        // withContext has already returned to the caller's dispatcher, so this assignment runs on
        // the thread that launched the call.
        model.mainUpdateLiveData.value = result.data
    } else showToast("您已是最新版本")
}
