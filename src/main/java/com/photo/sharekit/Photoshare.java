/*
 * Shows the image Uri the activity was started with, shares it when the button is pressed, and
 * loads a native ad when an ad unit id is given. The Uri is kept in a field so the share handler
 * can reuse it. The ad manager is kept so onDestroy can release it.
 */
package com.photo.sharekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.gardanix.passportphotomaker.R;

import app.ads.NativeAdManager;

/**
 * Share screen opened by SaveShareActivity: shows the saved photo of its data Uri and shares it
 * with ACTION_SEND through a chooser. The "NativeAdId" extra names the native ad unit shown below.
 */
public class Photoshare extends AppCompatActivity {

    public Uri imageUri;
    public NativeAdManager nativeAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshare);

        // With no data Uri the image stays empty and the share button does nothing.
        imageUri = getIntent().getData();
        ImageView sharedImage = findViewById(R.id.sharedImage);
        if (imageUri != null) {
            sharedImage.setImageURI(imageUri);
        }

        Button shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        String adUnitId = getIntent().getStringExtra("NativeAdId");
        // With no ad unit id no manager is created, which is why onDestroy checks for null.
        if (adUnitId != null) {
            LinearLayout adContainer = findViewById(R.id.nativeAdContainer);
            nativeAdManager = new NativeAdManager(this, adContainer, adUnitId);
            nativeAdManager.loadRefreshAd();
        }
    }

    public void shareImage() {
        if (imageUri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content Uri, which it could not open otherwise.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user for a target app each time, titled with the share_photo
        // string.
        startActivity(Intent.createChooser(send, getString(R.string.share_photo)));
    }

    @Override
    public void onDestroy() {
        if (nativeAdManager != null) {
            nativeAdManager.destroyCurrentAd();
        }
        super.onDestroy();
    }
}
