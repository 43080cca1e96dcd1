package com.valteza.icamera.os11.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.icamera.os11.R;
import com.valteza.icamera.os11.crop_operation.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

public class EditImage_Activity extends AppCompatActivity implements View.OnClickListener {

    CropImageView cropView;
    RelativeLayout bottomBarLayout, cropLayout, rotateLayout, cancelLayout, saveLayout,
            freeCropLayout, oneToOneLayout, fourToThreeLayout, sixteenToNineLayout,
            antiClockWiseLayout, clockWiseLayout, horizontalTurnLayout, verticalTurnLayout,
            wrongLayout, rightLayout;
    LinearLayout mainCropLayout, mainRotateLayout, bottomFirstLayout, bottomSecondLayout;
    TextView cropLabelFree, cropLabelOneToOne, cropLabelFourToThree, cropLabelSixteenToNine;
    File saveDirectory, outputFile;
    Bitmap currentBitmap;
    // currentBitmap as the crop or rotate mode found it, which cancel goes back to.
    Bitmap bitmapBeforeEdit;

    boolean isCropping = false;
    boolean isRotating = false;
    boolean hasUnsavedChanges = false;

    private int rotationDegrees;
    boolean isHorizontalFlipped = false;
    boolean isVerticalFlipped = false;
    boolean lastWasRotateLeft = false;
    boolean lastWasRotateRight = false;
    boolean lastWasHorizontalFlip = false;
    boolean lastWasVerticalFlip = false;

    private InterstitialAd interstitialAd;
    private int saveClickCount = 0;

    //@@@ Rotate current bitmap
    private Bitmap rotateBitmap(Bitmap bitmapToRotate) {
        Matrix matrix = new Matrix();
        // The pivot does not change the output: createBitmap moves the rotated bounds back to the
        // origin. Only the rotation angle matters, so the accumulated rotationDegrees is applied
        // in one step.
        matrix.postRotate(rotationDegrees, bitmapToRotate.getWidth(), bitmapToRotate.getHeight());
        return Bitmap.createBitmap(bitmapToRotate, 0, 0,
                bitmapToRotate.getWidth(), bitmapToRotate.getHeight(), matrix, true);
    }

    /* horizontal flip - flipDirection=2, vertical flip - flipDirection=1*/
    public static Bitmap flipBitmap(Bitmap srcBmp, int flipDirection) {
        Matrix matrix = new Matrix();

        // Only 1 (vertical) and 2 (horizontal) are accepted. Any other value returns null, and
        // createBitmap is not called.
        if (flipDirection == 1) matrix.preScale(1.0f, -1.0f); // vertical
        else if (flipDirection == 2) matrix.preScale(-1.0f, 1.0f); // horizontal
        else return null;

        return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
    }

    //@@@ Create time stamp for saving image
    private String createTimeStamp() {
        // The name has one-second resolution, so two files started in the same second get the same
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH.mm.ss");
        return dateFormat.format(new Date());
    }

    @Override
    public void onBackPressed() {
        // This closes without setting a result, so the caller gets RESULT_OK only if a save
        // succeeded earlier.
        finish();
    }

    //@@@ Action on OnClickListener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutEditCrop: // open crop editor
                showCropMode();
                break;
            case R.id.layoutEditRotate: // open rotate editor
                showRotateMode();
                break;
            case R.id.layoutEditCancel: // Cancel Edit Page
                closeEditor();
                break;
            case R.id.layoutEditSave: // Save Edit Image
                // On every second tap, the ad loaded earlier is shown if it is ready, and a fresh
                // one is then requested. showInterstitialIfReady has to run before the field is
                // replaced, or the loaded ad would be lost.
                saveClickCount++;
                if (saveClickCount == 2) {
                    showInterstitialIfReady();
                    interstitialAd = createInterstitialAd();
                    loadAd();
                    saveClickCount = 0;
                }
                saveImage();
                break;
            case R.id.layoutFreeCrop: // free crop
                setFreeCrop();
                break;
            case R.id.layoutOneToOne: // 1:1 crop
                setSquareCrop();
                break;
            case R.id.layoutFourToThree: // 4:3 crop
                setRatio43Crop();
                break;
            case R.id.layoutSixteenToNine: // 16:9 crop
                setRatio169Crop();
                break;
            case R.id.layoutAntiClockWise: // 90 degree anti-clock wise rotate
                rotateAntiClockWise();
                break;
            case R.id.layoutClockWise: // 90 degree clock wise rotate
                rotateClockWise();
                break;
            case R.id.layoutHorizontalTurn: // horizontal flipping
                flipHorizontal();
                break;
            case R.id.layoutVerticalTurn: // vertical flipping
                flipVertical();
                break;
            case R.id.layoutWrong: // Cancel Crop or Rotate
                cancelEdit();
                break;
            case R.id.layoutRight: // Apply Crop or Rotate Edit
                applyEdit();
                break;
            default:
                break;
        }
    }

    //@@@ Create Edit window
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_editimage);

        /************* Binding Layout Resources *************/
        bindResources();

        /************* Output file in the default directory, if it exists *************/
        saveDirectory = new File(Environment.getExternalStorageDirectory() + "/CameraApp");
        // A missing folder is created here; outputFile stays null only if that fails.
        if (saveDirectory.exists() || saveDirectory.mkdirs()) {
            outputFile = new File(saveDirectory.getAbsolutePath() + File.separator
                    + createTimeStamp() + ".jpg");
        }

        /************* Set Edited Image to CropImageView *************/
        if (getIntent().hasExtra("CurrentImage")) {
            // "CurrentImage" is the path of the file to edit. If decoding fails, currentBitmap
            // stays null and the view is left empty. Every later null check depends on this.
            currentBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("CurrentImage"));

            if (currentBitmap != null) {
                cropView.setImageBitmap(currentBitmap);
                // The crop frame is hidden until crop mode is opened, so the plain image looks
                // unedited.
                cropView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
                cropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
                cropView.setFrameColor(Color.TRANSPARENT);
                cropView.setOverlayColor(Color.TRANSPARENT);
            }
        }

        /************* Load ads *************/
        interstitialAd = createInterstitialAd();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //@@@ Initialize all resources
    private void bindResources() {
        cropView = (CropImageView) findViewById(R.id.mCropImageViewEdit);

        bottomBarLayout = (RelativeLayout) findViewById(R.id.layoutGalleryBottom);
        bottomFirstLayout = (LinearLayout) findViewById(R.id.layoutGalleryBottomFirst);
        bottomSecondLayout = (LinearLayout) findViewById(R.id.layoutGalleryBottomSecond);
        cropLayout = (RelativeLayout) findViewById(R.id.layoutEditCrop);
        rotateLayout = (RelativeLayout) findViewById(R.id.layoutEditRotate);
        cancelLayout = (RelativeLayout) findViewById(R.id.layoutEditCancel);
        saveLayout = (RelativeLayout) findViewById(R.id.layoutEditSave);

        mainCropLayout = (LinearLayout) findViewById(R.id.layoutMainCrop);
        freeCropLayout = (RelativeLayout) findViewById(R.id.layoutFreeCrop);
        oneToOneLayout = (RelativeLayout) findViewById(R.id.layoutOneToOne);
        fourToThreeLayout = (RelativeLayout) findViewById(R.id.layoutFourToThree);
        sixteenToNineLayout = (RelativeLayout) findViewById(R.id.layoutSixteenToNine);

        mainRotateLayout = (LinearLayout) findViewById(R.id.layoutMainRotate);
        antiClockWiseLayout = (RelativeLayout) findViewById(R.id.layoutAntiClockWise);
        clockWiseLayout = (RelativeLayout) findViewById(R.id.layoutClockWise);
        horizontalTurnLayout = (RelativeLayout) findViewById(R.id.layoutHorizontalTurn);
        verticalTurnLayout = (RelativeLayout) findViewById(R.id.layoutVerticalTurn);
        wrongLayout = (RelativeLayout) findViewById(R.id.layoutWrong);
        rightLayout = (RelativeLayout) findViewById(R.id.layoutRight);

        cropLabelFree = (TextView) findViewById(R.id.tvCrop);
        cropLabelOneToOne = (TextView) findViewById(R.id.tvCropOneToOne);
        cropLabelFourToThree = (TextView) findViewById(R.id.tvCropFourToThree);
        cropLabelSixteenToNine = (TextView) findViewById(R.id.tvCropSixteenToNine);

        cropLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        freeCropLayout.setOnClickListener(this);
        oneToOneLayout.setOnClickListener(this);
        fourToThreeLayout.setOnClickListener(this);
        sixteenToNineLayout.setOnClickListener(this);
        antiClockWiseLayout.setOnClickListener(this);
        clockWiseLayout.setOnClickListener(this);
        horizontalTurnLayout.setOnClickListener(this);
        verticalTurnLayout.setOnClickListener(this);
        wrongLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    //@@@ Open Crop mode
    private void showCropMode() {
        bottomFirstLayout.setVisibility(View.GONE);
        bottomSecondLayout.setVisibility(View.VISIBLE);

        mainCropLayout.setVisibility(View.VISIBLE);
        mainRotateLayout.setVisibility(View.GONE);

        setFreeCrop();
        bitmapBeforeEdit = currentBitmap;

        if(currentBitmap != null) {
            // The initial crop frame covers 75% of the image.
            cropView.setInitialFrameScale(0.75f);
            cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropView.setFrameColor(Color.parseColor("#9400D3")); // frame color
            cropView.setOverlayColor(Color.parseColor("#AA1C1C1C")); // overlay color
        }

        isCropping = true;
        isRotating = false;
    }

    //@@@ Open Rotate mode
    private void showRotateMode() {
        bottomFirstLayout.setVisibility(View.GONE);
        bottomSecondLayout.setVisibility(View.VISIBLE);

        mainRotateLayout.setVisibility(View.VISIBLE);
        mainCropLayout.setVisibility(View.GONE);
        bitmapBeforeEdit = currentBitmap;

        isRotating = true;
        isCropping = false;
    }

    //@@@ Save the image in the external storage
    private void saveImage() {
        // Only applyEdit sets this flag, and saving never clears it. Each later tap on Save writes
        // the file again.
        if (hasUnsavedChanges) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Whatever cropView currently shows is saved.
            currentBitmap = cropView.getImageBitmap();

            // If there is no bitmap, nothing is compressed and an empty byte array is written,
            // which leaves a zero-byte file.
            if (currentBitmap != null) {
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }

            try {
                // outputFile is chosen once in onCreate, so every save in this activity writes to
                // the same file.
                try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                    fileOutputStream.write(outputStream.toByteArray());
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // This inserts a row pointing at the file just written, so the image shows up in
                // the media store and in gallery apps.
                values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
                this.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // RESULT_OK is set only after both the write and the media insert succeed. If an
                // IOException occurs, the caller's result is left as it was and a toast says so.
                setResult(RESULT_OK, new Intent());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Image Not saved", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Saving Changes", Toast.LENGTH_SHORT).show();
        }
    }

    //@@@ Close Edit Window
    private void closeEditor() {
        finish();
    }

    //@@@ Free crop setting
    private void setFreeCrop() {
        cropView.setCropMode(CropImageView.CropMode.FREE);
        cropLabelFree.setSelected(true);
        cropLabelOneToOne.setSelected(false);
        cropLabelFourToThree.setSelected(false);
        cropLabelSixteenToNine.setSelected(false);
    }

    //@@@ Square crop setting
    private void setSquareCrop() {
        cropView.setCropMode(CropImageView.CropMode.SQUARE);
        cropLabelOneToOne.setSelected(true);
        cropLabelFree.setSelected(false);
        cropLabelFourToThree.setSelected(false);
        cropLabelSixteenToNine.setSelected(false);
    }

    //@@@ 4:3 ratio crop setting
    private void setRatio43Crop() {
        cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        cropLabelFourToThree.setSelected(true);
        cropLabelFree.setSelected(false);
        cropLabelOneToOne.setSelected(false);
        cropLabelSixteenToNine.setSelected(false);
    }

    //@@@ 16:9 ratio crop setting
    private void setRatio169Crop() {
        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        cropLabelSixteenToNine.setSelected(true);
        cropLabelFree.setSelected(false);
        cropLabelOneToOne.setSelected(false);
        cropLabelFourToThree.setSelected(false);
    }

    //@@@ Rotate by 90 degrees anti-clock wise
    private void rotateAntiClockWise() {
        // rotationDegrees is the rotation still pending on currentBitmap, and is not wrapped. For
        // example, four clockwise taps give 360 and two anti-clockwise taps give -180. Each preview
        // rotates currentBitmap by the whole total; it returns to 0 once written into currentBitmap.
        rotationDegrees = rotationDegrees - 90;

        if (currentBitmap != null) {
            cropView.setImageBitmap(rotateBitmap(currentBitmap));
        }

        lastWasRotateLeft = true;
        lastWasRotateRight = false;
        lastWasHorizontalFlip = false;
        lastWasVerticalFlip = false;
    }

    //@@@ Rotate by 90 degrees clock wise
    private void rotateClockWise() {
        rotationDegrees = rotationDegrees + 90;

        if (currentBitmap != null) {
            cropView.setImageBitmap(rotateBitmap(currentBitmap));
        }

        lastWasRotateRight = true;
        lastWasRotateLeft = false;
        lastWasHorizontalFlip = false;
        lastWasVerticalFlip = false;
    }

    //@@@ Flip image horizontally
    private void flipHorizontal() {
        // A rotation that is still pending is first written into currentBitmap, so the flip
        // preview starts from the rotated image, and later rotations start again from 0.
        if (lastWasRotateLeft || lastWasRotateRight) {
            currentBitmap = rotateBitmap(currentBitmap);
            rotationDegrees = 0;
        }
        // horizontal flip - direction=2
        if (isHorizontalFlipped) {
            if (currentBitmap != null) {
                // Two horizontal flips cancel each other, so this shows currentBitmap unflipped
                // and undoes the earlier preview. currentBitmap itself is never flipped here.
                cropView.setImageBitmap(flipBitmap(flipBitmap(currentBitmap, 2), 2));
            }
            // This flag records whether the preview shows a horizontal flip. Each tap toggles it.
            isHorizontalFlipped = false;
        } else {
            if (currentBitmap != null) {
                cropView.setImageBitmap(flipBitmap(currentBitmap, 2)); // horizontal flip - direction=2
            }
            isHorizontalFlipped = true;
        }

        lastWasHorizontalFlip = true;
        lastWasVerticalFlip = false;
        lastWasRotateLeft = false;
        lastWasRotateRight = false;
    }

    //@@@ Flip image vertically
    private void flipVertical() {
        if (lastWasRotateLeft || lastWasRotateRight) {
            currentBitmap = rotateBitmap(currentBitmap);
            rotationDegrees = 0;
        }
        // vertical flip - direction=1
        if (isVerticalFlipped) {
            if (currentBitmap != null) {
                // Two vertical flips cancel each other, so this shows currentBitmap unflipped.
                // currentBitmap itself stays unchanged.
                cropView.setImageBitmap(flipBitmap(flipBitmap(currentBitmap, 1), 1));
            }
            isVerticalFlipped = false;
        } else {
            if (currentBitmap != null) {
                cropView.setImageBitmap(flipBitmap(currentBitmap, 1)); // vertical flip - direction=1
            }
            // This flag records whether the preview shows a vertical flip. Each tap toggles it.
            isVerticalFlipped = true;
        }

        lastWasVerticalFlip = true;
        lastWasHorizontalFlip = false;
        lastWasRotateLeft = false;
        lastWasRotateRight = false;
    }

    //@@@ Cancel crop or rotate edit
    private void cancelEdit() {
        // The preview is dropped: the view shows the bitmap from before the mode opened again, also
        // when a flip wrote a pending rotation into currentBitmap, and the pending rotation and
        // flips are forgotten. isCropping and isRotating keep their values.
        bottomFirstLayout.setVisibility(View.VISIBLE);
        bottomSecondLayout.setVisibility(View.GONE);

        cropLabelFree.setSelected(false);
        cropLabelOneToOne.setSelected(false);
        cropLabelFourToThree.setSelected(false);
        cropLabelSixteenToNine.setSelected(false);

        currentBitmap = bitmapBeforeEdit;
        if(currentBitmap != null) {
            cropView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
            cropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
            cropView.setFrameColor(Color.TRANSPARENT);
            cropView.setOverlayColor(Color.TRANSPARENT);
            cropView.setImageBitmap(currentBitmap);
        }
        rotationDegrees = 0;
        isHorizontalFlipped = false;
        isVerticalFlipped = false;
        lastWasRotateLeft = false;
        lastWasRotateRight = false;
        lastWasHorizontalFlip = false;
        lastWasVerticalFlip = false;
    }

    //@@@ Apply crop or rotate edit
    private void applyEdit() {
        bottomFirstLayout.setVisibility(View.VISIBLE);
        bottomSecondLayout.setVisibility(View.GONE);

        cropLabelFree.setSelected(false);
        cropLabelOneToOne.setSelected(false);
        cropLabelFourToThree.setSelected(false);
        cropLabelSixteenToNine.setSelected(false);

        cropView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
        cropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);

        cropView.setFrameColor(Color.TRANSPARENT);
        cropView.setOverlayColor(Color.TRANSPARENT);

        if (isCropping) {
            // The crop frame is applied and the cropped bitmap becomes the new base for later
            // edits.
            currentBitmap = cropView.getCroppedBitmap();
            cropView.setImageBitmap(currentBitmap);
        } else if (isRotating) {
            // The rotate, horizontal flip and vertical flip flags exclude each other, so only the
            // most recent tool in this session is applied.
            if (lastWasRotateLeft || lastWasRotateRight) {
                currentBitmap = rotateBitmap(currentBitmap);
                rotationDegrees = 0;
                cropView.setImageBitmap(currentBitmap);
            } else if (lastWasHorizontalFlip) {
                // The flip that the view shows is kept as currentBitmap, so the next flip starts
                // unflipped from it.
                currentBitmap = cropView.getImageBitmap();
                isHorizontalFlipped = false;
            } else if (lastWasVerticalFlip) {
                currentBitmap = cropView.getImageBitmap();
                isVerticalFlipped = false;
            }
        }

        // Clearing the mode and last-action flags means a second tap on apply without a new action
        // changes nothing. The flag of a flip that was not applied is kept.
        isRotating = false;
        isCropping = false;
        lastWasRotateLeft = false;
        lastWasRotateRight = false;
        lastWasHorizontalFlip = false;
        lastWasVerticalFlip = false;

        // From here on, Save writes a file even if the applied edit left the image unchanged.
        hasUnsavedChanges = true;
    }


    private InterstitialAd createInterstitialAd() {
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdListener adListener = new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }
        };
        ad.setAdListener(adListener);
        return ad;
    }

    // Shows the current interstitial when it is ready
    private void showInterstitialIfReady() {
        // The ad is shown only when it has finished loading. Otherwise the tap simply goes on to
        // save.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The same keyword-tagged request is built each time an ad is loaded.
        AdRequest adRequestInters = builder.addKeyword("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequestInters);
    }

}
