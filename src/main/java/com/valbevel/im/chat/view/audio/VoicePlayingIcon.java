/*
 * Draws three bars in a width split into seven equal slots, using slots 1, 3 and 5. While playing,
 * each draw shifts the bar heights one step and asks for another draw 300 ms later, which keeps
 * the animation running until stop is called.
 */
package com.valbevel.im.chat.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that rise and fall in turn while started (recording or playing a voice message) and
 * stand still at half height otherwise.
 */
public class VoicePlayingIcon extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int step;

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1677FF);
    }

    public void start() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        step = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 7f;
        for (int i = 0; i < 3; i++) {
            // While playing, heights are 0.3, 0.65 or 1.0 of the view's height. At step 0 the bars
            // are 0.3, 0.65, 1.0; at step 1 they are 0.65, 1.0, 0.3.
            float height = getHeight() * (playing ? 0.3f + 0.35f * ((step + i) % 3) : 0.5f);
            canvas.drawRect(barWidth * (2 * i + 1), (getHeight() - height) / 2, barWidth * (2 * i + 2), (getHeight() + height) / 2, paint);
        }
        if (playing) {
            // Any other redraw while playing also advances a step.
            step++;
            postInvalidateDelayed(300);
        }
    }
}
