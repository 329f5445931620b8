package app.ads;

import yd.f_2;

import wd.b_2;

public interface CrossPromoApi {

    /**
     * Relative path under the base URL given in ApiClient.createRetrofit.
     */
    @f_2("mobilestores/https/cross_promo_exampleapps/cross_promo_examplephoto_apps.json")
    b_2<CrossPromoResponse> fetchCrossPromoApps();

}
