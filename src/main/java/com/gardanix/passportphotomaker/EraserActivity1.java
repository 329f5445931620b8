/*
 * Runs an image editor that removes parts of a photo and saves the result over a chosen solid
 * color. LoadImageTask loads a CropLoader result into originalBitmap and the decoded input into
 * inputBitmap, and the user picks one; showPreviewBitmap copies the pick into editedBitmap and
 * seeds the undo stack. Erase and repair strokes from onTouch go through the shared canvas into
 * editedBitmap or overlayBitmap, magic mode flood-fills in MagicTool, and each finger lift queues
 * HistorySnapshotTask for pushHistory. Done runs SaveResultTask, whose dialog starts
 * SaveDrawingTask and then PreviewActivity; editMode, lastEditMode and zoomMode decide which
 * bitmaps are live.
 */
package com.gardanix.passportphotomaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ads.AdsHelper;
import app.config.AppPaths;
import app.config.FileRemover;
import app.image.BitmapResult;
import app.image.CropLoader;

import com.eraser.android.ImageViewTouch;
import com.eraser.android.ImageViewTouchAndDraw;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.gardanix.passportphotomaker.activities.PreviewActivity;
import com.gardanix.passportphotomaker.utils.PassportMakerApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import imaging.BitmapSaver;
import imaging.FloodFill;
import processing.ProcessorFactory;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own touch, seek bar and click listener; each callback tells its sources
 * apart by the view it receives or by that view's id.
 */
public class EraserActivity1 extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    public TextView autoNewButton,manualNewButton,resetNewButton;
    public ImageView autoImageView, originalImageView,doneNewButton;
    /**
     * The CropLoader candidate. Tapping the original checkbox replaces it with a copy of
     * inputBitmap, and reset replaces it with previewBitmap. The repair overlay and the faint
     * guide layers are built from it.
     */
    public Bitmap originalBitmap;
    public RelativeLayout autoManualLayout;
    /**
     * Holds the preference "inter_bg_change_done", default "1". When it equals "1", an
     * interstitial is loaded in onCreate and shown after the final save.
     */
    public String interBgChangeFlag;
    public ImageView originalCheckBox,autoCheckBox;
    /**
     * Both views come from the background dialog's layout and stay null until
     * SaveResultTask.onPostExecute has looked them up.
     */
    public ImageView backFrameView;
    public RelativeLayout stickerContainer;
    /**
     * Base file name for the pre-Q save paths in saveCroppedPng and BitmapSaver.saveToFile.
     */
    public final String tempFileName = "imagetemp";
    public Dialog backgroundDialog;
    public ImageView confirmImageView;
    public AdsHelper eventLogger;
    public SharedPreferences preferences;
    public ArrayList<Uri> uriList = null;
    /**
     * Backdrop color for the final image; bgchange and the color picker replace it.
     */
    public int backgroundColor = Color.YELLOW;
    public DisplayMetrics displayMetrics;
    public int screenHeight, screenWidth;
    public Context context;
    /**
     * Set by showPreviewBitmap from the chosen bitmap. Every working bitmap here (edited, overlay,
     * snapshots, composites, guides) is created at imageWidth by imageHeight, so the layers line
     * up pixel for pixel when drawn at (0, 0).
     */
    public int imageWidth;
    public int imageHeight;
    public ImageView originalView;
    /**
     * Target size from the "width" and "height" extras, 472 and 531 when absent; it is only
     * forwarded to PreviewActivity.
     */
    public int requestedWidth;
    public int requestedHeight;
    /**
     * The input image as decoded by decodeImageBitmap. It is the "original" candidate, and its
     * size sets the backdrop size.
     */
    public Bitmap inputBitmap;
    public Uri inputUri = null;
    /**
     * Where the last save went. SaveDrawingTask hands it to PreviewActivity, and onBackPressed
     * deletes it on Q and later.
     */
    public Uri savedUri = null;
    public Bitmap resultBitmap;
    public LinearLayout containerLayout;
    public FrameLayout adPlaceholder;
    public Uri pendingUri = null;
    public String tempPath = null;
    /**
     * A freshly created bitmap with the preview's size and config, so all its pixels are
     * transparent; comparing the preview with it through sameAs tells whether the preview holds
     * any image at all.
     */
    public Bitmap blankCheckBitmap;
    /**
     * The candidate shown in the chooser: inputBitmap after loading, originalBitmap after the auto
     * button, and inputBitmap again after reset_new. Reset in the editor restores from it.
     */
    public Bitmap previewBitmap;
    /**
     * Null until an ad loads, and set back to null once that ad is dismissed or fails to show, so
     * each loaded ad is shown at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Fills a new width by height ARGB_8888 bitmap with one color; it becomes the backdrop image
     * in backFrameView behind the cut-out.
     */
    public final Bitmap createSolidBitmap(int backgroundColor, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawColor(backgroundColor);
        return bitmap;
    }

    /**
     * The tapped view's tag, minus 4, indexes colorStrings, so tags 4 to 9 choose the six colors;
     * for example, tag "7" gives index 3 and "#0099ff". The tag must parse as an integer. An index
     * outside 0 to 5 throws inside the try and leaves backgroundColor unchanged.
     */
    public void bgchange(View view) {
        String[] colorStrings = {"#ffffff", "#f0f0f0", "#fffdd0", "#0099ff", "#4169e1", "#ff0000"};
        int tagValue = Integer.parseInt(view.getTag().toString()) - 4; // Adjusting index for array

        try {
            backgroundColor = Color.parseColor(colorStrings[tagValue]);

            try {
                // The backdrop takes inputBitmap's pixel size. If inputBitmap is null the call
                // throws, the inner catch shows the toast, and the newly parsed color stays
                // stored.
                Bitmap btmap = createSolidBitmap(backgroundColor, inputBitmap.getWidth(),inputBitmap.getHeight());

                if (btmap != null){
                    backFrameView.setImageBitmap(btmap);

                    // Sizes the container to the result view's current size, so the backdrop and
                    // the cut-out cover the same area.
                    stickerContainer.getLayoutParams().height = originalView.getHeight();
                    stickerContainer.getLayoutParams().width = originalView.getWidth();

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Image not Supported", Toast.LENGTH_SHORT).show();
            }

        } catch (OutOfMemoryError outOfMemoryError) {
            // Out of memory only requests a collection; backgroundColor may already hold the new
            // color at that point.
            System.gc();
        } catch (Exception e2) {
        }
    }
    public Bitmap editedBitmap;
    public int deviceApiLevel;
    public int sdkVersion;
    public ImageViewTouch backImageView;
    public SeekBar cursorSeekBar;
    public Bitmap magicBitmap = null;
    public RelativeLayout eraserLayout;

    public boolean busy = false;
    public Stack<Bitmap> undoHistory = new Stack<>();
    public int historyIndex = -1;
    public Paint eraserPaint;
    public int brushSize = 40;
    public int cursorOffset = 150;
    public ImageViewTouch frontImageView;
    public RelativeLayout magicToolLayout;
    public MagicTool magicTool;
    public Canvas canvas;
    public LinearLayout seekBarsLayout;
    public int lastEditMode = 1;
    public boolean zoomMode = false;
    public Bitmap overlayBitmap;
    public TextView repairButton, eraseButton, zoomButton, magicButton, resetButton, adjustButton, undoButton, doneButton;
    public ImageViewTouch transImageView;
    public RelativeLayout brushLayout;
    public LinearLayout thresholdLayout;
    public SeekBar thresholdSeekBar;
    public SeekBar brushSeekBar;
    public final float touchSlop = 2.0f;
    public ImageView fingerPointView;
    public ImageView cursorPointView;
    public int threshold = 20;
    public int editMode = 1;
    public float touchX;
    public float touchY;
    public Path path;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Writes bmp as a PNG into CropPics under the app cache directory on Q and later, or under
     * external storage before Q, replacing any file of the same name. The path is returned even
     * when writing failed, so callers check that the file exists. PNG is lossless, so quality does
     * not change the output. Example: imgName "imagetemp" gives ".../PassPort
     * Maker/CropPics/imagetemp.png".
     */
    public String saveCroppedPng(String imgName, int quality, Bitmap bmp) {
        String folderPath;
        FileOutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderPath = context.getCacheDir() + "/PassPort Maker/CropPics/";
        } else {
            folderPath = Environment.getExternalStorageDirectory().toString() + "/PassPort Maker/CropPics/";
        }

        String filePath = folderPath + imgName + ".png";

        File folder = new File(folderPath);
        // mkdirs creates any missing parent folders and does nothing when they already exist.
        folder.mkdirs();
        try {

            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);

            // A null bmp throws here; the exception is swallowed, and the stream is still flushed
            // and closed below.
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } catch (NullPointerException n) {

            }
            bos.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }
    /**
     * Draws the bitmap at (0, 0) on a transparent imageWidth by imageHeight bitmap with the given
     * paint alpha, 0 to 255. Alpha 40 gives about 16 percent opacity (40 / 255) and alpha 50 about
     * 20 percent; the result is the faint guide shown in transImageView during repair.
     */
    public final Bitmap createAlphaCopy(Bitmap bitmap, int alpha) {
        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return newBitmap;
    }

    /**
     * Initializes the ProcessorFactory singleton off the main thread. The result is only logged,
     * and nothing here waits for it.
     */
    public class ModelInitTask extends AsyncTask<Void, Void, Boolean> {
        public ModelInitTask() {
        }


        @Override
        public Boolean doInBackground(Void... param) {
            Context context = getApplicationContext();
            boolean init = ProcessorFactory.getInstance().initialize(context);
            Log.e("initialize Mdl: %s", "" + init);
            return init;
        }

    }

    /**
     * A view that shows magicBitmap unscaled and flood-fills from the touched pixel. It reads and
     * writes the activity's magicBitmap field, so constructing it or calling setimage changes the
     * bitmap that every other method sees through getimage.
     */
    public class MagicTool extends View
    {
        /**
         * The canvas from the latest onDraw call.
         */
        public Canvas canvas1;
        public Paint paint;
        public ProgressDialog pd;
        public Path path;
        /**
         * One Point is reused for every tap; FillTask keeps a reference to this same instance
         * rather than a copy.
         */
        public final Point seedPoint = new Point();

        public MagicTool(Context context, Bitmap bitmap) {
            super(context);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            // The bitmap is stored, not copied, so the caller's editedBitmap, this view's bitmap
            // and the bitmap FloodFill receives are one object.
            magicBitmap = bitmap;
            this.pd = new ProgressDialog(context);

            // Drawing style
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeJoin(Paint.Join.ROUND);
            this.paint.setStrokeWidth(5.0f);
            this.path = new Path();

        }

        /**
         * Clears the stroke path; it is called after each fill and when the threshold slider is
         * released.
         */
        public void clearPath() {
            this.path.reset();
        }

        public int getCurrentPaintColor() {
            return this.paint.getColor();
        }

        /**
         * Returns the bitmap this view draws. The mode switches take it back as editedBitmap when
         * leaving magic mode.
         */
        public Bitmap getimage() {
            return magicBitmap;
        }

        /**
         * Drawing at (0, 0) without scaling makes view coordinates equal bitmap pixel coordinates,
         * which onTouchEvent relies on when it picks the seed pixel.
         */
        @Override
        public void onDraw(Canvas canvas1) {
            this.canvas1 = canvas1;
            canvas1.drawBitmap(magicBitmap, 0.0f, 0.0f, null);
        }

        /**
         * The measured size always equals the bitmap size, whatever the parent offers.
         */
        @Override
        public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
            super.onMeasure(wMeasureSpec, hMeasureSpec);
            setMeasuredDimension(magicBitmap.getWidth(), magicBitmap.getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float currentX = event.getX();
            float currentY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Truncates the touch to whole pixels; a tap at (120.7, 45.2) seeds the fill
                    // at (120, 45). getPixel throws IllegalArgumentException for a point outside
                    // the bitmap.
                    this.seedPoint.x = (int) currentX;
                    this.seedPoint.y = (int) currentY;
                    int x = this.seedPoint.x;
                    int y = this.seedPoint.y;

                    // The target color is the pixel under the finger, read before the fill starts;
                    // mode 0 is passed through to FloodFill unchanged.
                    FillTask task = new FillTask(magicBitmap, this.seedPoint,
                            magicBitmap.getPixel(x, y), 0);
                    task.execute();
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    // Both tasks are started with execute, which runs AsyncTasks one after another
                    // on the shared serial executor. This snapshot is therefore taken after the
                    // fill queued at ACTION_DOWN has finished its background work.
                    new HistorySnapshotTask().execute();

                    break;
            }
            return true;
        }

        /**
         * Runs FloodFill on the bitmap in the background, using the slider's tolerance, and keeps
         * a progress dialog up until it finishes.
         */
        public class FillTask extends AsyncTask<Void, Integer, Void>
        {
            public int color;
            public Bitmap bitmap;

            public int mode;

            public Point seedPoint;

            public FillTask(Bitmap bitmap, Point seedPoint, int color, int mode) {
                this.bitmap = bitmap;
                this.seedPoint = seedPoint;
                this.mode = mode;
                this.color = color;
                pd.show();
            }

            @Override
            public void onPreExecute() {
                pd.show();
            }

            @Override
            public Void doInBackground(Void... voids) {
                FloodFill floodFill = new FloodFill(this.bitmap, this.color, this.mode);
                // threshold is read when the task runs, so the latest slider value (progress plus
                // 5) applies.
                floodFill.setTolerance(threshold);
                floodFill.floodFill(this.seedPoint.x, this.seedPoint.y);
                return null;
            }

            @Override
            public void onProgressUpdate(Integer... params) {
            }

            /**
             * Back on the main thread, the dialog is closed and the view is redrawn to show the
             * filled bitmap.
             */
            @Override
            public void onPostExecute(Void result) {
                pd.dismiss();

                clearPath();
                invalidate();
                return;
            }
        }

        /**
         * Resets the paint, progress dialog, path and shared bitmap exactly as the constructor
         * does, so an existing view can be reused with another bitmap.
         */
        public void setbitmapinview(Context context, Bitmap bitmap) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            magicBitmap = bitmap;
            this.pd = new ProgressDialog(context);

            // Drawing style
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeJoin(Paint.Join.ROUND);
            this.paint.setStrokeWidth(5.0f);
            this.path = new Path();

        }

        /**
         * Swaps the shared bitmap without redrawing; undoLastEdit calls invalidate afterwards.
         */
        public void setimage(Bitmap bitmap) {
            magicBitmap = bitmap;
        }
    }

    /**
     * Starts the task and returns at once; ModelInitTask's result is not read anywhere here.
     */
    public final void startModelInit() {
        new ModelInitTask().execute();
    }

    /**
     * Loads both candidates once: the CropLoader result into originalBitmap, and the decoded input
     * into inputBitmap, which also becomes previewBitmap. The inputUri check keeps a second run
     * from reloading. doInBackground always returns null.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Boolean>
    {
        public ProgressDialog progressDialog;
        @Override
        public Boolean doInBackground(Void... params) {

            try {
                if (EraserActivity1.this.inputUri == null) {
                    Intent intent = EraserActivity1.this.getIntent();
                    // Reads the target size; these defaults apply when the caller sent no size.
                    requestedWidth = intent.getIntExtra("width", 472);
                    requestedHeight = intent.getIntExtra("height", 531);
                    String selectedPath = intent.getStringExtra("imagePath");
                    EraserActivity1.this.inputUri = intent.getData();
                    // A null result from CropLoader leaves originalBitmap null, so the auto view
                    // shows nothing.
                    BitmapResult loadResult = new CropLoader(EraserActivity1.this.getApplicationContext(),selectedPath, EraserActivity1.this.inputUri, EraserActivity1.this.displayMetrics).loadInBackground();
                    EraserActivity1.this.originalBitmap = loadResult != null ? loadResult.bitmap : null;

                    // The URI's path feeds the pre-Q file decode; on Q and later decodeImageBitmap
                    // opens inputUri itself and ignores the path. If the intent carried no data,
                    // getPath throws and the catch below takes over.
                    String filePath = EraserActivity1.this.inputUri.getPath();
                    if (filePath != null) {
                        EraserActivity1.this.inputBitmap = EraserActivity1.this.decodeImageBitmap(filePath, EraserActivity1.this.inputUri);
                    }

                    if (EraserActivity1.this.inputBitmap != null) {
                        EraserActivity1.this.previewBitmap = EraserActivity1.this.inputBitmap;

                    } else {
                        // This runs on the loader's thread, so the toast and finish go to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "please try again", Toast.LENGTH_SHORT).show();
                                EraserActivity1.this.finish();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Failures are only logged. onPostExecute still runs and shows whatever bitmaps
                // were set, which may be null.
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Puts the two candidates side by side in the chooser: the CropLoader result and the plain
         * decoded input.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            autoImageView.setImageBitmap(originalBitmap);
            originalImageView.setImageBitmap(inputBitmap);
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            // The dialog is created here on the main thread and closed in onPostExecute.
            super.onPreExecute();
            progressDialog = new ProgressDialog(EraserActivity1.this);
            progressDialog.setMessage("Auto Removing Background");
            progressDialog.show();
        }
    }

    /**
     * Opens a color picker seeded with the current backdrop color. Cancel changes nothing. OK
     * stores the color and rebuilds the backdrop at inputBitmap's size, as bgchange does.
     */
    public void openColorPicker() {
       new AmbilWarnaDialog(this, backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onCancel(AmbilWarnaDialog dialog1) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                backgroundColor = color;
                try {
                    Bitmap btmap = createSolidBitmap(backgroundColor, inputBitmap.getWidth(),inputBitmap.getHeight());
                    // Logs the backdrop size and then the input size; both come from inputBitmap,
                    // so they are equal.
                    Log.e("check", "uri:"+btmap.getWidth()+" path:"+btmap.getHeight()+" Selfiemain");
                    Log.e("check", "uri:"+inputBitmap.getWidth()+" path:"+inputBitmap.getHeight()+" Selfiemain");

                    backFrameView.setImageBitmap(btmap);
                    stickerContainer.getLayoutParams().height = originalView.getHeight();
                    stickerContainer.getLayoutParams().width = originalView.getWidth();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Image not Supported", Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * Moves shorter than touchSlop (2 px) on both axes are skipped without updating the anchor, so
     * slow drags add up until one axis passes 2 px. Otherwise the method draws a quadratic curve
     * from the last midpoint, bent through the previous point, to the midpoint of the new segment,
     * then restarts the path there. Example: anchor (100, 100) and a move to (110, 104): dx 10
     * passes, the curve ends at (105, 102), the path restarts there, and the anchor becomes (110,
     * 104).
     */
    public final void smoothLineTo(float x, float y) {
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        if (dx >= touchSlop || dy >= touchSlop) {
            path.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
            // Each piece is drawn at once, so erasing shows while the finger moves. The canvas is
            // bound to editedBitmap in erase mode and to overlayBitmap in repair mode, and onTouch
            // has already set its matrix from screen to bitmap pixels.
            canvas.drawPath(path, eraserPaint);
            path.reset();
            path.moveTo((x + touchX) / 2, (y + touchY) / 2);
            touchX = x;
            touchY = y;
        }
    }

    /**
     * Drops the unfinished path when the finger lifts.
     */
    public final void clearStroke() {
        path.reset();
    }

    /**
     * Opens a path at the given point and makes that point the anchor for smoothLineTo; nothing is
     * drawn until the first move that is long enough.
     */
    public final void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        touchX = x;
        touchY = y;
    }

    /**
     * Flattens the current state into a new imageWidth by imageHeight bitmap. Erase mode takes the
     * front view's bitmap. Repair mode draws the back view's masked original first and the front
     * bitmap over it. Magic mode uses editedBitmap while zoomed and the magic view's bitmap
     * otherwise. Errors are swallowed, so the result is never null but may be partly or fully
     * transparent; any other editMode returns a transparent bitmap.
     */
    public Bitmap composeEditedBitmap() {
        Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        switch (editMode) {
            case 1:
                Bitmap layer1;
                try {
                    // The cast needs a BitmapDrawable; a ClassCastException or a null drawable is
                    // swallowed by the catches below.
                    layer1 = ((BitmapDrawable) frontImageView.getDrawable()).getBitmap();
                    if (layer1 != null) {
                        canvas.drawBitmap(layer1, 0, 0, null);
                    }
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                break;
            case 2:
                // Draw order matters: the back layer goes first so the front layer's pixels sit on
                // top.
                try {
                    layer1 = ((BitmapDrawable) backImageView.getDrawable())
                            .getBitmap();
                    Bitmap layer2 = ((BitmapDrawable) frontImageView.getDrawable())
                            .getBitmap();
                    if (layer1 != null) {
                        canvas.drawBitmap(layer1, 0, 0, null);
                    }

                    if (layer2 != null) {
                        canvas.drawBitmap(layer2, 0, 0, null);
                    }
                } catch (NullPointerException npe) {
                } catch (OutOfMemoryError e) {
                }
                break;
            case 3:
                try {
                    Bitmap magicLayer=null;
                    // After a zoom in magic mode, the magic bitmap has already been handed back to
                    // editedBitmap and moved to the front view.
                    if(zoomMode){
                        if(editedBitmap!=null)
                            canvas.drawBitmap(editedBitmap,0,0,null);
                    }else{
                        magicLayer=magicTool.getimage();
                        if(magicLayer!=null) {
                            canvas.drawBitmap(magicLayer, 0, 0, null);
                        }}

                } catch (NullPointerException e) {

                } catch (Exception e) {

                }
                break;
        }
        return result;
    }

    /**
     * Binds every view, registers this activity as their listener, and hides the panels that
     * appear later. It needs setContentView and screenWidth first, so onCreate calls it after
     * both. The slider maximums follow the screen width: on a 1080 px wide screen the brush slider
     * goes to 180 (brushSize up to 185) and the cursor offset to 216.
     */
    public final void init() {
        originalImageView = (ImageView) findViewById(R.id.original1);
        autoImageView = (ImageView) findViewById(R.id.auto);

        autoCheckBox = (ImageView) findViewById(R.id.auto_checkbox);
        originalCheckBox = (ImageView) findViewById(R.id.original_checkbox);

        autoCheckBox.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);
        autoManualLayout = (RelativeLayout) findViewById(R.id.auto_manual);

        eraserLayout = (RelativeLayout) findViewById(R.id.eraser);
        // The eraser stays hidden until the user picks a candidate in the chooser.
        eraserLayout.setVisibility(View.INVISIBLE);

        magicToolLayout = (RelativeLayout) findViewById(R.id.magictool_layout);
        magicToolLayout.setVisibility(View.GONE);

        // The layout must declare these views as ImageViewTouchAndDraw, because onTouch casts to
        // that type and calls setDrawMode.
        backImageView = (ImageViewTouchAndDraw) findViewById(R.id.back_iv);
        frontImageView = (ImageViewTouchAndDraw) findViewById(R.id.front_iv);
        // Only the front view listens; onTouch forwards events to the back view and the guide view
        // itself.
        frontImageView.setOnTouchListener(this);
        transImageView = (ImageViewTouchAndDraw) findViewById(R.id.trans_iv);
        frontImageView.setBackgroundColor(Color.TRANSPARENT);

        fingerPointView = (ImageView) findViewById(R.id.fingerpoint);
        cursorPointView = (ImageView) findViewById(R.id.cursorpoint);
        cursorSeekBar = (SeekBar) findViewById(R.id.cursor_seek);
        brushSeekBar = (SeekBar) findViewById(R.id.brush_size);
        brushSeekBar.setMax(screenWidth / 6);
        cursorSeekBar.setMax(screenWidth / 5);


        seekBarsLayout = (LinearLayout) findViewById(R.id.seek_bars);
        repairButton = (TextView) findViewById(R.id.repair);
        eraseButton = (TextView) findViewById(R.id.erase);
        zoomButton = (TextView) findViewById(R.id.zoom);
        magicButton = (TextView) findViewById(R.id.magic);
        resetButton = (TextView) findViewById(R.id.reset);
        adjustButton = (TextView) findViewById(R.id.adjust);
        undoButton = (TextView) findViewById(R.id.undoimage);
        doneButton = (TextView) findViewById(R.id.done);
        seekBarsLayout.setVisibility(View.GONE);
        brushSeekBar.setOnSeekBarChangeListener(this);
        cursorSeekBar.setOnSeekBarChangeListener(this);
        thresholdLayout = (LinearLayout) findViewById(R.id.threshold_layout);
        thresholdLayout.setVisibility(View.INVISIBLE);
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seek);
        brushLayout = (RelativeLayout) findViewById(R.id.brush_layout);
        brushLayout.setVisibility(View.VISIBLE);
        thresholdSeekBar.setOnSeekBarChangeListener(this);
        deviceApiLevel = Build.VERSION.SDK_INT;

        resetButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        autoNewButton = findViewById(R.id.auto_new);
        autoNewButton.setOnClickListener(this);
        resetNewButton = findViewById(R.id.reset_new);
        resetNewButton.setOnClickListener(this);
        manualNewButton = findViewById(R.id.manual_new);
        manualNewButton.setOnClickListener(this);
        doneNewButton = findViewById(R.id.done_new);
        doneNewButton.setOnClickListener(this);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);
        containerLayout = findViewById(R.id.layoutContainer);
        containerLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Handles every touch on the front view. While busy, the event is consumed and ignored. Two or
     * more fingers, or zoom mode, go to the image views for panning and zooming. Otherwise a
     * single finger draws an erase or repair stroke offset above the finger, moves the two
     * indicators, queues an undo snapshot on lift, and refreshes the display.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (busy) {
            return true;
        }
        ImageViewTouchAndDraw view = (ImageViewTouchAndDraw) v;
        // Any touch on the image closes the adjust sliders.
        if (seekBarsLayout.getVisibility() == View.VISIBLE) {
            seekBarsLayout.setVisibility(View.GONE);
        }
        view.setScaleType(ScaleType.MATRIX);
        frontImageView.setScaleType(ScaleType.MATRIX);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (zoomMode || event.getPointerCount() != 1) {
            try {
                // IMAGE draw mode makes the views pan and zoom instead of drawing. In repair mode
                // the back view and guide view get the same event, so all three layers keep the
                // same matrix.
                switch (editMode) {
                    case 1:
                    case 3:
                        ((ImageViewTouchAndDraw) frontImageView)
                                .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                        break;
                    case 2:
                        ((ImageViewTouchAndDraw) backImageView)
                                .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                        ((ImageViewTouchAndDraw) frontImageView)
                                .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                        ((ImageViewTouchAndDraw) transImageView)
                                .setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                        backImageView.onTouchEvent(event);
                        transImageView.onTouchEvent(event);
                        break;

                }
                return view.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the views' touch handling is reported as an
                // unhandled event.
                return false;
            }
        }
        fingerPointView.setVisibility(View.VISIBLE);
        // Magic mode skips the mapping because MagicTool receives its own touches in bitmap
        // coordinates.
        if (editMode != 3) {
            // Builds a screen-to-bitmap matrix from the display matrix: translate by minus its
            // offset, then scale by the inverse's scale. Example: display scale 2 with offset
            // (100, 50) maps screen (300, 250) to (200, 200) and then to bitmap (100, 100). Only
            // the scale and translate entries are used, so any rotation or skew in the display
            // matrix is not carried over.
            Matrix viewToBitmapMatrix = new Matrix();
            Matrix currentDisplayMatrix = new Matrix(view.getImageMatrix());
            viewToBitmapMatrix.reset();

            float[] displayMatrixValues = getMatrixValues(currentDisplayMatrix);
            // The offset is read before the in-place invert and the scale after it, so one Matrix
            // yields both values.
            currentDisplayMatrix.invert(currentDisplayMatrix);
            float[] reverseZoomMatrixValues = getMatrixValues(currentDisplayMatrix);
            viewToBitmapMatrix.postTranslate(-displayMatrixValues[2], -displayMatrixValues[5]);
            viewToBitmapMatrix.postScale(reverseZoomMatrixValues[0], reverseZoomMatrixValues[4]);
            // The path stays in screen coordinates, and this matrix converts it when smoothLineTo
            // draws. The matrix is recomputed on every event, so a pan or zoom between strokes is
            // followed.
            canvas.setMatrix(viewToBitmapMatrix);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // The stroke starts cursorOffset pixels above the finger, so the finger does not
                // cover the point being edited. cursorPointView is placed at the same offset to
                // show that point. The offset is in screen pixels because the mapping matrix is
                // applied to the path only when it is drawn.
                if (editMode != 3) {
                    startStroke(lastTouchX, lastTouchY - cursorOffset);
                }

                // Both indicators are centred horizontally on the finger. Example: a touch at
                // (400, 900) with brushSize 40 and cursorOffset 150 puts fingerPointView at margins
                // (380, 880) and cursorPointView at (380, 730). brushSize / 2 is integer division.
                params.leftMargin = (int) (lastTouchX - brushSize / 2);
                params.topMargin = (int) (lastTouchY - brushSize / 2);
                fingerPointView.setLayoutParams(params);
                params1.leftMargin = (int) (lastTouchX - brushSize / 2);
                params1.topMargin = (int) (lastTouchY - (brushSize / 2) - cursorOffset);
                cursorPointView.setLayoutParams(params1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events keep the indicators under and above the finger, with the same
                // margins as ACTION_DOWN.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (editMode != 3) {
                    smoothLineTo(lastTouchX, lastTouchY - cursorOffset);
                }
                params.leftMargin = (int) (lastTouchX - brushSize / 2);
                params.topMargin = (int) (lastTouchY - brushSize / 2);
                fingerPointView.setLayoutParams(params);
                params1.leftMargin = (int) (lastTouchX - brushSize / 2);
                params1.topMargin = (int) (lastTouchY - (brushSize / 2) - cursorOffset);
                cursorPointView.setLayoutParams(params1);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the stroke and queues a snapshot of the new state for
                // undo; the snapshot is drawn in the background and pushed on the main thread.
                if (editMode != 3) {
                    clearStroke();
                }
                new HistorySnapshotTask()
                        .execute();
                break;
        }

        // Reassigns the front or back image so the view redraws the changed pixels.
        if (editMode != 3) {
            updateFrontPreview();
        }
        return true;
    }

    /**
     * Erase mode re-sets editedBitmap so its new pixels show. Repair mode rebuilds the back layer
     * as inputBitmap with overlayBitmap's opaque areas cut out; repair strokes clear overlay
     * pixels, so the input image shows through wherever the user has painted.
     */
    public void updateFrontPreview() {
        switch (editMode) {
            case 1:
                frontImageView.setImageBitmap(editedBitmap);
                break;
            case 2:
                backImageView.setImageBitmap(applyEraseMask(inputBitmap, overlayBitmap));
                break;
        }
    }

    /**
     * Returns the nine entries of the 3 by 3 matrix in row-major order: index 0 is scale x, 2 is
     * translate x, 4 is scale y and 5 is translate y.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Draws one anti-aliased, centered circle on a transparent size by size bitmap, with radius
     * minus 2 so the 5 px stroke stays mostly inside. STROKE gives a yellow ring for the cursor,
     * and any other style a red disc for the finger. Example: size 40 and radius 20 give a circle
     * at (20, 20) with radius 18.
     */
    public final Bitmap createCircleBitmap(int size, int radius, Paint.Style paintStyle) {
        Bitmap squareBitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        Bitmap dest = squareBitmap.copy(squareBitmap.getConfig(), true);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (paintStyle == Paint.Style.STROKE) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.RED);
        }
        paint.setStyle(paintStyle);
        paint.setStrokeWidth(5.0f);
        canvas.drawCircle(size / 2, size / 2, radius - 2, paint);
        return dest;
    }

    /**
     * On Q and later the input URI is deleted on every back press, before the container check. If
     * the container is open, the press only closes it and re-enables the sliders. Otherwise the
     * saved output is removed and the activity closes.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && inputUri != null) {
            try {
                // A SecurityException, for example when the app may not delete that item, is
                // ignored.
                getApplicationContext().getContentResolver().delete(inputUri, null, null);
            } catch (SecurityException e) {
            }
        }
        // An open container closes here without finishing the activity.
        if (containerLayout.getVisibility() == View.VISIBLE) {
            cursorSeekBar.setEnabled(true);
            brushSeekBar.setEnabled(true);
            thresholdSeekBar.setEnabled(true);
            adPlaceholder.removeAllViews();
            containerLayout.setVisibility(View.GONE);
            // Clears busy so onTouch and the tab buttons respond again.
            busy = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deleteUri(savedUri);
        } else {
            File folder2 = new File(Environment.getExternalStorageDirectory().toString() + "TEMP_FILE_NAME");
            if (folder2.exists()) {
                deleteRecursively(folder2);
            }
        }
        super.onBackPressed();
    }

    /**
     * Returns true when the delete call returned without throwing, whether or not any row was
     * removed; any Throwable is logged and gives false.
     */
    public boolean deleteUri(Uri uri) {
        boolean delete = false;
        try {
            getContentResolver().delete(uri, null, null);
            delete = true;
        } catch (Throwable ex3) {
            ex3.printStackTrace();
        }
        return delete;
    }

    /**
     * Removes the media item for a file path. If a MediaStore row's DATA column matches, that row
     * is deleted through its content URI. With no match, the file is deleted directly and
     * FileRemover is also called. Only the first matching row is deleted.
     */
    public final void deleteMediaByPath(String path) {
        String[] projection = { MediaStore.Images.Media._ID };

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { path };

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        // moveToFirst returns false on an empty result, which selects the direct-delete branch.
        if (c.moveToFirst()) {
            // We found the ID: delete the item via the content provider

            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // Not found in the media store: delete the file directly
            File file = new File(path);
            file.delete();
            FileRemover fileRemover = new FileRemover();
            fileRemover.deleteFile(context, path, deviceApiLevel);
        }
        c.close();
    }
    /**
     * Works depth first: each child is deleted and then its media entry is looked up by path, and
     * the folder itself is deleted last, since File.delete removes a directory only when it is
     * empty. deviceApiLevel is refreshed for FileRemover.
     */
    public void deleteRecursively(File fileOrDirectory) {
        deviceApiLevel = android.os.Build.VERSION.SDK_INT;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
                deleteMediaByPath(child.getPath());
            }
        }
        fileOrDirectory.delete();

    }

    /**
     * Dispatches every button tap by view id. Chooser buttons pick a candidate. Tab buttons
     * restyle the bar, then switch mode, undo, reset or save. Mode switches compare editMode with
     * lastEditMode, the mode the bitmaps were last set up for, and convert layers only when the
     * two differ.
     */
    @Override
    public void onClick(View v)
    {
        TextView[] buttons;
        switch (v.getId()) {
            case R.id.original_checkbox:
                originalCheckBox.setBackgroundResource(R.drawable.checkbox_done);
                // Edits work on a copy, so inputBitmap keeps the untouched input for the reset_new
                // button and for repair's back layer.
                originalBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);
                showPreviewBitmap(originalBitmap);
                // The chooser is swapped for the eraser 1000 ms later, through a main-thread
                // Handler.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        eraserLayout.setVisibility(View.VISIBLE);
                        autoManualLayout.setVisibility(View.INVISIBLE);

                    }
                }, 1000);

                break;
            case R.id.auto_new:
                // Only the chooser preview changes; the editor is built when a confirm button is
                // tapped.
                originalImageView.setImageBitmap(originalBitmap);
                previewBitmap = originalBitmap;
                break;
            case R.id.manual_new:
                // The preview is compared with a blank bitmap of the same size and config; a match
                // means the candidate has no visible pixels, and the user stays in the chooser.
                // showPreviewBitmap has already run by then, so the editor and the history hold
                // that blank image.
                if (previewBitmap != null) {
                    showPreviewBitmap(previewBitmap);
                    blankCheckBitmap = Bitmap.createBitmap(previewBitmap.getWidth(),previewBitmap.getHeight(),previewBitmap.getConfig());
                    boolean same = previewBitmap.sameAs(blankCheckBitmap);
                    if (same){
                        Toast.makeText(getApplicationContext(), "Face not detected please select other image", Toast.LENGTH_SHORT).show();
                    }else{
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                eraserLayout.setVisibility(View.VISIBLE);
                                autoManualLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 1000);
                    }
                } else {

                    // No candidate at all means loading failed, so the activity closes.
                    Toast.makeText(context, "please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.reset_new:
                originalImageView.setImageBitmap(inputBitmap);
                previewBitmap = inputBitmap;
                break;

            case R.id.reset:
                if (busy) {
                    return;
                }
                // Each tab first tints the other buttons inactive and itself active, then resets
                // the backgrounds to the selector drawable; repair, adjust, zoom and magic set
                // their own active color just before those resets.
                buttons = new TextView[]{repairButton, undoButton, adjustButton, magicButton, zoomButton, doneButton};
                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(resetButton);
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                // The reset itself waits for the user's answer in the dialog.
                showResetConfirmDialog();
                break;
            case R.id.undoimage:
                if (busy) {
                    return;
                }
                buttons = new TextView[]{repairButton, adjustButton, resetButton, magicButton, eraseButton, zoomButton, doneButton};
                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(undoButton);
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                undoLastEdit();
                break;
            case R.id.done:
                if (busy) {
                    return;
                }

                buttons = new TextView[]{repairButton, adjustButton, resetButton, magicButton, eraseButton, zoomButton, undoButton};
                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(doneButton);
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                // SaveResultTask composes and saves in the background, then opens the background
                // dialog.
                new SaveResultTask().execute();
                break;
            case R.id.repair:
                if (busy) {
                    return;
                }
                buttons = new TextView[]{doneButton, adjustButton, resetButton, magicButton, eraseButton, zoomButton, undoButton };
                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(repairButton);
                repairButton.setBackgroundColor(getResources().getColor(R.color.button_active));
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                // editMode is set before the comparison; lastEditMode still names the layout the
                // bitmaps were built for.
                editMode = 2;
                brushLayout.setVisibility(View.VISIBLE);
                // Already in repair mode: this tap only leaves zoom.
                if (editMode == lastEditMode) {
                    zoomMode = false;
                    return;
                }

                switch (lastEditMode) {
                    case 1:
                        // Leaving erase: overlayBitmap is filled black and the original is drawn
                        // over it, so it is opaque everywhere and the back layer starts fully
                        // hidden. The shared canvas now points at the overlay, so strokes cut
                        // holes in it while editedBitmap stays untouched in the front view.
                        overlayBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                                Bitmap.Config.ARGB_8888);
                        canvas = new Canvas();
                        canvas.setBitmap(overlayBitmap);
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(originalBitmap, 0, 0, null);
                        lastEditMode = 2;
                        // A faint copy of the original sits under the layers as a guide to what
                        // repair can restore.
                        Bitmap guideLayer = createAlphaCopy(originalBitmap, 40);
                        transImageView.setImageBitmap(guideLayer);
                        transImageView.setScaleType(ScaleType.MATRIX);
                        // Reusing the front view's display matrix keeps the new layers at the
                        // current zoom and position.
                        transImageView.setImageBitmapReset(guideLayer, true,frontImageView.getDisplayMatrix());
                        backImageView.setImageBitmap(applyEraseMask(originalBitmap, overlayBitmap));
                        backImageView.setImageBitmapReset(applyEraseMask(originalBitmap, overlayBitmap), true,frontImageView.getDisplayMatrix());

                        break;
                    case 2:
                        break;
                    case 3:
                        // Zoomed magic mode has already moved its bitmap to the front view, so
                        // only the repair layers are built.
                        if (zoomMode) {
                            thresholdLayout.setVisibility(View.INVISIBLE);
                            Bitmap magicGuideLayer = createAlphaCopy(originalBitmap, 50);
                            transImageView.setImageBitmap(magicGuideLayer);
                            transImageView.setImageBitmapReset(
                                    magicGuideLayer, true, frontImageView.getDisplayMatrix());
                            overlayBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                                    Bitmap.Config.ARGB_8888);
                            canvas = new Canvas();
                            canvas.setBitmap(overlayBitmap);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(originalBitmap, 0, 0, null);

                            backImageView.setImageBitmap(applyEraseMask(
                                    originalBitmap, overlayBitmap));
                            backImageView.setImageBitmapReset(
                                    applyEraseMask(originalBitmap, overlayBitmap), true,
                                    frontImageView.getDisplayMatrix());

                            lastEditMode = 2;
                        } else {
                            // Not zoomed: the magic bitmap becomes editedBitmap and goes back to
                            // the front view, and the layers are reset with a null matrix, the
                            // default fit.
                            thresholdLayout.setVisibility(View.INVISIBLE);
                            lastEditMode = 2;
                            editedBitmap = magicTool.getimage();
                            magicToolLayout.removeAllViews();
                            magicToolLayout.setVisibility(View.GONE);
                            overlayBitmap = Bitmap.createBitmap(imageWidth,
                                    imageHeight,
                                    Bitmap.Config.ARGB_8888);
                            canvas = new Canvas();
                            canvas.setBitmap(overlayBitmap);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(originalBitmap, 0, 0, null);
                            Bitmap magicGuideLayer = createAlphaCopy(originalBitmap,
                                    50);
                            transImageView.setImageBitmap(magicGuideLayer);
                            transImageView.setImageBitmapReset(
                                    magicGuideLayer, true, null);
                            backImageView.setImageBitmap(applyEraseMask(
                                    originalBitmap, overlayBitmap));
                            backImageView.setImageBitmapReset(
                                    applyEraseMask(originalBitmap, overlayBitmap), true,
                                    null);
                            frontImageView.setImageBitmap(
                                    editedBitmap);
                            frontImageView.setImageBitmapReset(
                                    editedBitmap, true, null);

                            magicToolLayout.removeAllViews();

                            magicToolLayout.setVisibility(View.GONE);
                        }
                        break;
                }
                zoomMode = false;
                break;
            case R.id.erase:

                // Switching to erase also restores the default tab styles.
                if (busy) {
                    return;
                }

                resetTabStyles();
                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                brushLayout.setVisibility(View.VISIBLE);
                editMode = 1;
                if (1 == lastEditMode) {
                    zoomMode = false;
                    return;
                }
                switch (lastEditMode) {
                    case 2:
                        // Leaving repair: the back layer, which holds the restored original, and
                        // editedBitmap are flattened into a new editedBitmap, so the repaired
                        // pixels become part of the image. The canvas is rebound to it and the
                        // back layer is cleared.
                        transImageView.setImageBitmap(null);
                        Bitmap img = Bitmap.createBitmap(imageWidth,
                                imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas imgCanvas = new Canvas();
                        imgCanvas.setBitmap(img);
                        try {
                            Bitmap backLayer = ((BitmapDrawable) backImageView.getDrawable())
                                    .getBitmap();
                            if (backLayer != null) {
                                imgCanvas.drawBitmap(backLayer, 0, 0, null);
                            }
                            if (editedBitmap != null) {
                                imgCanvas.drawBitmap(editedBitmap, 0, 0, null);
                            }
                        } catch (NullPointerException e) {
                        } catch (OutOfMemoryError e) {
                        }
                        lastEditMode = 1;
                        editedBitmap = Bitmap.createBitmap(
                                imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas();
                        canvas.setBitmap(editedBitmap);
                        canvas.drawBitmap(img, 0, 0, null);
                        frontImageView.setImageBitmap(editedBitmap);
                        backImageView.setImageBitmap(null);
                        break;
                    case 3:
                        // When zoomed, the magic bitmap is already in the front view and the
                        // canvas is already on it, so only the mode changes.
                        if (zoomMode) {
                            thresholdLayout.setVisibility(View.INVISIBLE);
                            lastEditMode = 1;
                            break;
                        }
                        thresholdLayout.setVisibility(View.INVISIBLE);
                        lastEditMode = 1;
                        // Takes the magic bitmap back as editedBitmap and binds the canvas to it
                        // for erase strokes.
                        editedBitmap = magicTool.getimage();
                        magicToolLayout.removeAllViews();
                        magicToolLayout.setVisibility(View.GONE);

                        canvas = new Canvas();
                        canvas.setBitmap(editedBitmap);
                        canvas.drawBitmap(editedBitmap, 0, 0, null);

                        frontImageView.setImageBitmap(editedBitmap);
                        frontImageView.setImageBitmapReset(editedBitmap, true, null);

                        break;
                }
                zoomMode = false;
                break;
            case R.id.adjust:
                if (busy) {
                    return;
                }
                buttons = new TextView[]{repairButton, undoButton, resetButton, magicButton, eraseButton, zoomButton, doneButton};

                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(adjustButton);
                adjustButton.setBackgroundColor(getResources().getColor(R.color.button_active));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                // The sliders are not offered in magic mode, although the tab is still
                // highlighted.
                if (editMode == 3) {
                    return;
                }
                // Each tap toggles the brush and cursor sliders.
                if (seekBarsLayout.getVisibility() == View.GONE) {
                    seekBarsLayout.setVisibility(View.VISIBLE);
                } else {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.zoom:
                if (busy) {
                    return;
                }
                buttons = new TextView[]{doneButton, adjustButton, resetButton, magicButton, eraseButton, repairButton, undoButton};

                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(zoomButton);
                zoomButton.setBackgroundColor(getResources().getColor(R.color.button_active));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                if (seekBarsLayout.getVisibility()==View.VISIBLE){
                    seekBarsLayout.setVisibility(View.GONE);
                }
                // A second tap while zoomed changes nothing.
                if (zoomMode) {
                    return;
                }
                // Sets zoomMode so touches pan and zoom. In magic mode the magic bitmap is first
                // moved back to the front view, because the magic view cannot zoom.
                switch (editMode) {
                    case 1:
                        zoomMode = true;
                        break;
                    case 2:
                        zoomMode = true;
                        break;
                    case 3:
                        editedBitmap = magicTool.getimage();
                        canvas = new Canvas();
                        canvas.setBitmap(editedBitmap);
                        canvas.drawBitmap(editedBitmap, 0, 0, null);
                        thresholdLayout.setVisibility(View.INVISIBLE);
                        frontImageView.setImageBitmap(editedBitmap);
                        frontImageView.setImageBitmapReset(editedBitmap, true,
                                null);
                        magicToolLayout.removeAllViews();
                        magicToolLayout.setVisibility(View.GONE);
                        zoomMode = true;
                        break;
                }
                break;
            case R.id.magic:
                if (busy) {
                    return;
                }
                buttons = new TextView[]{doneButton, adjustButton, resetButton, zoomButton, eraseButton, repairButton, undoButton};

                applyInactiveTabStyle(buttons);
                applyActiveTabStyle(magicButton);
                magicButton.setBackgroundColor(getResources().getColor(R.color.button_active));
                zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                eraseButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
                doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));

                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                // Magic mode shows the threshold slider instead of the brush slider.
                editMode = 3;
                thresholdLayout.setVisibility(View.VISIBLE);
                brushLayout.setVisibility(View.GONE);
                // Returning from zoom in magic mode: the magic view is rebuilt on editedBitmap,
                // which the zoom had moved to the front view.
                if (editMode == lastEditMode && zoomMode) {
                    frontImageView.setImageBitmap(null);

                    magicToolLayout.setVisibility(View.VISIBLE);

                    magicTool = new MagicTool(this, editedBitmap);
                    magicToolLayout.addView(magicTool);
                } else if (editMode == lastEditMode && !zoomMode) {
                    // Already in magic mode and not zoomed, so there is nothing to rebuild.
                    zoomMode = false;
                    return;
                } else {
                    switch (lastEditMode) {
                        case 1:
                            // Without an edited bitmap, nothing is set up and lastEditMode stays
                            // 1.
                            if (editedBitmap == null) {
                                break;
                            }
                            lastEditMode = 3;
                            frontImageView.setImageBitmap(null);

                            magicToolLayout.removeAllViews();

                            magicToolLayout.setVisibility(View.VISIBLE);

                            // The MagicTool gets editedBitmap itself, not a copy, so fills change
                            // that same bitmap.
                            magicTool = new MagicTool(this, editedBitmap);

                            magicToolLayout.addView(magicTool);

                            break;
                        case 2:
                            // Leaving repair: flattens the back layer and editedBitmap as the
                            // erase tab does, then hands the result to a new MagicTool.
                            transImageView.setImageBitmap(null);
                            Bitmap img = Bitmap.createBitmap(imageWidth,
                                    imageHeight, Bitmap.Config.ARGB_8888);
                            Canvas imgCanvas = new Canvas();
                            imgCanvas.setBitmap(img);

                            try {
                                Bitmap backLayer = ((BitmapDrawable) backImageView.getDrawable())
                                        .getBitmap();
                                if (backLayer != null) {
                                    imgCanvas.drawBitmap(backLayer, 0, 0, null);
                                }
                                if (editedBitmap != null) {
                                    imgCanvas.drawBitmap(editedBitmap, 0, 0, null);
                                }
                            } catch (NullPointerException | OutOfMemoryError e) {
                            }

                            lastEditMode = 3;
                            editedBitmap = Bitmap.createBitmap(
                                    imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas();
                            canvas.setBitmap(editedBitmap);
                            canvas.drawBitmap(img, 0, 0, null);

                            frontImageView.setImageBitmap(null);
                            backImageView.setImageBitmap(null);
                            magicToolLayout.setVisibility(View.VISIBLE);

                            magicTool = new MagicTool(this, editedBitmap);

                            magicToolLayout.addView(magicTool);

                            break;
                    }
                }
                zoomMode = false;
                break;
            case R.id.done_new:
                // Same check and transition as manual_new.
                if (previewBitmap != null) {
                    showPreviewBitmap(previewBitmap);
                    blankCheckBitmap = Bitmap.createBitmap(previewBitmap.getWidth(),previewBitmap.getHeight(),previewBitmap.getConfig());
                    boolean same = previewBitmap.sameAs(blankCheckBitmap);
                    if (same){
                        Toast.makeText(getApplicationContext(), "Face not detected please select other image", Toast.LENGTH_SHORT).show();
                    }else{
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                eraserLayout.setVisibility(View.VISIBLE);
                                autoManualLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 1000);
                    }
                } else {
                    Toast.makeText(context, "please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Restores the previous snapshot. The top of undoHistory holds the current state, since a
     * snapshot is pushed after each edit; undo pops the current one, pops the one before it,
     * applies that one and pushes it back. Example: [A, B, C] with historyIndex 2 becomes [A, B]
     * with index 1 and shows B; a second undo reaches [A], and a third shows the "Can't undo
     * more." toast.
     */
    public void undoLastEdit() {
        // Locks on the activity so that undo steps do not interleave with other code holding the
        // same lock.
        synchronized (this) {
            Bitmap bmp = null;
            if(!undoHistory.isEmpty()) {
                // A non-empty stack with index -1, as left by an out-of-memory reset, only gets
                // its index set to 0.
                if(historyIndex<0) {
                    historyIndex=0;
                    return;
                }
                if(historyIndex==0) {
                    Toast.makeText(getApplicationContext(), "Can't undo more.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Discards the current state; the next pop is the one to restore.
                undoHistory.pop();
                try {
                    bmp = undoHistory.pop();
                    historyIndex = historyIndex - 1;

                    // The current edited bitmap is recycled and a fresh one is built from the
                    // snapshot. In magic mode without zoom it stays null, and the snapshot goes to
                    // the magic view instead.
                    if ((editedBitmap != null) && !editedBitmap.isRecycled()) {
                        editedBitmap.recycle();
                        editedBitmap = null;
                        System.gc();
                    }
                    switch (editMode) {
                        case 1:

                            editedBitmap = Bitmap.createBitmap(
                                    imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas();
                            canvas.setBitmap(editedBitmap);
                            canvas.drawBitmap(bmp, 0, 0, null);
                            frontImageView.setImageBitmap(editedBitmap);
                            break;
                        case 3:
                            if (zoomMode) {
                                editedBitmap = Bitmap.createBitmap(imageWidth,
                                        imageHeight,
                                        Bitmap.Config.ARGB_8888);
                                canvas = new Canvas();
                                canvas.setBitmap(editedBitmap);
                                canvas.drawBitmap(bmp, 0, 0, null);
                                frontImageView.setImageBitmap(editedBitmap);
                            } else {
                                // A copy is handed over so later fills do not change the stored
                                // snapshot.
                                magicTool.setimage(Bitmap.createBitmap(bmp));
                                magicTool.invalidate();
                                magicToolLayout.invalidate();
                            }


                            break;
                        case 2:
                            // The repair snapshot already holds the back layer merged under the
                            // edits, so it becomes the front image, and the overlay is rebuilt
                            // opaque, which hides the back layer again.
                            editedBitmap = bmp.copy(bmp.getConfig(), true);
                            frontImageView.setImageBitmap(editedBitmap);
                            overlayBitmap = Bitmap.createBitmap(
                                    imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas();
                            canvas.setBitmap(overlayBitmap);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(originalBitmap, 0, 0, null);
                            backImageView.setImageBitmap(applyEraseMask(
                                    originalBitmap, overlayBitmap));
                            break;
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError oom) {
                    // Out of memory drops all history; the finally block still pushes bmp, leaving
                    // one entry with index -1.
                    undoHistory.clear();
                    historyIndex = -1;
                } finally {
                    // Pushing the restored snapshot back keeps it on top as the current state for
                    // the next undo.
                    if (bmp != null) {
                        undoHistory.push(bmp);
                    }
                }
            }
        }
    }

    /**
     * Pushes bmp and keeps at most six entries by recycling and removing the oldest. historyIndex
     * tracks the top's position: with six entries at index 5, a push gives seven at 6, and
     * trimming gives six at 5 again. On out-of-memory the stack restarts with bmp alone at index
     * 0.
     */
    public void pushHistory(Bitmap bmp) {
        try {
            historyIndex++;
            undoHistory.push(bmp);
            if (undoHistory.size() > 6) {
                undoHistory.elementAt(0).recycle();
                undoHistory.removeElementAt(0);
                historyIndex--;
            }
        } catch (OutOfMemoryError oom) {
            Toast.makeText(getApplicationContext(),
                    "Insufficient memory, please free some memory space",
                    Toast.LENGTH_SHORT).show();
            undoHistory.clear();
            historyIndex = -1;
            undoHistory.push(bmp);
            historyIndex++;
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Order matters: the layout must exist before init binds views, screenWidth must be set before
     * init sizes the sliders, and context must be set before AdsHelper and the preference read.
     * LoadImageTask starts last and fills the chooser when it is done.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eraser);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        context = this;
        uriList = new ArrayList<>();
        sdkVersion = Build.VERSION.SDK_INT;
        eventLogger = new AdsHelper(context);
        init();
        startModelInit();
        setupErasePaint();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the value "1" enables the interstitial, and "1" is also the default.
        interBgChangeFlag = preferences.getString("inter_bg_change_done", "1");
        if (interBgChangeFlag.equals("1")) {
            loadInterstitialAd();
        }
        backgroundDialog = new Dialog(this, R.style.FullHeightDialog);
        // Resets the shared list of selected URIs held in AppPaths.
        AppPaths.selectedUris = new ArrayList<>();

        new LoadImageTask().execute();

        resetTabStyles();
    }

    /**
     * Composes the edit in the background and saves it, to MediaStore on Q and later or as a PNG
     * file before. Then, on the main thread, it fills and shows the background dialog with the
     * result and the color controls; the dialog's confirm button starts SaveDrawingTask.
     */
    public class SaveResultTask extends AsyncTask<Void, Void, Void> {

        public Bitmap composedBitmap = null;

        public ProgressDialog pd;

        @Override
        public Void doInBackground(Void... params) {

            composedBitmap = composeEditedBitmap();

            if (composedBitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The current time in milliseconds keeps each save's name distinct.
                    String name = "imageeraser" + (System.currentTimeMillis());
                    savedUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName,
                            composedBitmap, name, context);
                } else {
                    tempPath = saveCroppedPng(tempFileName, 100, composedBitmap);
                    File file = new File(tempPath);
                    // saveCroppedPng returns a path even when writing failed, so the URI is set
                    // only when the file exists.
                    if (file.exists()) {
                        savedUri = Uri.fromFile(new File(tempPath));
                    }
                }
            }


            System.gc();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {


            pd.dismiss();

            backgroundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent window background leaves only the layout's own content visible around
            // the dialog.
            backgroundDialog.setContentView(R.layout.bg_color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // On Q and later the in-memory composite is shown directly. Before Q it is
                    // read back from the saved file, and decodeFile gives null when that fails.
                    resultBitmap = this.composedBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resultBitmap = BitmapFactory.decodeFile(tempPath);
            }
            // stickerContainer and backFrameView come from this dialog's layout. bgchange and
            // openColorPicker use them, so they work only after this dialog has been shown.
            stickerContainer = backgroundDialog.findViewById(R.id.stickerContainer2);

            originalView = backgroundDialog.findViewById(R.id.original);
            originalView.setImageBitmap(resultBitmap);
            confirmImageView = backgroundDialog.findViewById(R.id.done_new1);
            confirmImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm closes the dialog and saves what stickerContainer shows.
                    backgroundDialog.dismiss();
                    SaveDrawingTask saveDrawingTask = new SaveDrawingTask();
                    saveDrawingTask.execute();

                }
            });
            backFrameView = backgroundDialog.findViewById(R.id.backframe1);
            // A fixed starting color shows until the user picks a backdrop; backFrameView holds no
            // image before that.
            backFrameView.setBackgroundColor(Color.rgb(100, 100, 50));
            ImageView borderImage = backgroundDialog.findViewById(R.id.border_img);

            backgroundDialog.show();

            // Refreshes screenWidth only; this local displayMetrics hides the field of the same
            // name.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            screenWidth = displayMetrics.widthPixels;

            borderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openColorPicker();
                }
            });

            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {

            // Not cancelable, so the user cannot leave the progress dialog while the composite is
            // being saved.
            pd = ProgressDialog.show(EraserActivity1.this, "", "Loading image...");
            pd.setCancelable(false);

            super.onPreExecute();
        }

    }

    /**
     * Saves the on-screen container, the backdrop plus the cut-out at its displayed size, through
     * its drawing cache. It then opens PreviewActivity with the saved URI and requested size, and
     * shows the interstitial if one is loaded and the flag allows it.
     */
    public class SaveDrawingTask extends AsyncTask<Void, Void, Void>
    {
        public Bitmap drawingBitmap = null;
        public ProgressDialog progressDialog;
        @Override
        public Void doInBackground(Void... params) {

            try {
                // The drawing cache gives a bitmap of the container's current rendering; it is
                // destroyed after each save.
                stickerContainer.setDrawingCacheEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stickerContainer.setDrawingCacheEnabled(true);
                    String name = "imageerase1" + (System.currentTimeMillis());
                    savedUri = BitmapSaver.saveToMediaStore(AppPaths.appFolderName,
                            stickerContainer.getDrawingCache(), name, context);
                    stickerContainer.destroyDrawingCache();
                } else {
                    stickerContainer.setDrawingCacheEnabled(true);
                    tempPath = BitmapSaver.saveToFile(tempFileName, 100, stickerContainer.getDrawingCache(), context);
                    stickerContainer.destroyDrawingCache();
                    File file = new File(tempPath);
                    if (file.exists()) {
                        savedUri = Uri.fromFile(new File(tempPath));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.gc();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            progressDialog.dismiss();

            // The preview opens only after a save that produced a URI. On Q and later tempPath is
            // never assigned in this class, so the "imagepath" extra is null there.
            if (savedUri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(EraserActivity1.this,PreviewActivity.class);
                    intent.putExtra("imagepath",tempPath);
                    intent.putExtra("width",requestedWidth);
                    intent.putExtra("height",requestedHeight);
                    intent.setData(savedUri);
                    startActivity(intent);
                } else {
                    Intent intent  = new Intent(EraserActivity1.this,PreviewActivity.class);
                    intent.putExtra("imagepath",tempPath);
                    intent.putExtra("width",requestedWidth);
                    intent.putExtra("height",requestedHeight);
                    intent.setData(savedUri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
            // The ad is shown after the preview activity has been started.
            if (interBgChangeFlag.equals("1") && interstitialAd != null) {
                interstitialAd.show(EraserActivity1.this);
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(EraserActivity1.this);
            progressDialog.setMessage("Please wait, loading image..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Every return to the activity re-tints the tabs with erase active; backgrounds are left as
     * they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView[] buttons = {repairButton, undoButton, adjustButton, magicButton, zoomButton, doneButton, resetButton};
        applyInactiveTabStyle(buttons);
        applyActiveTabStyle(eraseButton);
    }

    /**
     * Restores the initial tab look: erase is active with the active background, and every other
     * tab is inactive with the selector background.
     */
    public final void resetTabStyles() {
        TextView buttons[] =  {repairButton, undoButton, adjustButton, magicButton, resetButton, zoomButton, doneButton};
        applyInactiveTabStyle(buttons);
        applyActiveTabStyle(eraseButton);
        eraseButton.setBackgroundColor(getResources().getColor(R.color.button_active));
        repairButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        undoButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        adjustButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        magicButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        resetButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        zoomButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
        doneButton.setBackground(getResources().getDrawable(R.drawable.selectoranim_handsome));
    }

    /**
     * Asks before resetting. Yes restores the editor to previewBitmap with default settings:
     * history is cleared and reseeded, the edited, overlay and magic bitmaps are recycled, erase
     * mode becomes active, and the layers are reset. No only clears the reset tab's highlight.
     */
    public final void showResetConfirmDialog() {
        // Use the activity as context for the dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        final AlertDialog dialog = dialogBuilder.create();

        dialogBuilder.setTitle("Confirm");
        dialogBuilder.setMessage("Do you really want to reset?");

        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The reset tab loses its highlight even when busy stops the reset.
                TextView buttons[] = {resetButton};
                applyInactiveTabStyle(buttons);
                if (busy) {
                    return;
                }
                if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                    seekBarsLayout.setVisibility(View.GONE);
                }
                if (originalBitmap != null) {
                    // The editor restarts from the chooser's current candidate, not from the
                    // edited state.
                    originalBitmap = previewBitmap;
                    cursorOffset = 150;
                    brushSize = 30;
                    threshold = 20;
                    magicToolLayout.removeAllViews();
                    magicToolLayout.setVisibility(View.GONE);
                    // setProgress calls onProgressChanged when the value differs from the slider's
                    // current one, and that stores progress plus 5: brush 30 becomes brushSize 35
                    // and threshold 20 becomes 25. Progress is also clamped to the slider maximum,
                    // so on a 720 px wide screen (maximum 144) cursorOffset ends at 144, not 150.
                    thresholdSeekBar.setProgress(threshold);
                    cursorSeekBar.setProgress(cursorOffset);
                    brushSeekBar.setProgress(brushSize);
                    if (seekBarsLayout.getVisibility() == View.VISIBLE) {
                        seekBarsLayout.setVisibility(View.GONE);
                    }
                    if (thresholdLayout.getVisibility() == View.VISIBLE) {
                        thresholdLayout.setVisibility(View.INVISIBLE);
                    }

                    brushLayout.setVisibility(View.VISIBLE);
                    historyIndex = -1;
                    undoHistory.clear();
                    // Recycling frees the pixel memory at once instead of waiting for collection;
                    // the isRecycled checks cover bitmaps shared between these fields.
                    if ((editedBitmap != null) && !editedBitmap.isRecycled()) {
                        editedBitmap.recycle();
                        editedBitmap = null;
                    }
                    if ((overlayBitmap != null) && !overlayBitmap.isRecycled()) {
                        overlayBitmap.recycle();
                        overlayBitmap = null;
                    }
                    if ((magicBitmap != null) && !magicBitmap.isRecycled()) {
                        magicBitmap.recycle();
                        magicBitmap = null;
                    }
                    editedBitmap = Bitmap.createBitmap(
                            imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas();
                    canvas.setBitmap(editedBitmap);
                    canvas.drawBitmap(originalBitmap, 0, 0, null);
                    // The fresh image becomes the only history entry.
                    pushHistory(Bitmap.createBitmap(editedBitmap));
                    zoomMode = false;
                    editMode = 1;
                    lastEditMode = 1;

                    frontImageView.setImageBitmap(editedBitmap);
                    frontImageView.setImageBitmapReset(
                            editedBitmap, true, null);
                    backImageView.setImageBitmap(null);
                    backImageView.setImageBitmapReset(
                            null, true, null);
                    transImageView.setImageBitmap(null);
                    transImageView.setImageBitmapReset(
                            null, true, null);

                    // The indicators go back to 30 px circles.
                    cursorPointView.setImageBitmap(createCircleBitmap(30,
                            15, Paint.Style.STROKE));
                    fingerPointView.setImageBitmap(createCircleBitmap(30, 10,
                            Paint.Style.FILL_AND_STROKE));
                }
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                TextView buttons[] = {resetButton};
                applyInactiveTabStyle(buttons);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Tints each button's compound drawables and text with the inactive color. A button without
     * any compound drawable keeps its text color, since the color is set inside the loop.
     */
    public final void applyInactiveTabStyle(TextView[] buttons) {
        for (TextView button : buttons) {
            Drawable[] drawables = button.getCompoundDrawablesRelative();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(button.getContext(), R.color.inactivebg), PorterDuff.Mode.SRC_IN));
                    button.setTextColor(getResources().getColor(R.color.inactivebg));

                }
            }
        }
    }
    /**
     * Works like the inactive style, but with the active color.
     */
    public final void applyActiveTabStyle(TextView textView) {
        Drawable[] drawables = textView.getCompoundDrawablesRelative(); // Get all compound drawables
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Change color tint
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), R.color.activebg), PorterDuff.Mode.SRC_IN));
                textView.setTextColor(getResources().getColor(R.color.activebg));

            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reacts to all three sliders, including programmatic setProgress calls.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.cursor_seek: // offset of the cursor above the finger
                cursorOffset = progress;
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // The indicators are repositioned around the last touch point, so the new offset
                // is visible at once.
                params1.leftMargin = (int) (lastTouchX - brushSize / 2);
                params1.topMargin = (int) (lastTouchY - (brushSize / 2) - cursorOffset);
                cursorPointView.setLayoutParams(params1);
                params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params1.leftMargin = (int) (lastTouchX - brushSize / 2);
                params1.topMargin = (int) (lastTouchY - brushSize / 2);
                fingerPointView.setLayoutParams(params1);
                break;
            case R.id.brush_size:
                // Progress 0 still gives a 5 px brush, and progress 35 gives the default 40. Both
                // indicators and the eraser stroke width follow the new size.
                brushSize = progress + 5;
                cursorPointView.setImageBitmap(createCircleBitmap(brushSize, brushSize / 2, Paint.Style.STROKE));
                fingerPointView.setImageBitmap(createCircleBitmap(brushSize, 10, Paint.Style.FILL_AND_STROKE));
                eraserPaint.setStrokeWidth(brushSize);
                break;
            case R.id.threshold_seek:
                // Sets the tolerance used by the next flood fill; progress 15 gives 20.
                threshold = progress + 5;
                break;
        }
    }

    /**
     * Releasing the threshold slider clears the magic view's path and redraws the magic layout.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.threshold_seek:
                magicTool.clearPath();
                magicToolLayout.invalidate();
                break;
        }
    }

    /**
     * Copies the current state into a new bitmap in the background, then pushes a copy of it to
     * history on the main thread. Erase mode copies editedBitmap, repair mode the back layer with
     * editedBitmap over it, and magic mode the magic view's bitmap.
     */
    public class HistorySnapshotTask extends AsyncTask<Void, Void, Void> {
        public Canvas cv;
        public Bitmap bmp = null;

        @Override
        public Void doInBackground(Void... param) {
            bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            // cv was created in onPreExecute on the main thread; here it is only pointed at the
            // new bitmap.
            this.cv.setBitmap(bmp);
            try {
                switch (editMode) {
                    case 1:
                        this.cv.drawBitmap(editedBitmap, 0.0f, 0.0f, null);
                        break;
                    case 2:
                        this.cv.drawBitmap(((BitmapDrawable) backImageView.getDrawable()).getBitmap(), 0.0f, 0.0f, null);
                        this.cv.drawBitmap(editedBitmap, 0.0f, 0.0f, null);
                        break;
                    case 3:
                        this.cv.drawBitmap(magicTool.getimage(), 0.0f, 0.0f, null);
                        break;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // Out of memory empties the history, but bmp is still non-null, so onPostExecute
                // pushes it as the only entry, at index 0.
                undoHistory.clear();
                historyIndex = -1;
                Runtime.getRuntime().gc();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                Runtime.getRuntime().gc();
                System.gc();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (bmp != null) {
                // A further copy is pushed, and this task's own bitmap is left for collection.
                pushHistory(Bitmap.createBitmap(bmp));
                Runtime.getRuntime().gc();
                System.gc();
            }
        }

        @Override
        public void onPreExecute() {
            System.gc();
            this.cv = new Canvas();
            super.onPreExecute();
        }
    }


    /**
     * On Q and later the image is read through the content resolver and imagePath is not used.
     * Older versions read the path in two passes: bounds only, then a full ARGB_8888 decode
     * without density scaling, so the pixel size matches the file. Returns null when the file is
     * not found or does not decode.
     */
    public final Bitmap decodeImageBitmap(String imagePath, Uri inputUri)
    {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try {
                // A FileNotFoundException from openFileDescriptor is an IOException, so it leads
                // to a null return. Default options decode an immutable bitmap, unlike the mutable
                // copy made on the older path.
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(inputUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Get only size, not the full bitmap
        try {
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            return null;
        }

        options.inJustDecodeBounds = false; // Now, load the actual bitmap
        options.inDither = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap decodedBitmap;
        try {
            FileInputStream imageStream = new FileInputStream(imagePath);
            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Data that BitmapFactory cannot decode as an image yields null here.
        if (decodedBitmap == null) {
            return null;
        }
        return decodedBitmap.copy(Bitmap.Config.ARGB_8888, true); // Ensure it's mutable
    }

    /**
     * Makes bmp the editing base: sets the image size, builds editedBitmap and its first history
     * entry, shows it in the front view, and draws the two indicators at the current brush size.
     * The finger indicator is placed 50 px from the left at half the screen height, and the cursor
     * cursorOffset above it; on a 2000 px tall screen that is y 1000 and 850. Both pulse from half
     * to full size around their centers, 1000 ms per cycle, repeated 3 times, for four cycles in
     * all.
     */
    public final void showPreviewBitmap(Bitmap bmp) {
        if (bmp != null) {
            imageWidth = bmp.getWidth();
            imageHeight = bmp.getHeight();
            initEditBitmaps(bmp);
            frontImageView.setImageBitmap(editedBitmap);
            frontImageView.setImageBitmapReset(editedBitmap, true, null);
            cursorPointView.setImageBitmap(createCircleBitmap(brushSize, brushSize / 2, Paint.Style.STROKE));
            fingerPointView.setImageBitmap(createCircleBitmap(brushSize, 10, Paint.Style.FILL_AND_STROKE));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(50, screenHeight/2, 0, 0);
            fingerPointView.setLayoutParams(params);
            ScaleAnimation firstAnimate = new ScaleAnimation(
                    0.5f,
                    1,
                    0.5f,
                    1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            // setFillAfter keeps the final full size once the pulses end.
            firstAnimate.setDuration(1000);
            firstAnimate.setFillAfter(true);
            firstAnimate.setRepeatCount(3);
            fingerPointView.startAnimation(firstAnimate);
            ScaleAnimation animate = new ScaleAnimation(
                    0.5f,
                    1,
                    0.5f,
                    1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            animate.setDuration(1000);
            animate.setFillAfter(true);
            animate.setRepeatCount(3);
            fingerPointView.startAnimation(animate);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            params1.setMargins(50, (screenHeight/2)-cursorOffset, 0, 0);
            cursorPointView.startAnimation(animate);
            cursorPointView.setLayoutParams(params1);
        }
    }

    /**
     * Starts a fresh stroke path, copies the bitmap into a new imageWidth by imageHeight
     * editedBitmap, binds the shared canvas to it for erase strokes, and pushes a copy as a
     * history entry. Earlier history is not cleared, so picking a candidate again adds to the
     * existing stack.
     */
    public void initEditBitmaps(Bitmap bitmap) {
        path = new Path();
        editedBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(editedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        pushHistory(Bitmap.createBitmap(editedBitmap));
    }

    /**
     * Keeps layer1 only where layer2 is transparent: DST_OUT multiplies layer1's alpha by one
     * minus layer2's alpha. A pixel under a fully opaque layer2 pixel (alpha 255) vanishes, one
     * under alpha 0 stays, and one under alpha 128 keeps about half. It returns null when out of
     * memory, which clears the image view that receives it.
     */
    public final Bitmap applyEraseMask(Bitmap layer1, Bitmap layer2) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(imageWidth, imageHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas offsetCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(false);
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OUT));
            offsetCanvas.drawBitmap(layer1, 0, 0, null);
            offsetCanvas.drawBitmap(layer2, 0, 0, paint);
            paint.setXfermode(null);
        } catch (OutOfMemoryError E) {
            result = null;
        }
        return result;
    }

    /**
     * With DST_IN, the destination's alpha is multiplied by the paint's alpha, here 0, so every
     * pixel under the stroke becomes transparent. On editedBitmap this erases, and on
     * overlayBitmap it opens the repair mask. Round caps and joins give smooth stroke ends, and
     * the width starts at brushSize, 40.
     */
    public void setupErasePaint() {
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(brushSize);
        eraserPaint.setFilterBitmap(false);
    }

    /**
     * Loads one interstitial and keeps it in interstitialAd. Paid events go to eventLogger.
     * PassportMakerApplication.adShowAllowed is false while the ad is on screen and true after
     * dismissal, a show failure or a load failure, and the reference is cleared in each of those
     * cases.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;

                        interstitialAd.setOnPaidEventListener(adValue -> {
                            eventLogger.logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                            eventLogger.trackAdRevenue(adValue);
                        });

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                PassportMakerApplication.adShowAllowed = true;
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                PassportMakerApplication.adShowAllowed = true;
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                PassportMakerApplication.adShowAllowed = false;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        PassportMakerApplication.adShowAllowed = true;
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; a RESULT_OK result shows a toast.
     */
    public final ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show();
                }
            }
    );


}
