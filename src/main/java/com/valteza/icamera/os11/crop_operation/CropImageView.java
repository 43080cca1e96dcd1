/*
 * Draws the bitmap scaled to fit and centred, darkens the area outside a crop rectangle, and lets
 * one finger move or resize that rectangle. updateFit turns the view's size into a scale and an
 * offset. onDraw and onTouchEvent both call it, so drawing and touch always share one mapping.
 * setImageBitmap, setCropMode and setInitialFrameScale all rebuild the frame through resetFrame,
 * so any of them discards a frame the user dragged. getCroppedBitmap cuts the current frame out of
 * the current bitmap.
 */
package com.valteza.icamera.os11.crop_operation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred in the view, with a crop frame over it. The frame is kept in
 * the bitmap's own pixels; a drag inside it moves it and a drag on a corner resizes it, within the
 * image and, unless the mode is FREE, at the mode's width:height ratio.
 */
public class CropImageView extends ImageView {

    public enum CropMode { FREE, SQUARE, RATIO_4_3, RATIO_16_9 }

    public enum ShowMode { SHOW_ALWAYS, NOT_SHOW }

    /**
     * When the room between the anchor and the image edge is smaller than this, resizeTo uses that
     * room as the minimum instead, so the frame never leaves the image.
     */
    private static final float MIN_FRAME_SIZE = 16; // smallest frame side, in bitmap pixels

    private Bitmap bitmap;
    /**
     * Ordered so that left <= right and top <= bottom; moveBy and resizeTo keep it inside 0..width
     * by 0..height of the bitmap.
     */
    private final RectF frame = new RectF();
    private final RectF viewFrame = new RectF(); // the frame in view pixels, reused by onDraw
    /**
     * The fraction of each bitmap side that the frame gets on reset, before the ratio trims one
     * side; for 64x48 at 0.75 that is 48x36.
     */
    private float initialFrameScale = 1f;
    private CropMode cropMode = CropMode.FREE;
    private boolean showHandles = true;
    private boolean showGuides = true;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float density;

    // bitmap -> view: view = bitmap * scale + offset
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    /**
     * -1 while no corner is held; ACTION_DOWN sets it from cornerAt, and any action other than
     * MOVE clears it.
     */
    private int touchedCorner = -1; // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
    /**
     * True only when the down landed inside the frame but on no corner.
     */
    private boolean movingFrame;
    /**
     * The last touch in bitmap pixels, so moveBy gets the change between consecutive MOVE events
     * rather than the change from the down.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels for the stroke width, the handle radius and the touch reach.
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        // Both the frame paint and the handle paint get the same colour here and in every later
        // call.
        setFrameColor(Color.WHITE);
        setOverlayColor(Color.parseColor("#AA000000"));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Any earlier frame is discarded. A crop mode chosen before the bitmap arrived takes
        // effect now, because resetFrame does nothing while the bitmap is null.
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setInitialFrameScale(float initialFrameScale) {
        this.initialFrameScale = initialFrameScale;
        resetFrame();
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        // Hiding the handles also turns off touch, because onTouchEvent refuses every event while
        // showHandles is false.
        showHandles = mode == ShowMode.SHOW_ALWAYS;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        showGuides = mode == ShowMode.SHOW_ALWAYS;
        invalidate();
    }

    public void setFrameColor(int color) {
        framePaint.setColor(color);
        handlePaint.setColor(color);
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    /** The part of the shown bitmap under the frame, in that bitmap's own pixels. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Rounds the float frame to whole pixels, then clamps width and height so each is at least
        // 1 and stays inside the bitmap, as createBitmap needs. Example for 16:9 on 64x48: the
        // frame 8,10.5 to 56,37.5 gives left 8, top 11, width 48, height 27.
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Width:height of the crop mode, 0 for FREE. */
    private float ratio() {
        // FREE gives 0, and every caller tests ratio > 0 to skip the ratio step.
        switch (cropMode) {
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_16_9:
                return 16f / 9f;
            default:
                return 0f;
        }
    }

    /** Centres a frame of initialFrameScale of the image, as large as the mode's ratio allows. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        // Example for 64x48 at 0.75: the start is 48x36. SQUARE has 48/36 > 1, so width drops to
        // 36 and the frame is 14,6 to 50,42. RATIO_16_9 has 1.33 < 1.78, so height drops to 48 /
        // (16/9) = 27.
        float width = bitmap.getWidth() * initialFrameScale;
        float height = bitmap.getHeight() * initialFrameScale;
        float ratio = ratio();
        if (ratio > 0) {
            // Only the side that is too long for the ratio is shortened, so the frame never grows
            // past the initial fraction of the image.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // Equal margins on both sides centre the frame in the bitmap.
        frame.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
        invalidate();
    }

    private void updateFit() {
        // Padding is taken off first. The smaller of the two scale factors then makes the whole
        // bitmap fit, and the other axis gets equal margins. Example: with 640x400 content and a
        // 64x48 bitmap, scale is min(10, 8.33) = 8.33, the image is drawn at 533x400, offsetX is
        // about 53 and offsetY is 0.
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
        offsetX = getPaddingLeft() + (availableWidth - bitmap.getWidth() * scale) / 2;
        offsetY = getPaddingTop() + (availableHeight - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Recomputed on every draw, so a change of view size needs no separate hook.
        updateFit();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        float imageRight = offsetX + bitmap.getWidth() * scale;
        float imageBottom = offsetY + bitmap.getHeight() * scale;
        RectF f = viewFrame;
        f.set(offsetX + frame.left * scale, offsetY + frame.top * scale,
                offsetX + frame.right * scale, offsetY + frame.bottom * scale);
        // Four bands cover the image outside the frame without overlapping. The top and bottom
        // bands span the full width, and the left and right bands span only the frame's height, so
        // a translucent overlay colour is never applied twice.
        canvas.drawRect(offsetX, offsetY, imageRight, f.top, overlayPaint);
        canvas.drawRect(offsetX, f.bottom, imageRight, imageBottom, overlayPaint);
        canvas.drawRect(offsetX, f.top, f.left, f.bottom, overlayPaint);
        canvas.drawRect(f.right, f.top, imageRight, f.bottom, overlayPaint);
        canvas.drawRect(f, framePaint);

        if (showGuides) {
            // i = 1 and i = 2 draw the lines at one third and two thirds of the frame in each
            // direction.
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3;
                float y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, framePaint);
                canvas.drawLine(f.left, y, f.right, y, framePaint);
            }
        }
        if (showHandles) {
            // The radius is 6 dp, and the circles sit on the four corners of the frame in view
            // space.
            float radius = 6 * density;
            canvas.drawCircle(f.left, f.top, radius, handlePaint);
            canvas.drawCircle(f.right, f.top, radius, handlePaint);
            canvas.drawCircle(f.right, f.bottom, radius, handlePaint);
            canvas.drawCircle(f.left, f.bottom, radius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The frame can be dragged only while its handles are shown, i.e. in crop mode.
        if (bitmap == null || !showHandles) {
            return false;
        }
        updateFit();
        // Maps the touch point back to bitmap pixels by inverting view = bitmap * scale + offset.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp reach is divided by scale, so the grab area keeps the same size on
                // screen at any zoom. A corner takes priority over the body of the frame.
                touchedCorner = cornerAt(x, y, 24 * density / scale);
                movingFrame = touchedCorner < 0 && frame.contains(x, y);
                lastX = x;
                lastY = y;
                // Returning false when nothing was hit gives up the gesture, so this view gets no
                // MOVE or UP for it.
                return touchedCorner >= 0 || movingFrame;
            case MotionEvent.ACTION_MOVE:
                // Resizing follows the finger's absolute position; moving follows the change since
                // the last event.
                if (touchedCorner >= 0) {
                    resizeTo(x, y);
                } else if (movingFrame) {
                    moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // UP, CANCEL and every other action, including a second finger going down, end the
            // drag.
            default:
                touchedCorner = -1;
                movingFrame = false;
                return true;
        }
    }

    private int cornerAt(float x, float y, float reach) {
        // Each corner is matched within a square of half-side reach, tested in index order. When
        // the frame is small enough for the squares to overlap, the lower index wins.
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void moveBy(float dx, float dy) {
        // dx and dy are clamped to the room on each side, so the frame keeps its size and stays in
        // the image. Example: for a frame at 8..56 on a 64-wide image, dx 40 becomes min(40, 8) =
        // 8 and the frame ends at 16..64.
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Moves the touched corner to x, y; the opposite corner stays where it is. */
    private void resizeTo(float x, float y) {
        // Left corners (0 and 3) grow leftwards and top corners (0 and 1) grow upwards, shown by a
        // sign of -1. The anchor is the frame edge opposite the touched corner, and it stays
        // fixed.
        float signX = (touchedCorner == 0 || touchedCorner == 3) ? -1 : 1;
        float signY = (touchedCorner == 0 || touchedCorner == 1) ? -1 : 1;
        float anchorX = signX < 0 ? frame.right : frame.left;
        float anchorY = signY < 0 ? frame.bottom : frame.top;
        // The room between the anchor and the image edge on the dragged side.
        float maxWidth = signX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = signY < 0 ? anchorY : bitmap.getHeight() - anchorY;
        // The finger's distance from the anchor is clamped to that room and raised to at least
        // MIN_FRAME_SIZE. A finger past the anchor gives a negative distance, so the frame shrinks
        // to the minimum instead of flipping.
        float width = Math.max(Math.min(MIN_FRAME_SIZE, maxWidth), Math.min((x - anchorX) * signX, maxWidth));
        float height = Math.max(Math.min(MIN_FRAME_SIZE, maxHeight), Math.min((y - anchorY) * signY, maxHeight));

        float ratio = ratio();
        if (ratio > 0) {
            // The shorter side is lengthened to match the ratio, then the pair is scaled down if
            // either side exceeds its room, width first. Example: for the square 14,6 to 50,42
            // with the bottom-right corner dragged to 32,22, the distances are 18 and 16, height
            // rises to 18, both fit, and the frame becomes 14,6 to 32,24.
            if (width / height > ratio) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            if (width > maxWidth) {
                width = maxWidth;
                height = width / ratio;
            }
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        float cornerX = anchorX + signX * width;
        float cornerY = anchorY + signY * height;
        // min and max put the anchor and the new corner in order, whichever side was dragged.
        frame.set(Math.min(anchorX, cornerX), Math.min(anchorY, cornerY),
                Math.max(anchorX, cornerX), Math.max(anchorY, cornerY));
    }
}
