/*
 * Declares the single GET call, relative to ApiClient's base URL, that returns the cross-promotion
 * list.
 */
package app.ads;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CrossPromoApi {

    @GET("mobilestores/https/cross_promo_exampleapps/cross_promo_examplephoto_apps.json")
    Call<CrossPromoResponse> getCrossPromo();

}
