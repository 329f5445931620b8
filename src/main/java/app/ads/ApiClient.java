/*
 * Builds the Retrofit client for the cross-promotion endpoint. createApiService calls
 * createRetrofit, which combines the base URL from baseUrl, an OkHttp client with one-minute
 * connect and read timeouts, and a Gson converter, then generates a CrossPromoApi implementation.
 * Every call builds a new Retrofit and a new OkHttp client; nothing is cached.
 */
package app.ads;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static CrossPromoApi createApiService() {
        Retrofit retrofit = createRetrofit();
        return retrofit.create(CrossPromoApi.class);
    }

    public static Retrofit createRetrofit() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        String baseUrl = baseUrl();
        return retrofitBuilder.baseUrl(baseUrl).client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * The server's base URL, a setting ("api.base.url") that runs and tests point at this machine.
     */
    public static String baseUrl() {
        return System.getProperty("api.base.url", "https://apps.example/");
    }

    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        httpClientBuilder.readTimeout(1, TimeUnit.MINUTES);
        return httpClientBuilder.build();
    }
}
