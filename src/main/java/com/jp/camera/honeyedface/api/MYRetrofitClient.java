/*
 * Wraps one MYApiService proxy made through a new BindingFactory, so every client builds its own
 * Retrofit in the constructor; getService returns that proxy.
 */
package com.jp.camera.honeyedface.api;

import app.di.modules.BindingFactory;

/**
 * Retrofit client of the remote services. Every type is served from the base URL in the
 * server_base_url setting (type 3 = the AI image / translation platform), through the app's BindingFactory.
 */
public class MYRetrofitClient {

    private final MYApiService service;

    public MYRetrofitClient(int type) {
        service = new BindingFactory().create(MYApiService.class);
    }

    public MYApiService getService() {
        return service;
    }
}
