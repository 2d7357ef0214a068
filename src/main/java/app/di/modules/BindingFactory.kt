/*
 * Builds Retrofit service proxies on one lazily created client. The first create call reads the
 * base URL through the application context, so MYMyApplication.CONTEXT must be set by then.
 */
package app.di.modules

import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.app.MYMyApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The network client the repositories share: Retrofit on the app server's base URL setting. */
class BindingFactory {
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(MYMyApplication.CONTEXT.getString(R.string.server_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each call returns a new proxy for the interface, all sharing this factory's one Retrofit
     * instance.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
