package com.jp.camera.honeyedface.api;

import com.jp.camera.honeyedface.R;
import com.jp.camera.honeyedface.app.MYMyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the remote services. Every type is served from the base URL in the
 * server_base_url setting (type 3 = the AI image / translation platform).
 */
public class MYRetrofitClient {

    private final MYApiService service;

    public MYRetrofitClient(int type) {
        String baseUrl = MYMyApplication.Companion.getCONTEXT().getString(R.string.server_base_url);
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MYApiService.class);
    }

    public MYApiService getService() {
        return service;
    }
}
