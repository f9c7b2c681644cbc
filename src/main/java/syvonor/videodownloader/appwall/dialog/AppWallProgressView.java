/*
 * Draws a two-dot loading indicator that pulses in grey. A ticker runs every 30 ms while the view
 * is attached, stepping a shared shade value up and down. The left dot is drawn in that shade and
 * grows as it lightens. The right dot uses the complementary shade and shrinks.
 */
package syvonor.videodownloader.appwall.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AppWallProgressView extends View {

    private PointF leftCenter;
    private PointF rightCenter;

    private float radius;

    private Paint paint;

    /**
     * Moves in steps of 8 and turns around only after crossing a bound. Starting at 55, it climbs
     * to 207, then falls to 47, so it stays inside the 0–255 range that Color.rgb accepts.
     */
    private int shade = 0x37;

    private boolean decreasing = false;

    private Runnable tickRunnable = new ProgressTicker();

    public AppWallProgressView(Context context) {
        super(context);
        init();
    }

    public AppWallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppWallProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        leftCenter = new PointF();
        rightCenter = new PointF();
        // Converts a base size of 10 dp to pixels; both the dot sizes and the spacing between dots
        // scale from it.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        // Posted once on attach. After that the ticker re-posts itself.
        post(tickRunnable);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending tick, so no redraws are scheduled after detach.
        removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(shade, shade, shade));
        // The two radii always add up to 1.5 * radius. For shade 55, the left dot is about 0.61 *
        // radius and the right about 0.89 * radius. The centres are 2.4 * radius apart, so the
        // dots never overlap.
        canvas.drawCircle(leftCenter.x, leftCenter.y, radius * 0.5f * (1f + shade / 255f), paint);
        int compliment = 255 - shade;
        paint.setColor(Color.rgb(compliment, compliment, compliment));
        canvas.drawCircle(rightCenter.x, rightCenter.y, radius * 0.5f * (2f - shade / 255f), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres sit 1.2 * radius on either side of the middle. w / 2 and h / 2 use integer
        // division.
        leftCenter.x = w / 2 - radius * 1.2f;
        leftCenter.y = h / 2;
        rightCenter.x = w / 2 + radius * 1.2f;
        rightCenter.y = h / 2;
    }

    class ProgressTicker implements Runnable {

        @Override
        public void run() {
            if (decreasing) {
                shade -= 8;
                if (shade < 0x37) {
                    decreasing = false;
                }
            } else {
                shade += 8;
                if (shade > 0xc8) {
                    decreasing = true;
                }
            }
            invalidate();
            postDelayed(this, 30);
        }
    }
}
