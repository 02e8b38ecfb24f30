/*
 * Builds the REST client: one Gson and the shared OkHttpClient feed a single Retrofit, from which
 * the TCAPIClient implementation is created.
 */
package com.tf1.conso.dagger2;

import com.google.gson.Gson;
import com.tf1.conso.retrofit.TCAPIClient;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module(includes = TCNetworkModule.class)
public class TCAPIClientModule {
    public static final String DUMMY_URL = "http://dummy_url";

    @Provides
    @TCApplicationScope
    public TCAPIClient apiClient(Retrofit retrofit) {
        // Retrofit returns a dynamic proxy implementing the interface's annotated methods.
        return retrofit.create(TCAPIClient.class);
    }

    @Provides
    @TCApplicationScope
    public Gson gson() {
        return new Gson();
    }

    /**
     * The RxJava adapter lets interface methods return Observables, and response bodies are
     * decoded with the shared Gson.
     */
    @Provides
    @TCApplicationScope
    public Retrofit retrofit(OkHttpClient okHttpClient, Gson gson) {
        // IMPORTANT : Il faut une baseUrl pour pouvoir créer l'objet Retrofit,
        // d'où cette fausse baseUrl
        return new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson)).client(okHttpClient).baseUrl(DUMMY_URL)
                .build();
    }
}
