/*
 * Shows a SeekBar vertically, with the top at max and the bottom at 0. Measure and size calls pass
 * width and height swapped, drawing is rotated -90 degrees, and touches are turned into progress
 * from the Y coordinate. Because onTouchEvent handles touch itself, it calls the listener's start,
 * stop and change callbacks itself through a copy of the listener kept in this class.
 */
package com.pridavel.scrollread.sbga_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SBGA_VerticalSeekBar extends SeekBar {

    /**
     * Set by the start-tracking helper and cleared by the stop-tracking helper. ACTION_MOVE and
     * ACTION_CANCEL check it so that start and stop callbacks stay paired.
     */
    private boolean mIsDragging;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    public SBGA_VerticalSeekBar(Context context) {
        super(context);
    }

    public SBGA_VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBGA_VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swaps width and height so the superclass lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result so the view ends up tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating about the origin turns the horizontal bar upward. Shifting by minus the height
        // moves it back inside the view's bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Compares the raw getAction value, so extra-finger pointer actions match no case but are
        // still consumed.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.onStartTrackingTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.mIsDragging) {
                    this.onStartTrackingTouch();
                }
                // Only Y values inside [0, height) change progress. Example: max 100, height 400,
                // Y 100 gives 100 - 25 = 75.
                if (event.getY() < this.getHeight() && event.getY() >= 0) {
                    this.setProgress(this.getMax() - (int) (this.getMax() * event
                            .getY() / this.getHeight()));
                    // Runs the swapped size update again with the current size, so the superclass
                    // repositions its drawables for the new progress.
                    this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
                    // Passes the listener the same computed value with fromUser set to true.
                    this.onProgressChanged(this,
                            this.getMax()
                                    - (int) (this.getMax() * event.getY() / this
                                    .getHeight()), true);
                }
                break;
            case MotionEvent.ACTION_UP:
                this.onStopTrackingTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.mIsDragging) {
                    this.onStopTrackingTouch();
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(
            SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Keeps its own reference because the listener stored by the superclass is private, and
        // the tracking helpers need it.
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    private void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    private void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    private void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }
}
