/*
 * Fetches the remote app config by posting a QTUpdateRequest to app/config, and turns the answer
 * or any thrown exception into CommonResultData.
 */
package app.di.modules.koin.core.data

import app.di.modules.BindingFactory
import com.jp.camera.honeyedface.bean.CommonResultData
import com.jp.camera.honeyedface.bean.QTUpdateBean
import com.jp.camera.honeyedface.bean.QTUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface MainService {
    @POST("app/config")
    suspend fun getUpdate(@Body body: QTUpdateRequest): QTUpdateBean
}

class MainRepository(private val bindingFactory: BindingFactory) {
    /**
     * Built on the first getUpdate, so a repository that is never asked makes no Retrofit proxy.
     */
    private val service by lazy { bindingFactory.create(MainService::class.java) }

    suspend fun getUpdate(body: QTUpdateRequest): CommonResultData<QTUpdateBean> = try {
        CommonResultData.Success(service.getUpdate(body))
    } catch (e: Exception) {
        CommonResultData.Error(e)
    }
}
