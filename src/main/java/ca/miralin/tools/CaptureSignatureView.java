package ca.miralin.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * The view in which a person signs with a finger. The strokes are kept in memory, so the signature
 * can still be read once the view has left the screen (SignatureDialog is dismissed before the
 * form reads it). The image is black strokes on white, at the size of the view.
 */
public class CaptureSignatureView extends View {

    private static final float STROKE_WIDTH_DP = 3f;
    /**
     * A finger move shorter than this (in pixels) is not added to the stroke.
     */
    private static final float TOUCH_TOLERANCE = 2f;

    /**
     * Every stroke drawn so far, one sub-path per stroke.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private float mLastX;
    private float mLastY;
    private boolean mHadTraced = false;

    public CaptureSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Down starts a stroke, move extends it (with the points the system batched in between), up
     * ends it. A touch without a move leaves a dot.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke over.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                mHadTraced = true;
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Closes the stroke at the finger, which also draws the dot of a simple touch.
                mPath.lineTo(x, y);
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        if (Math.abs(x - mLastX) >= TOUCH_TOLERANCE || Math.abs(y - mLastY) >= TOUCH_TOLERANCE) {
            // Smooths the stroke: a curve through the middle of each step.
            mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
            mLastX = x;
            mLastY = y;
        }
    }

    /**
     * True once the person has touched the view to sign.
     */
    public boolean getHadTraced() {
        return mHadTraced;
    }

    /**
     * A new image of the signature, at the size of the view. A view never laid out gives an image
     * just large enough for the strokes (at least one pixel).
     */
    public Bitmap getBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            RectF bounds = new RectF();
            mPath.computeBounds(bounds, true);
            float margin = mPaint.getStrokeWidth();
            width = Math.max(1, (int) Math.ceil(bounds.right + margin));
            height = Math.max(1, (int) Math.ceil(bounds.bottom + margin));
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }

    /**
     * The signature image (getBitmap) as PNG, encoded in Base64 (Base64.DEFAULT), as stored in
     * a circle check signature and decoded with Base64.decode and BitmapFactory.
     */
    public String getBytes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
