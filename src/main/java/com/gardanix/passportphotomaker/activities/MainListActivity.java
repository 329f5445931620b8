/*
 * Shows a searchable list of country photo size specifications, with banner and interstitial ads
 * around it. onCreate builds six parallel arrays whose entries at the same index describe one row:
 * name, width, height, unit, note and flag drawable. It turns each row into a CountryItem and
 * gives the list to a CountryAdapter in a RecyclerView, and typing in the search field sends the
 * lowercased query to the adapter's filter. Two keys in default SharedPreferences control the ads:
 * banner_countrylist picks no banner, a plain adaptive banner or a collapsible one, and inter_list
 * enables an interstitial that onBackPressed shows. Interstitial state is shared through the
 * interstitialAd field and the static PassportMakerApplication.adShowAllowed flag.
 */
package com.gardanix.passportphotomaker.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import app.adapters.CountryAdapter;
import app.ads.AdsHelper;
import app.config.CountryItem;
import app.config.RemoteConfigHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All fields are public and are filled in onCreate, so any other member that reads them depends on
 * onCreate having run first.
 */
public class MainListActivity extends AppCompatActivity {
  /**
   * Created in onCreate only when banner_countrylist is "1" or "2", and null in every other case.
   * loadBannerAd uses it without a check, so it must be called only after that branch has created
   * it.
   */
  public AdView bannerAdView;
  /**
   * Holds the most recently loaded interstitial. The load callback sets it, and it is cleared to
   * null when the ad is dismissed, fails to show or fails to load. onBackPressed reads it to
   * decide whether there is anything to show.
   */
  public InterstitialAd interstitialAd;
  /**
   * Default SharedPreferences, read for banner_countrylist in onCreate and for inter_list both in
   * onCreate and again in every onBackPressed.
   */
  public SharedPreferences sPref;

  /**
   * Container that receives bannerAdView; in collapsible mode with a network connection,
   * loadBannerAd overrides its height.
   */
  public FrameLayout adContainer;
  /**
   * Placeholder animation for the banner slot. It is hidden when the banner is off, when there is
   * no network, or by either banner load callback.
   */
  public ShimmerFrameLayout shimmerLayout;
  public Context context;
  /**
   * Supplies the connectivity check and the paid-event logging and revenue tracking used by both
   * ad types.
   */
  public AdsHelper adManager;

  /**
   * First of six parallel arrays: countries, widths, heights, units, notes and flags are read at
   * the same index to build one row. An entry added or removed in one must be added or removed at
   * the same position in all the others, and any of the other five that is shorter than countries
   * makes the build loop throw ArrayIndexOutOfBoundsException.
   */
  public String[] countries;
  /**
   * Photo width per row, a bare number whose unit is given by units at the same index.
   */
  public int[] widths;

  public int[] flags;
  /**
   * Photo height per row, paired with widths and units at the same index; index 0, for example,
   * gives 40 by 45 with unit mm.
   */
  public int[] heights;
  /**
   * Unit per row; the values used are mm, cm, in and px.
   */
  public String[] units;
  /**
   * Free-text label per row; entries may be the empty string.
   */
  public String[] notes;
  /**
   * Rows built from the parallel arrays in array order; this is the list the adapter receives.
   */
  public ArrayList<CountryItem> items = new ArrayList<>();

  public RecyclerView recyclerView;
  public CountryAdapter adapter;
  public RecyclerView.LayoutManager layoutManager;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list_main);

    // Kept as a field so AdsHelper and PreferenceManager are given the activity as their context.
    context=MainListActivity.this;

    // Nothing returned by this call is used here; the ad settings below are read from
    // SharedPreferences in the same method.
    RemoteConfigHelper remoteConfigHelper=new RemoteConfigHelper(this);
    remoteConfigHelper.fetchRemoteConfig();

    adManager=new AdsHelper(context);




    sPref= PreferenceManager.getDefaultSharedPreferences(context);

    // Banner mode, "1" when nothing is stored: "0" hides the placeholder and creates no banner.
    // "1" and "2" create an adaptive banner, plain or collapsible, which loadBannerAd decides. Any
    // other string matches no case, so the placeholder is left as the layout defines it and no
    // banner is made.
    String bannerConfig = sPref.getString("banner_countrylist", "1");

    shimmerLayout = findViewById(R.id.ref_ad_shimmer_dayact);

    switch (bannerConfig){
      case "0":
        if (shimmerLayout!=null){
          shimmerLayout.stopShimmer();
          shimmerLayout.setVisibility(View.GONE);
        }
        break;
      case "1":
      case "2":
        // With a connection, the shimmer runs until a banner load callback hides it. Without one
        // it is hidden at once, though the banner is still created and requested below.
        if (adManager.isNetworkConnected()){
          shimmerLayout.startShimmer();
          shimmerLayout.setVisibility(View.VISIBLE);
        }else {
          if (shimmerLayout!=null){
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
          }
        }

        // Create the banner ad view and attach it to its container.

        adContainer = findViewById(R.id.adView_dayact);
        // A new AdView is built on each onCreate and put into the container before loadBannerAd
        // runs, so the loaded ad appears in the layout slot.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(bannerAdView);

        // Sets the adaptive size and the request type for this mode, then starts the load.
        loadBannerAd(bannerConfig);

        // Each paid banner impression goes to AdsHelper twice, once logged with the ad unit ID and
        // once as tracked revenue.
        bannerAdView.setOnPaidEventListener((AdValue adValue) -> {
         adManager.logPaidImpression(adValue, "YOUR_BANNER_AD_UNIT_ID");
         adManager.trackAdRevenue(adValue);

        });


        break;

    }
    // Names may repeat, and each repeat is a separate row with its own size, unit and note.
    // Indices 0 to 2, for example, are three Afghanistan rows sized 40x45, 50x50 and 30x40 mm with
    // notes Passport, e-Passport and e-tazkira ID.
    countries= new String[]{
        "Afghanistan",
        "Afghanistan",
        "Afghanistan",
        "Albania",
        "Albania",

        "Algeria",
        "Algeria",

        "Angola",
        "Angola",

        "Argentina",
        "Argentina",
        "Argentina",

        "Armenia",
        "Armenia",

        "Australia",
        "Australia",


        "Austria",

        "Bahrain",
        "Bahamas",

        "Bangladesh",
        "Bangladesh",

        "Bangladesh",
        "Bangladesh",

        "Belarus",
        "Belarus",

        "Belgium",
        "Belgium",

        "Belgium",
        "Belize",

        "Benin",

        "Bolivia",
        "Botswana",

        "Brazil",
        "Brazil",

        "Brazil",
        "Brazil",

        "Brazil",
        "Bulgaria",

        "Bulgaria",
        "Burkina Faso",

        "Cambodia",
        "Cameroon",

        "Cameroon",

        "Cameroon",
        "Canada",

        "Canada",
        "Canada",

        "Canada",
        "Chad",

        "Chile",

        "Chile",
        "China",

        "China",
        "Colombia",

        "Colombia",
        "Comoros",

        "Congo",
        "Congo",

        "Costa Rica",
        "Croatia",

        "Croatia",
        "Cuba",

        "Cyprus",
        "Cyprus",

        "Cyprus",
        "Czech Republic",

        "Czech Republic",
        "Denmark",

        "Djibouti",
        "Djibouti",

        "Dominican Republic",
        "Egypt",

        "Egypt",
        "Estonia",

        "Estonia",
        "Estonia",

        "Ecuador",

        "Equatorial Guinea",
        "Ethiopia", "Ethiopia",

        "Fiji",
        "Finland",

        "Finland",
        "France",

        "Gabon",
        "Georgia",

        "Georgia",
        "Germany",

        "Ghana",
        "Greece",

        "Greece",
        "Greece",

        "Hong Kong",
        "Hong Kong",

        "Hungary",
        "Honduras",

        "India",
        "India",

        "India",
        "India",

        "India",
        "Indonesia",

        "Indonesia",
        "Indonesia",

        "Iran",
        "Iran",

        "Iraq",
        "Iraq",

        "Ireland",
        "Ireland",

        "Israel", "Israel",

        "Italy",
        "Ivory Coast",

        "Jamaica",
        "Japan",

        "Japan",
        "Japan",

        "Japan",
        "Japan",

        "Jordan",
        "Kazakhstan",

        "Kenya",
        "Korea",

        "Korea",
        "Korea",

        "Kuwait",
        "Kyrgyzstan",

        "Laos",
        "Lebanon",

        "Lesotho",
        "Liberia",

        "Libya",
        "Lithunia",

        "Macau",
        "Madagascar",

        "Madagascar",
        "Malaysia",

        "Malaysia",
        "Malaysia",

        "Maldives",
        "Mauritius",

        "Maxico",
        "Maxico",

        "Mongolia",
        "Mongolia",

        "Morocco",
        "Myanmar(Burma)",

        "Myanmar(Burma)",
        "Namibia",

        "Namibia",
        "Nepal",

        "Nepal",
        "Nepal",

        "Nepal",
        "Netherlands",

        "New Zealand",
        "New Zealand",

        "Nigeria",
        "Norway",

        "oman",
        "Pakistan",

        "Palestine",
        "Palestine",

        "Panama",
        "Papua New Guinea",

        "Peru",
        "Philippines",

        "Philippines",
        "Philippines",

        "Philippines",
        "Poland",

        "Poland",
        "Portugal",

        "Portugal",
        "Qatar",

        "Qatar",
        "Romania",

        "Romania",
        "Russia",

        "Russia",
        "Russia",

        "Samoa",
        "Saudi Arabia",

        "Saudi Arabia",
        "Saudi Arabia",

        "Sierra Leone",
        "Singapore",

        "Singapore",
        "Slovakia",

        "South Africa",
        "Spain",

        "Spain",
        "Spain",

        "Sri Lanka",
        "Sri Lanka",

        "Sri Lanka",
        "Sudan",

        "Swedan",
        "Switzerland",

        "Syria",
        "Taiwan",

        "Taiwan",
        "Taiwan",

        "Taiwan",
        "tanzania",

        "Thailand",
        "Thailand",

        "Trinidad and Tobago",
        "Trinidad and Tobago",

        "Tunisia",
        "Turkey",

        "Turkey",
        "Uganda",

        "Ukraine",
        "Ukraine",

        "Ukraine",
        "UAE(Dubai)",

        "UAE(Dubai)",
        "UAE(Dubai)",

        "UAE(Dubai)",
        "United Kingdom(UK)",

        "United Kingdom(UK)",
        "United States-USA",

        "Uruguay",
        "Uzbekistan",

        "Venezuela",
        "Vietnam",

        "Vietnam",
        "Vietnam",

        "Yemen",
        "Zambia",

        "Zambia",
        "Zimbabwe",
    };


    // Read by index alongside units: index 9, the first Argentina row, is 4 with unit cm, and
    // index 12, the first Armenia row, is 600 with unit px.
    widths= new int[]{
        40,50,30,
        40,40,
        35,35,
        30,35,
        4,38,40,
        600,35,
        477,35,
        35,4,
        2,35,45,
        25,35,40,
        35,35,
        35,35,
        2,35,2,
        3,35,413,
        2,3,5,
        35,35,
        35,4,40,
        40,4,5,
        5,1680,35,
        5,35,4,
        33,370,4,
        3,2,35,
        4,35,35,
        30,2,40,
        35,30,35,
        5,35,35,
        2,38,2,
        4,1300,40,
        35,2,35,
        35,30,35,
        36,500,35,
        35,35,4,
        35,35,4,
        35,36,4,
        1200,35,2,
        35,2,35,
        25,20,2,
        3,35,30,
        400,2,35,
        715,35,35,
        2,35,2,
        35,35,30,
        2,45,45,
        35,35,2,
        35,35,30,
        4,4,4,
        35,2,35,
        4,35,35,
        35,2,35,
        35,217,35,
        35,35,25,
        30,35,35,
        38,38,37,
        2,450,35,
        30,25,35,
        3,35,35,
        35,4,35,
        35,3,35,
        35,2,35,
        2,3,1,
        35,35,35,
        3,38,2,
        35,3,35,
        3,35,35,
        2,200,4,
        35,400,35,
        30,35,3,
        26,35,35,
        35,35,4,
        35,35,4,
        35,25,
        2,35,35,
        132,35,43,
        31,35,50,
        35,2,35,
        450,3,43,
        43,4,4,
        900,35,2,
        2,35,2,
        4,2,3,
        4,38,51,
        35

    };
    // Indexed the same as widths: index 9 is 4 and index 12 is 600, so those rows read 4 x 4 cm
    // and 600 x 600 px.
    heights= new int[]{
        45,50,40,
        50,50,
        45,45,
        40,45,
        4,38,40,
        600,45,
        636,45,
        45,6,
        2,45,55,
        30,45,50,
        45,45,
        45,45,
        2,45,2,
        4,45,531,
        2,4,7,
        45,45,
        45,6,50,
        40,4,7,
        7,1200,45,
        5,45,5,
        48,538,5,
        4,2,45,
        4,45,45,
        35,2,50,
        45,40,45,
        5,45,45,
        2,45,2,
        6,1600,50,
        45,2,45,
        45,40,45,
        47,653,45,
        45,45,5,
        45,45,6,
        45,36,5,
        1600,45,2,
        45,2,35,
        35,25,2,
        4,45,40,
        600,2,45,
        951,45,45,
        2,45,2,
        45,45,40,
        2,45,45,
        45,45,2,
        45,45,40,
        6,6,6,
        45,2,45,
        6,45,45,
        45,2,50,
        50,280,45,
        45,45,30,
        40,45,45,
        46,50,52,
        2,450,45,
        38,30,45,
        4,45,45,
        45,6,45,
        45,4,45,
        45,2,45,
        2,4,1,45,45,
        45,4,48,
        2,45,4,
        45,4,45,
        45,2,200,
        6,45,514,
        45,35,45,
        4,32,45,
        45,35,45,
        5,45,45,
        6,45,30,
        2,45,45,
        170,45,53,
        41,45,60,
        45,2,45,
        600,4,55,
        55,6,6,
        1200,45,2,
        2,45,2,
        6,2,4,
        6,51,64,
        45



    };
 // Unit for the width and height at the same index; the grouping in threes is only visual and does
 // not follow the country groups.
 units=new String[]{
     "mm","mm","mm",
     "mm","mm","mm",
     "mm","mm","mm",
     "cm","mm","mm",
     "px","mm","px",
     "mm","mm","cm",
     "in","mm","mm",
     "mm","mm","mm",
     "mm","mm","mm",
     "mm","in","mm",
     "in","cm","mm",
     "px","in","cm",
     "cm","mm","mm",
     "mm","cm","mm",
     "mm","cm","cm",
     "cm","px","mm",
     "cm","mm","cm",
     "mm","px","cm",
     "cm","in","mm",
     "cm","mm","mm",
     "mm","in","mm",
     "mm","mm","mm",
     "cm","mm","mm",
     "in","mm","in",
     "cm","px","mm",
     "mm","in","mm",
     "mm","mm","mm",
     "mm","px","mm",
     "mm","mm","cm",
     "mm","mm","cm",
     "mm","mm","cm",
     "px","mm","in",
     "mm","in","mm",
     "mm","mm","in",
     "cm","mm","mm",
     "px","in","mm",
     "px","mm","mm",
     "in","mm","in",
     "mm","mm","mm",
     "in","mm","mm",
     "mm","mm","in",
     "mm","mm","mm",
     "cm","mm","cm",
     "mm","in","mm",
     "cm","mm","mm",
     "mm","mm","mm",
     "mm","px","mm",
     "mm","mm","mm",
     "mm","mm","mm",
     "mm","mm","mm",
     "in","px","mm",
     "mm","mm","mm",
     "in","mm","mm",
     "mm","cm","mm",
     "mm","cm","mm",
     "mm","in","mm",
     "in","cm","in",
     "mm","mm","mm",
     "cm","mm","in",
     "mm","cm","mm",
     "cm","mm","mm",
     "in","px","cm",
     "mm","px","mm",
     "mm","mm","cm",
     "mm","mm","mm",
     "mm","mm","cm",
     "mm","mm","cm",
     "mm","cm","in",
     "mm","mm","px",
     "mm","mm","mm",
     "mm","mm","mm",
     "in","mm","px",
     "cm","mm","mm",
     "cm","cm","px",
     "mm","in","in",
     "mm","in","cm",
     "in","cm","cm",
     "mm","mm","mm"
 };
     // Label for the row at the same index; index 12, for example, is Online e-Visa for the 600 x
     // 600 px Armenia row.
     notes = new String[]{
         "Passport",
         "e-Passport",
         "e-tazkira ID",
         "Passport",
         "Liassez Passer",
         "Biometric Passport",
         "Visa,Id Card",
         "Work Visa",
         "Tourist e-Visa",
         "Passport",
         "Visa",
         "DNI Card",
         "Online e-Visa",
         "Visa",
         "Online License",
         "Offline Passport",

         "",
         "(40x60mm)",
         "",
         "Machine Readable Passport",
         "Passport (45*55)",
         "Passport",
         "e-Visa",
         "Passport",
         "Visa",
         "Visa",
         "ID,Passport",
         "General purposes",
         "",

         "Visa,Passport",
         "Passport",
         "",
         "Passport",
         "e-Visa",
         "Visa From the US",
         "ID Photo",
         " Common Passport",

         "Visa",
         "Passport,ID",
         "Passport",
         "(40x60mm)",

         "Passport(4x5cm)",
         "Passport(4x5cm)",
         "Visa",
         "Citizenship,PR",
         "Passport",
         "Online PR Form",
         "Visa,Temporary Residence",
         "Passport",
         "Passport",
         "Visa",
         "Printed Form",
         "Online Forms",
         "Citizenship",
         "Visa",
         "",
         "Democratic Republic",
         "Brazzaville",
         "Passport",
         "Visa,Passport",
         "Drivers License",
         "",

         "Passport",
         "Visa,Id (35x45mm)",
         "ID Card (3x4cm)",
         "Visa,Passport",
         "Passport",
         "Visa,Passport",
         "ID,Passport",
         "Visa",
         "Passport",
         "Visa",
         "ID,Passport",
         "Passport",
         "ID,Visa,Passport",
         "Long Stay Visa",

         "Visa,Passport",
         "Visa,Passport",
         "Online e-Visa",
         "Passport (3x4cm)",
         "",

         "Visa,Passport",
         "Online ID,Passport",
         "Visa,Passport",
         "Visa",
         "Visa,Passport",
         "Online e-Visa", "Visa,Passport",

         "Visa,Passport",
         "Passport",
         "Visa",
         "ID Card",
         "Visa,Passport",

         "Online Passport",
         "Visa,Passport",
         "Visa,Passport",
         "Passport",
         "Visa,OCI Passport",
         "FRRO,PCC,PIO",
         "Pan Card",
         "Stamp Size",

         "e-Visa,Visa,Passport",
         "e- Visa from India",
         "Visa(35x45mm)",
         "Passport",
         "Online e-Visa",
         "Visa",
         "ID,Passport",
         "Online Passport",

         "Visa,Passport",
         "ID,Passport",
         "Visa",
         "Passport,ID,Visa",
         "Visa,Passport",
         "Passport",
         "Passport",
         "Residence Permit",

         "Visa from the US",
         "Visa from India",
         "Visa from Philippines",
         "Visa,Passport",
         "Passport(413x531px)",
         "(50x50mm)",
         "Visa,Passport",
         "Domestic Residence",

         "Alien Residence",
         "",
         "Passport",
         "Visa,Passport",

         "",
         "Online e-Visa",
         "Visa,Passport",
         "(40x60mm)",

         "Visa,Passport",
         "",
         "Passport",
         "Visa",
         "Visa,Passport",

         "APEC Business Travel",
         "Education Malaysia Online",
         "",
         "Passport",
         "Passport",

         "Child Passport",
         "Visa",
         "Passport",
         "",
         "Online e-Visa",
         "Permanent Residence",
         "Passport,Visa",
         "Passport",

         "Online e-Visa",
         "Mechine Readable passport",
         "Passport Size",

         "ID,Auto Size",
         "Passport",

         "Online e- Visa,Passport",
         "Offline Visa,Passport",
         "",
         "",
         "",

         "",
         "ID,Passport",
         "Visa",

         "",
         "",
         "Passport",
         "Mechine Readable Passport",

         "Visa",
         "Employer Information",
         "ID Card",

         "Online ID,Passport",
         "ID,Visa,Passport",
         "Visa,Passport",

         "ID,Citizenship",
         "Passport",

         "Visa",
         "Passport",
         "ID,Visa",
         "Passport",
         "Id Cards",

         "Visa",
         "Visa,Passport",
         "Visa",

         "Online e-Visa",
         "ID,Passport",
         "Visa",
         "Online Visa",
         "Visa,Passport",

         "(30x40mm)",
         "Visa,Passport",
         "Passport",
         "DNI Card",
         "Visa",

         "Visa,Passport",
         "License,Citizenship",
         "ID Card",
         "(40x50mm)",
         "Visa,Passport",


         "Passport",
         "(40x60mm)",
         "Passport",
         "ID Card",
         "ID Card",

         "Passport",
         "Passport",
         "Online e-Visa", "Visa",

         "Passport",
         "Mechine Readable Passport",
         "",

         "Visa,Passport",
         "Passolig Card",
         "(51x51mm)",

         "Pasport,License",
         "Online e-Visa",
         "Visa",

         "Online e-Visa",
         "Visa",
         "Passport",

         "ID Card",
         "Online Passport",
         "Printing",
         "Passport",
         "Visa,Passport",

         "Visa,Passport",
         "Passport",
         "Online e-Visa",
         "Visa",
         "ID Card",
         "(40x60mm)",
         "(38x51mm)",
         "(51x64mm)",
         "Visa,Passport",

     };
      // Drawable resource IDs for each row's flag; the same ID repeats for every row of one
      // country, so the order must track countries entry by entry.
      flags=new int[]{
            R.drawable.afganistan,R.drawable.afganistan,R.drawable.afganistan,
          R.drawable.albania,R.drawable.albania,
          R.drawable.algeria,R.drawable.algeria,
          R.drawable.angola,R.drawable.angola,
          R.drawable.argentina,R.drawable.argentina,R.drawable.argentina,
          R.drawable.armenia,R.drawable.armenia,
          R.drawable.australia,R.drawable.australia,
          R.drawable.austria,R.drawable.bahrain,
          R.drawable.bahamas, R.drawable.bangladesh, R.drawable.bangladesh,
          R.drawable.bangladesh,R.drawable.bangladesh,
          R.drawable.belarus, R.drawable.belarus,
          R.drawable.belgium, R.drawable.belgium,
          R.drawable.belgium,R.drawable.belize,
          R.drawable.benin,
          R.drawable.bolivia,R.drawable.botswana,
          R.drawable.brazil,R.drawable.brazil,
          R.drawable.brazil,R.drawable.brazil,R.drawable.brazil,
          R.drawable.bulgaria, R.drawable.bulgaria,
          R.drawable.burkina_faso,R.drawable.cambodia,
          R.drawable.cameroon,R.drawable.cameroon,R.drawable.cameroon,R.drawable.canada,
          R.drawable.canada,R.drawable.canada,
          R.drawable.canada,R.drawable.chad,
          R.drawable.chile,R.drawable.chile,
          R.drawable.china,R.drawable.china,
          R.drawable.colombia,R.drawable.colombia,
          R.drawable.comoros,
          R.drawable.congo_democratic_republic,R.drawable.congo_brazzaville,
          R.drawable.costa_rica,R.drawable.croatia, R.drawable.croatia,
          R.drawable.cuba, R.drawable.cyprus, R.drawable.cyprus,
          R.drawable.cyprus, R.drawable.czech_republic,
          R.drawable.czech_republic, R.drawable.denmark,
          R.drawable.djibouti, R.drawable.djibouti,
          R.drawable.dominican_republic, R.drawable.egypt, R.drawable.egypt,
          R.drawable.estonia, R.drawable.estonia, R.drawable.estonia,
          R.drawable.ecuador, R.drawable.equatorial_guinea, R.drawable.ethiopia, R.drawable.ethiopia,
          R.drawable.fiji, R.drawable.finland, R.drawable.finland, R.drawable.france,
          R.drawable.gabon, R.drawable.georgia, R.drawable.georgia,
          R.drawable.germany, R.drawable.ghana, R.drawable.greece, R.drawable.greece, R.drawable.greece,
          R.drawable.hong_kong, R.drawable.hong_kong, R.drawable.hungary, R.drawable.honduras,
          R.drawable.india, R.drawable.india, R.drawable.india, R.drawable.india, R.drawable.india,
          R.drawable.indonesia, R.drawable.indonesia, R.drawable.indonesia, R.drawable.iran, R.drawable.iran,
          R.drawable.iraq, R.drawable.iraq, R.drawable.ireland, R.drawable.ireland, R.drawable.israel,
          R.drawable.israel, R.drawable.italy, R.drawable.ivory_coast, R.drawable.jamaica, R.drawable.japan,
          R.drawable.japan, R.drawable.japan, R.drawable.japan, R.drawable.japan, R.drawable.jordan,
          R.drawable.kazakhstan, R.drawable.kenya,
          R.drawable.korea, R.drawable.korea, R.drawable.korea,
          R.drawable.kuwait, R.drawable.kyrgyzstan, R.drawable.laos,
          R.drawable.lebanon, R.drawable.lesotho, R.drawable.liberia,
          R.drawable.libya, R.drawable.lithuania, R.drawable.macau,
          R.drawable.madagascar, R.drawable.madagascar, R.drawable.malaysia,
          R.drawable.malaysia, R.drawable.malaysia, R.drawable.maldives,
          R.drawable.mauritius, R.drawable.mexico, R.drawable.mexico,
          R.drawable.mongolia, R.drawable.mongolia, R.drawable.morocco,
          R.drawable.myanmar_burma, R.drawable.myanmar_burma,
          R.drawable.namibia, R.drawable.namibia, R.drawable.nepal,
          R.drawable.nepal, R.drawable.nepal, R.drawable.nepal,
          R.drawable.netherlands, R.drawable.new_zealand, R.drawable.new_zealand,
          R.drawable.nigeria, R.drawable.norway,
          R.drawable.oman, R.drawable.pakistan, R.drawable.palestine,
          R.drawable.palestine, R.drawable.panama, R.drawable.papua_new_guinea,
          R.drawable.peru, R.drawable.philippines, R.drawable.philippines,
          R.drawable.philippines, R.drawable.philippines, R.drawable.poland,
          R.drawable.poland, R.drawable.portugal, R.drawable.portugal,
          R.drawable.qatar, R.drawable.qatar, R.drawable.romania,
          R.drawable.romania, R.drawable.russia, R.drawable.russia,
          R.drawable.russia, R.drawable.samoa, R.drawable.saudi_arabia,
          R.drawable.saudi_arabia, R.drawable.saudi_arabia,
          R.drawable.sierra_leone, R.drawable.singapore, R.drawable.singapore,
          R.drawable.slovakia, R.drawable.south_africa, R.drawable.spain,
          R.drawable.spain, R.drawable.spain, R.drawable.sri_lanka,
          R.drawable.sri_lanka, R.drawable.sri_lanka, R.drawable.sudan,
          R.drawable.sweden, R.drawable.switzerland, R.drawable.syria,
          R.drawable.taiwan, R.drawable.taiwan, R.drawable.taiwan,
          R.drawable.taiwan, R.drawable.tanzania, R.drawable.thailand,
          R.drawable.thailand, R.drawable.trinidad_and_tobago,
          R.drawable.trinidad_and_tobago, R.drawable.tunisia, R.drawable.turkey,
          R.drawable.turkey, R.drawable.uganda, R.drawable.ukraine,
          R.drawable.ukraine, R.drawable.ukraine, R.drawable.uae_dubai,
          R.drawable.uae_dubai, R.drawable.uae_dubai, R.drawable.uae_dubai,
          R.drawable.united_kingdom, R.drawable.united_kingdom,
          R.drawable.united_states_usa, R.drawable.uruguay,
          R.drawable.uzbekistan, R.drawable.venezuela, R.drawable.vietnam,
          R.drawable.vietnam, R.drawable.vietnam, R.drawable.yemen,
          R.drawable.zambia, R.drawable.zambia, R.drawable.zimbabwe,

      };

    // Interstitial loading is enabled only when inter_list equals "1" ignoring case, with "1" as
    // the default. onBackPressed re-reads the same key, so a later change there affects only
    // whether a loaded ad is shown.
    String interstitialConfig = sPref.getString("inter_list", "1");
    if (interstitialConfig.equalsIgnoreCase("1")){
      loadInterstitialAd();
    }
    // Builds one CountryItem per entry of countries and reads the other five arrays at the same
    // index; the loop bound comes from countries alone.
    for (int i=0;i<countries.length;i++) {

      CountryItem item=new CountryItem(countries[i],widths[i],heights[i],units[i],notes[i],flags[i]);
      items.add(item);
    }
    recyclerView=findViewById(R.id.recyclerView);
    // Declares that the RecyclerView's own size does not depend on its contents, so filtering the
    // adapter does not force the view to measure itself again.
    recyclerView.setHasFixedSize(true);
    layoutManager=new LinearLayoutManager(this);
    // The adapter is given the full items list, and narrowing it to matches is left to
    // CountryAdapter.filter.
    adapter=new CountryAdapter(this,items);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);


    EditText editText=findViewById(R.id.edittext);
    // Only afterTextChanged does any work; the other two callbacks are empty.
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
          // Reads the whole current text and lowercases it with the device's default locale. Every
          // edit, including clearing the field to the empty string, triggers a new filter pass
          // with the full query.
          String text=editText.getText().toString().toLowerCase(Locale.getDefault());
          adapter.filter(text);
      }
    });
  }

  /**
   * Converts the screen width from pixels to density-independent pixels and asks the ads SDK for
   * the anchored adaptive banner size at that width in the current orientation.
   */
  public final AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // The cast truncates, so a 1080-pixel screen at density 3.0 gives 360, and 1080 at density
    // 2.75 gives 392.72, stored as 392.
    int adWidth = (int) (widthPixels / density);

    // Get the adaptive ad size for the current orientation.
    return (AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));

  }

  /**
   * Builds the request for the given mode and loads it into bannerAdView. bannerAdView and
   * adContainer must already exist, which onCreate ensures by calling this only from its "1" and
   * "2" branch.
   */
  public final void loadBannerAd(String bannerConfig) {

    // Stays null if bannerConfig is neither "1" nor "2".
    AdRequest adRequest = null;
    switch (bannerConfig){
      case "1":
        adRequest = new AdRequest.Builder().build();
        break;
      case "2":
        // In collapsible mode with a connection, the container gets a fixed height of 170;
        // LayoutParams heights are in pixels, and requestLayout applies the change.
        if (adManager.isNetworkConnected()){
          ViewGroup.LayoutParams params = adContainer.getLayoutParams();
          params.height = 170;
          adContainer.requestLayout();
        }
        // Request a collapsible banner anchored at the bottom.
        Bundle extras = new Bundle();
        // Network extras handed to the AdMob adapter ask for a collapsible banner anchored at the
        // bottom edge.
        extras.putString("collapsible", "bottom");
        adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();
        break;


    }
    // The ad size must be set on the AdView before loadAd is called.
    AdSize adSize = getAdSize();
    bannerAdView.setAdSize(adSize);
    bannerAdView.loadAd(adRequest);
    // Both outcomes, loaded or failed, stop the placeholder animation and remove it from the
    // layout, so the banner slot is never left shimmering.
    bannerAdView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        if (shimmerLayout!=null){
          shimmerLayout.stopShimmer();
          shimmerLayout.setVisibility(View.GONE);
        }
        super.onAdFailedToLoad(loadAdError);
      }

      @Override
      public void onAdLoaded() {
        if (shimmerLayout!=null){
          shimmerLayout.stopShimmer();
          shimmerLayout.setVisibility(View.GONE);
        }
        super.onAdLoaded();
      }
    });
  }

  /**
   * Requests an interstitial asynchronously with the application context. The result arrives only
   * through the callback, so interstitialAd keeps its previous value until then.
   */
  public final void loadInterstitialAd(){
    AdRequest adRequest = new AdRequest.Builder().build();

    InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The interstitialAd reference will be null until
            // an ad is loaded.
            super.onAdLoaded(interstitialAd);
            // Stores the ad where onBackPressed can find it.
            MainListActivity.this.interstitialAd = interstitialAd;



            // Paid interstitial impressions go to AdsHelper the same way as the banner's, with the
            // interstitial ad unit ID.
            interstitialAd.setOnPaidEventListener((AdValue adValue) -> {
              adManager.logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
              adManager.trackAdRevenue(adValue);

            });

            // Keeps the shared adShowAllowed flag in step with this ad's life on screen, and
            // clears the field once the ad is used up so the same instance is not shown twice.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                MainListActivity.this.interstitialAd = null;
                // adShowAllowed is set back to true whenever the ad does not stay on screen. It is
                // false only while showing or after a failed load.
                PassportMakerApplication.adShowAllowed=true;
              }

              @Override
              public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                PassportMakerApplication.adShowAllowed=false;
              }

              @Override
              public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                MainListActivity.this.interstitialAd = null;
                PassportMakerApplication.adShowAllowed=true;
                Log.d("TAG", "The ad was dismissed.");
              }
            });
          }

          @Override

          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error

            super.onAdFailedToLoad(loadAdError);
            // Logs the SDK's error message; nothing retries the load, so the back press then has
            // no ad to show.
            Log.e("TAG", loadAdError.getMessage());
            MainListActivity.this.interstitialAd = null;
            // After a failed load, adShowAllowed stays false until a later ad is dismissed or fails to
            // show.
            PassportMakerApplication.adShowAllowed = false;


          }
        });
  }

  /**
   * Shows a loaded interstitial when inter_list is "1", then hands the back press to the
   * superclass in every case. show returns without waiting for the ad to close, so the default
   * back handling runs right after the ad is launched.
   */
  @Override
  public void onBackPressed() {
    String interstitialConfig = sPref.getString("inter_list", "1");
    if (interstitialConfig.equalsIgnoreCase("1")){
      // The null check covers both an ad that has not loaded yet and one already dismissed, failed
      // to show or failed to load, since those callbacks clear the field.
      if (interstitialAd != null) {
        interstitialAd.show(this);
      }
    }

    super.onBackPressed();
  }
}
