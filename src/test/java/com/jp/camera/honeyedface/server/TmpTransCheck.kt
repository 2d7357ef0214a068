package com.jp.camera.honeyedface.server

import com.jp.camera.honeyedface.api.MYRetrofitClient
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TmpTransCheck {
    @Test
    fun t() {
        val s = LocalServer.start(18765)
        try {
            val f = File.createTempFile("p", ".jpg"); ImageIO.write(BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", f)
            val map = HashMap<String, RequestBody>()
            for ((k, v) in listOf("from" to "auto", "to" to "en", "v" to "3", "paste" to "1")) map[k] = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), v)
            val part = MultipartBody.Part.createFormData("image", f.name, RequestBody.create("File".toMediaTypeOrNull(), f))
            val r = runBlocking { MYRetrofitClient(3).service.getTranslation(LocalServer.issueToken(), map, part) }
            assertEquals(0, r.code)
            assertNotNull(r.data!!.pasteImg)
            println("PASTE " + r.data!!.pasteImg!!.length)
        } finally { s.stop(0); stopKoin() }
    }
}
