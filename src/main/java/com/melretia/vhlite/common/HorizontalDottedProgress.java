/*
 * Custom view that, once attached to a window, runs an endlessly repeating 500 ms animation. The
 * animation's only effect is to invalidate the view on every step, which makes onDraw run again.
 * Each repeat advances the public frameIndex counter, and onMeasure fixes the view's size whatever
 * the layout asks for.
 */
package com.melretia.vhlite.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class HorizontalDottedProgress extends View {

    public HorizontalDottedProgress(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Counter that the animation listener advances once per repeat, so every 500 ms while the view
     * is attached.
     */
    public int frameIndex;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final BounceAnimation anim = new BounceAnimation();
        anim.setDuration(500);
        // A repeat count of -1 equals Animation.INFINITE, so the animation runs until it is
        // cleared.
        anim.setRepeatCount(-1);
        anim.setInterpolator(new LinearInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                frameIndex = ++frameIndex;
                if (frameIndex == 0) {
                    frameIndex = 0;
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // startAnimation attaches the animation to this view, and the view then calls
        // applyTransformation on each frame.
        startAnimation(anim);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();
        int myColor = Color.parseColor("#400B75");

        paint.setColor(myColor);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super.onMeasure computed: the measured size is always 198 by 0 pixels,
        // whatever the width and height specs say.
        final int w = 198;
        int h = 0;
        setMeasuredDimension(w, h);
    }

    /**
     * Applies no transformation of its own; its invalidate call resolves to the outer view and is
     * what makes that view redraw on each frame.
     */
    public class BounceAnimation extends Animation {
        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            invalidate();
        }
    }
}
