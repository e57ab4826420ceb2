/*
 * A Drawable that reschedules itself through scheduleSelf every 16 ms while running, adding 6
 * degrees each time. It draws a round-capped 270-degree arc starting at that angle, sized to its
 * bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning loading arc: while started it turns a step each frame.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
    /**
     * 16 ms frames at 6 degrees each make one full turn in 60 frames, about 0.96 s.
     */
    private static final long FRAME_MS = 16;
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Kept within 0 to 360 by the modulo in run.
     */
    private float degrees;
    private boolean running;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int argb) {
        paint.setColor(argb);
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // The running check prevents a second chain of callbacks, which would double the
            // speed.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        // Clearing the flag also stops a run that is already on its way from scheduling again.
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        degrees = (degrees + DEGREES_PER_FRAME) % 360f;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A tenth of the shorter side, but at least 2 px: 48x48 bounds give 4.8 px, and 10x10
        // bounds give 2.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds);
        // Insetting by the stroke keeps the half of the line that lies outside the arc's path
        // within the bounds.
        arcBounds.inset(stroke, stroke);
        canvas.drawArc(arcBounds, degrees, 270f, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
