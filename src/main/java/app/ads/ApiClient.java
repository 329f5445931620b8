package app.ads;

import id.d0_2;

import java.util.concurrent.TimeUnit;

import wd.c0_2;

public class ApiClient {

    /**
     * Each call builds a new client and service; nothing is cached between calls.
     */
    public static CrossPromoApi createApiService() {
        c0_2 retrofit = createRetrofit();
        return retrofit.b(CrossPromoApi.class);
    }

    public static c0_2 createRetrofit() {
        c0_2.b_2 retrofitBuilder = new c0_2.b_2();
        String baseUrl = "https://apps.example/";
        return retrofitBuilder.c(baseUrl).f(createHttpClient())
                .a(xd.a_2.f()).d();
    }

    public static d0_2 createHttpClient() {
        d0_2.b_2 httpClientBuilder = new d0_2.b_2();
        // Both settings use a one-minute duration.
        httpClientBuilder.d(1, TimeUnit.MINUTES);
        httpClientBuilder.g(1, TimeUnit.MINUTES);
        return httpClientBuilder.b();
    }
}
