/*
 * Every getApi call builds a new Retrofit instance from ApiClient's base URL and HTTP client, with
 * Gson decoding the reply into VersionInfo. The GET path has no leading slash, so it is resolved
 * under that base URL. Callers run the returned Call themselves, either synchronously or with
 * enqueue.
 */
package network;

import app.ads.ApiClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Version lookup, served under the same base URL as the cross promo API (ApiClient.baseUrl()).
 */
public class VersionService {

    public interface VersionApi {
        @GET("mobilestores/https/cross_promo_exampleapps/app_versions.json")
        Call<VersionInfo> getVersion();
    }

    public static VersionApi getApi() {
        return new Retrofit.Builder()
                .baseUrl(ApiClient.baseUrl())
                .client(ApiClient.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VersionApi.class);
    }
}
