/*
 * Checks the image editor end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels. It covers crop ratios and applying a crop, dragging and resizing the frame, rotating and
 * flipping with apply and cancel, saving, and cancelling. Each test opens the editor on a JPEG
 * through open, taps bars with Device.click, and reads back the crop view's bitmap, its crop, or
 * the editor's current bitmap. Sizes are compared exactly and colours by nearest.
 */
package com.valteza.icamera.os11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.valteza.icamera.os11.R;
import com.valteza.icamera.os11.crop_operation.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rotate and flip checks read pixels
public class EditImageActivityTest {

    @Before
    public void setUp() {
        // The device is reset and the camera folder made before each test, because saving writes
        // there.
        Device.prepare();
        Device.cameraFolder().mkdirs();
    }

    /** Opens the editor as the gallery does: "CurrentImage" is the path of a file with the JPEG. */
    private static EditImage_Activity open(byte[] jpeg) throws IOException {
        // The JPEG goes through a cache file because the editor is given a path, not the bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "current.jpg");
        Files.write(file.toPath(), jpeg);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImage_Activity.class)
                .putExtra("CurrentImage", file.getAbsolutePath());
        return Robolectric.buildActivity(EditImage_Activity.class, intent).setup().get();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Sizes are compared as "WxH" strings, so a failure shows both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void showsThePassedImage() throws IOException {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        assertSize(64, 48, editor.cropView.getImageBitmap());
        // The second bottom bar is hidden when the editor opens; the rotate test shows that cancel
        // hides it again.
        assertEquals(View.GONE, editor.findViewById(R.id.layoutGalleryBottomSecond).getVisibility());
    }

    @Test
    public void cropFramesTakeTheChosenRatioAndApplyKeepsTheCrop() throws IOException {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        Device.click(editor, R.id.layoutEditCrop);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutMainCrop).getVisibility());
        assertTrue(editor.findViewById(R.id.tvCrop).isSelected());
        assertSize(48, 36, editor.cropView.getCroppedBitmap()); // 75% of the image, any shape

        // 4:3 matches the 64x48 image, so 48x36 stays. Square is limited by the 36 height and
        // gives 36x36. 16:9 keeps width 48 and sets height to 48 / (16/9) = 27.
        Device.click(editor, R.id.layoutFourToThree);
        assertSize(48, 36, editor.cropView.getCroppedBitmap());
        Device.click(editor, R.id.layoutOneToOne);
        assertSize(36, 36, editor.cropView.getCroppedBitmap());
        Device.click(editor, R.id.layoutSixteenToNine);
        assertSize(48, 27, editor.cropView.getCroppedBitmap());

        // Apply replaces the image with the crop, so the shown bitmap is now 48x27.
        Device.click(editor, R.id.layoutRight);
        assertSize(48, 27, editor.cropView.getImageBitmap());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutGalleryBottomFirst).getVisibility());

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight);
        Device.click(editor, R.id.layoutEditCrop); // opens free again, whatever was chosen before
        assertTrue(editor.findViewById(R.id.tvCrop).isSelected());
        // Turning the 48x27 image clockwise gives 27x48. The free 75% frame is then 20.25x36 at
        // left 3.375, which getCroppedBitmap rounds to 20x36.
        assertSize(20, 36, editor.cropView.getCroppedBitmap());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // One DOWN, one MOVE and one UP, 20 ms apart, so the view sees the whole drag as a single
        // step to the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggingMovesTheFrameWithinTheImageAndACornerResizesItAtItsRatio() throws IOException {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        // The leftmost 12 columns are red and the rest blue, so a colour check shows where the
        // frame's left edge lies.
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 48; y++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        EditImage_Activity editor = open(Device.jpeg(image));
        CropImageView view = editor.cropView;
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);
        assertSize(64, 48, view.getCroppedBitmap()); // no frame outside crop mode: nothing moves

        Device.click(editor, R.id.layoutEditCrop); // the crop bar takes room: the view is laid out anew
        // The view centre is the image centre and this is updateFit's scale, provided the view has
        // no padding; both are read after the relayout.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        float scale = Math.min(view.getWidth() / 64f, view.getHeight() / 48f);
        // The free frame starts at x = (64 - 48) / 2 = 8, so column 0 of the crop is image column
        // 8, which is still red.
        assertEquals(Color.RED, nearest(view.getCroppedBitmap(), 0, 10));
        // The 40-pixel move is cut to the 8 pixels left on the right, so the frame goes to 16..64
        // and its column 0 turns blue.
        drag(view, cx, cy, cx + 40 * scale, cy);
        Bitmap moved = view.getCroppedBitmap();
        assertSize(48, 36, moved);
        assertEquals(Color.BLUE, nearest(moved, 0, 10));

        Device.click(editor, R.id.layoutOneToOne); // 36 x 36 centred: corners at 14,6 and 50,42
        // The bottom-right corner at 50,42 is dragged to image point 32,22. The distances are 18
        // and 16, and the square ratio raises them to 18x18 from the fixed top-left at 14,6.
        drag(view, cx + 18 * scale, cy + 18 * scale, cx, cy - 2 * scale);
        assertSize(18, 18, view.getCroppedBitmap());
    }

    /** Red, blue, green or white, whichever the JPEG pixel at x, y is closest to. */
    private static int nearest(Bitmap bitmap, int x, int y) {
        // Picks the candidate with the smallest squared RGB distance; alpha is ignored, and a tie
        // keeps the earlier colour.
        int pixel = bitmap.getPixel(x, y);
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int color : new int[] {Color.RED, Color.BLUE, Color.GREEN, Color.WHITE}) {
            int r = Color.red(pixel) - Color.red(color);
            int g = Color.green(pixel) - Color.green(color);
            int b = Color.blue(pixel) - Color.blue(color);
            if (r * r + g * g + b * b < bestDistance) {
                bestDistance = r * r + g * g + b * b;
                best = color;
            }
        }
        return best;
    }

    /** A 64x48 JPEG: red top left, blue top right, green bottom left, white bottom right. */
    private static byte[] quarters() {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Rows from 24 down form the lower half and columns from 32 the right half.
                image.setPixel(x, y, y < 24 ? (x < 32 ? Color.RED : Color.BLUE) : (x < 32 ? Color.GREEN : Color.WHITE));
            }
        }
        return Device.jpeg(image);
    }

    @Test
    public void rotateAndFlipApplyToTheImageAndCancelDropsThePreview() throws IOException {
        EditImage_Activity editor = open(quarters());
        Device.click(editor, R.id.layoutEditRotate);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutMainRotate).getVisibility());
        Device.click(editor, R.id.layoutClockWise);
        // A clockwise turn shows at once as 48x64; layoutWrong then cancels it and the 64x48 image
        // comes back.
        assertSize(48, 64, editor.cropView.getImageBitmap());
        Device.click(editor, R.id.layoutWrong);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutGalleryBottomFirst).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutGalleryBottomSecond).getVisibility());
        assertSize(64, 48, editor.cropView.getImageBitmap());

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutAntiClockWise, R.id.layoutRight);
        assertSize(48, 64, editor.currentBitmap); // the cancelled turn is not applied with it
        // An anticlockwise turn brings the blue top-right quarter to the top left.
        assertEquals(Color.BLUE, nearest(editor.currentBitmap, 0, 0));
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight);
        assertEquals(Color.RED, nearest(editor.currentBitmap, 0, 0)); // 90 back, not the sum again

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutHorizontalTurn, R.id.layoutRight);
        // A horizontal flip of the restored image brings the blue quarter to the top left, and the
        // vertical flip after it brings the white one.
        assertEquals(Color.BLUE, nearest(editor.cropView.getImageBitmap(), 0, 0));
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutVerticalTurn, R.id.layoutRight);
        assertEquals(Color.WHITE, nearest(editor.cropView.getImageBitmap(), 0, 0)); // both flips
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight);
        assertSize(48, 64, editor.cropView.getImageBitmap());
        // After both flips the bottom-left quarter is blue, and a clockwise turn moves it to the
        // top left.
        assertEquals(Color.BLUE, nearest(editor.cropView.getImageBitmap(), 0, 0));

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutHorizontalTurn,
                R.id.layoutClockWise, R.id.layoutRight);
        assertSize(48, 64, editor.currentBitmap); // turned twice: the turn before the flip counts once

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutHorizontalTurn, R.id.layoutWrong);
        assertSize(48, 64, editor.currentBitmap); // cancel drops a turn that a flip took in too
    }

    @Test
    public void saveWritesTheEditedImageOnlyAfterAnAppliedEdit() throws IOException {
        Device.cameraFolder().delete(); // the editor makes the folder it saves into
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        // Saving with no applied edit only shows a toast and writes no file.
        Device.click(editor, R.id.layoutEditSave);
        assertEquals("No Saving Changes", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.cameraFolder().listFiles().length);

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight, R.id.layoutEditSave);
        File[] saved = Device.cameraFolder().listFiles();
        assertEquals(1, saved.length);
        // The saved file is named by the timestamp pattern plus .jpg and holds the rotated 48x64
        // image. It is recorded in MediaStore with its path as DATA, and the editor returns
        // RESULT_OK.
        assertTrue(saved[0].getName(), saved[0].getName().matches(Device.STAMP + "\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        assertSize(48, 64, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        assertEquals(saved[0].getAbsolutePath(), shadowOf(editor.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Interstitial ad: stand-in-interstitial-camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesTheEditorWithoutAResult() throws IOException {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        // Cancel finishes the editor and leaves the result code at RESULT_CANCELED.
        Device.click(editor, R.id.layoutEditCancel);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
