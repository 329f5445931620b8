/*
 * Shows an image passed as the intent's data Uri. From there the user can hand it to
 * EraserActivity1 or render the sticker container to storage and open SaveShareActivity. The width
 * and height extras go forward to both screens. Pressing back deletes the incoming image, using
 * the content resolver on Android Q and later and a plain file delete before that. SaveImageTask
 * passes its result to the UI thread through the savedPath and savedUri fields.
 */
package com.gardanix.passportphotomaker.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.config.AppPaths;
import com.gardanix.passportphotomaker.EraserActivity1;
import com.gardanix.passportphotomaker.R;
import imaging.BitmapSaver;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {


    public RelativeLayout stickerContainer;
    public Button saveButton;
    public ImageView resultImage;
    public Button backgroundChangeButton;
    public int imageWidth;
    public int imageHeight;
    public Uri imageUri;
    public Uri savedUri;
    public ArrayList<Uri> uris = null;
    public Context context;
    public int sdkVersion;
    public String imagePath;
    /**
     * This is the folder name given to BitmapSaver.saveToFile on devices older than Q.
     */
    public final String tempFolder = "imagetemp";

    public Bitmap bitmap = null;

    public String savedPath = null;


    /**
     * The launcher is registered while the activity is being constructed, since registration has
     * to happen before the activity starts. A RESULT_OK from the launched sender shows a "deleted"
     * toast.
     */
    public final ActivityResultLauncher<IntentSenderRequest> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                handleDeleteResult(result);
            });

    private void handleDeleteResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * This returns true whenever the delete call returns, even if no row was removed. Anything
     * thrown is caught and gives false, so a back press never crashes here.
     */
    public boolean deleteUri(Uri uri) {
        try {
            getContentResolver().delete(uri, null, null);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // On Q and later the Uri goes to the content resolver, null or not. Before Q the Uri's
        // path is treated as a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteUri(imageUri);
        } else if (imageUri != null) {
            File file = new File(imageUri.getPath());
            if (file.exists()) {
                if (file.delete()) {
                    System.out.println("file Deleted :" + imageUri.getPath());
                } else {
                    System.out.println("file not Deleted :" + imageUri.getPath());
                }
            }
        }
        // The deletion runs before super, which then closes the activity.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        context = this;

        this.stickerContainer = findViewById(R.id.stickerContainer1);
        this.resultImage = findViewById(R.id.result_image);
        this.saveButton = findViewById(R.id.save1);

        this.backgroundChangeButton = findViewById(R.id.background_change);

        this.uris = new ArrayList<>();
        this.sdkVersion = Build.VERSION.SDK_INT;

        try {
            Intent intent = getIntent();
            imageUri = intent.getData();
            // If the extras are absent, the size defaults to 472 by 531.
            imageWidth = intent.getIntExtra("width", 472);
            imageHeight = intent.getIntExtra("height", 531);


        } catch (Exception e) {

        }
        // With no data Uri nothing is loaded, and the activity stays open with an empty image
        // view.
        if (imageUri != null) {
            imagePath = imageUri.getPath();
            if (imagePath != null) {
                // Q and later reads through the content resolver. Older versions decode the path
                // directly, so they expect a file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
            }


            if (bitmap != null) {
                Log.e("TAG", " preview input  width:" + bitmap.getWidth() + "   Height:" + bitmap.getHeight());
                resultImage.setImageBitmap(bitmap);
            } else {
                // A failed load, such as a missing file, closes the preview at once.
                finish();
            }

        }
        this.backgroundChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent bgChangeIntent = new Intent(PreviewActivity.this, EraserActivity1.class);
                bgChangeIntent.putExtra("imagePath", imagePath);
                bgChangeIntent.putExtra("width", getWidth(PreviewActivity.this));
                bgChangeIntent.putExtra("height", getHeight(PreviewActivity.this));
                bgChangeIntent.setData(imageUri);
                startActivity(bgChangeIntent);
                // Finishing here takes the preview off the back stack, so back from the eraser
                // does not return to it.
                finish();
            }
        });






        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap starts a new task. The dialog it shows blocks further taps until the
                // task finishes.
                new SaveImageTask().execute();
            }
        });

    }
    public static int getWidth(PreviewActivity activity) {
        return activity.imageWidth;
    }

    public static int getHeight(PreviewActivity activity) {
        return activity.imageHeight;
    }
    public static Context getContext(PreviewActivity activity) {
        return activity.context;
    }

    public static String getSavedPath(PreviewActivity activity) {
        return activity.savedPath;
    }

    /**
     * This stores the path and returns the same value.
     */
    public static String setSavedPath(PreviewActivity activity, String path) {
        activity.savedPath = path;
        return path;
    }

    /**
     * onPreExecute shows a modal dialog on the UI thread. doInBackground captures and saves the
     * container, and onPostExecute dismisses the dialog and opens the share screen if a path was
     * recorded.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(PreviewActivity.this);
            this.progressDialog.setMessage("Please wait, loading image..");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Clearing the field starts each run from null, so a stale path from an earlier save
            // cannot be reused.
            setSavedPath(PreviewActivity.this, null);
            try {
                stickerContainer.setDrawingCacheEnabled(true);
                // The drawing cache holds the container as it is rendered, the result image and
                // anything added on top.
                Bitmap cache = stickerContainer.getDrawingCache();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The millisecond suffix keeps successive saves from sharing a file name.
                    String fileName = "imagepreview" + System.currentTimeMillis();
                    savedUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName, cache, fileName, getContext(PreviewActivity.this));
                    // On Q and later, savedPath holds the Uri's string form rather than a file
                    // path. onPostExecute parses it back.
                    setSavedPath(PreviewActivity.this, String.valueOf(savedUri));
                    stickerContainer.destroyDrawingCache();
                } else {
                    // If saveToFile returns null, savedPath stays null and new File(null) throws
                    // into the catch below.
                    setSavedPath(PreviewActivity.this, BitmapSaver.saveToFile(tempFolder, 100, cache, PreviewActivity.this));
                    stickerContainer.destroyDrawingCache();
                    File file = new File(getSavedPath(PreviewActivity.this));
                    if (file.exists()) {
                        savedUri = Uri.fromFile(file);
                    }
                }
            } catch (Exception e) {
                // On failure savedPath stays null, so nothing is opened, not even an earlier save.
                e.printStackTrace();
            }


            // Asks the runtime to reclaim memory after the large cache bitmap has been released.
            System.gc();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The dialog is dismissed first, so it closes whether or not the save succeeded.
            this.progressDialog.dismiss();
            if (getSavedPath(PreviewActivity.this) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the stored string is parsed straight back into a Uri with no
                    // existence check. The extra key is "imagepath", not the "imagePath" used for
                    // EraserActivity1.
                    savedUri = Uri.parse(getSavedPath(PreviewActivity.this));
                    Intent intent = new Intent(PreviewActivity.this, SaveShareActivity.class);
                    intent.putExtra("imagepath", savedPath);
                    intent.putExtra("width", getWidth(PreviewActivity.this));
                    intent.putExtra("height", getHeight(PreviewActivity.this));
                    intent.setData(savedUri);
                    startActivity(intent);
                } else {
                    File file = new File(getSavedPath(PreviewActivity.this));
                    // Before Q, the share screen opens only if the saved file exists, with a
                    // slide-in animation.
                    if (file.exists()) {
                        savedUri = Uri.fromFile(file);
                        Intent intent = new Intent(PreviewActivity.this, SaveShareActivity.class);
                        intent.putExtra("imagepath", savedPath);
                        intent.putExtra("width", getWidth(PreviewActivity.this));
                        intent.putExtra("height", getHeight(PreviewActivity.this));
                        intent.setData(savedUri);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
            super.onPostExecute(result);

        }
    }
}
