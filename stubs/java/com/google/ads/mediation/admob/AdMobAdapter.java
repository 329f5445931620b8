// Stand-in for Google Mobile Ads' AdMobAdapter (not served here): only names the network whose extras a request carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
