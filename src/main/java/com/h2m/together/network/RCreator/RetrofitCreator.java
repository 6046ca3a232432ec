/*
 * Builds the Retrofit instance that RetrofitManager uses for the Common and Session endpoints. Its
 * OkHttpClient sends every request through an interceptor that adds a JSON Accept header and an
 * App-Check header with a fixed value. Gson converts request and response bodies. The base URL
 * comes from the "together.server" system property, or a built-in default when the property is
 * unset. When Definition.DEBUG_MODE is true, the client also logs full requests and responses.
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

public class RetrofitCreator {

    /**
     * Each call builds a new client and Retrofit object with nothing cached. RetrofitManager calls
     * it only from its private constructor.
     */
    public static Retrofit createRetrofit() {
        Interceptor headerInterceptor = null;

        if (Definition.DEBUG_MODE) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY is the most verbose level: it logs the request line, the headers and the body
            // of each request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            // addHeader appends rather than replaces, so a request that already has an Accept
            // header is sent with two Accept values.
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

            // Application interceptors run in the order they are added, so logging sees the
            // request before the header interceptor runs, and the logged request lacks the Accept
            // and App-Check headers.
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
