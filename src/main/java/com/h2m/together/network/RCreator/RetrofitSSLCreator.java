/*
 * Builds the Retrofit instance that RetrofitManager uses only for the SSL login endpoints. Its
 * setup matches RetrofitCreator: a separate OkHttpClient adds the same Accept and App-Check
 * headers, Gson converts bodies, and the base URL comes from the "together.server" property or a
 * default. Definition.DEBUG_MODE adds body-level logging. Because the two clients are separate,
 * they share no connection pool or interceptors.
 */
package com.h2m.together.network.RCreator;

import com.h2m.together.manager.Definition;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSSLCreator {
    /**
     * Called only from RetrofitManager's constructor, so DEBUG_MODE and the base-URL property are
     * read once, when the singleton is built, and later changes have no effect.
     */
    public static Retrofit createRetrofit() {
        Interceptor headerInterceptor = null;

        if (Definition.DEBUG_MODE) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request newRequest = request.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_APP_CHECK_TOKEN")
                            .build();
                    return chain.proceed(newRequest);
                }
            };

            // The logging interceptor is added first, so the logged request does not yet show the
            // headers that the next interceptor appends.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging).addInterceptor(headerInterceptor)
                    .build();

            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("together.server", "https://app-server.example/"))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } else {
            headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request newRequest = request.newBuilder()
                            .addHeader("Accept", "Application/JSON")
                            .addHeader("App-Check", "YOUR_APP_CHECK_TOKEN")
                            .build();
                    return chain.proceed(newRequest);
                }
            };

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(headerInterceptor)
                    .build();

            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("together.server", "https://app-server.example/"))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }
}
