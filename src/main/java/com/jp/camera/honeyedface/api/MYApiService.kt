/*
 * Retrofit interface for the image effect and picture translation calls: each effect posts a
 * form-encoded field map and gets a ComicBean back, and translation uploads a multipart image with
 * its access token in the query. All are suspend functions, so they run inside a coroutine and
 * throw on network or HTTP errors.
 */
package com.jp.camera.honeyedface.api

import com.jp.camera.honeyedface.bean.ComicBean
import com.jp.camera.honeyedface.ui.translate.TranslationResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Calls of the AI image / translation platform. The effect calls post the form fields image (base64),
 * access_token and, for style transfer, option.
 */
interface MYApiService {

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/selfie_anime")
    suspend fun getSelfieAnime(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun getTXLSHF(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/image_quality_enhance")
    suspend fun getTXWSFD(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/style_trans")
    suspend fun getStyleTranse(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/contrast_enhance")
    suspend fun getContrastEnhance(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/dehaze")
    suspend fun getDehaze(@FieldMap map: MutableMap<String, Any>): ComicBean

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/colourize")
    suspend fun getColourize(@FieldMap map: MutableMap<String, Any>): ComicBean

    /**
     * The PartMap entries become named text parts and image the file part; the token travels in
     * the URL query, not in the body.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap map: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): TranslationResult
}
