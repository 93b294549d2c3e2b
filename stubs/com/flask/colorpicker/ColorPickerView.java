// Replacement for the com.flask.colorpicker library (not served here): a small working colour picker.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of small colour circles: ring 0 is one white circle at the centre, and each ring out to
 * ring density - 1 holds 6 * ring circles of rising saturation (full at the edge). The hue goes
 * round anticlockwise from red at the right (3 o'clock). A touch picks the circle nearest the
 * finger. The selected colour is shown as a larger ringed circle over the closest-coloured circle.
 */
public class ColorPickerView extends View {

    /** How the circles are laid out; only the flower wheel exists here. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int PREFERRED_SIZE_DP = 240;

    private final List<Circle> circles = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private float circleRadius;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.DKGRAY);
    }

    /** Number of rings, the centre included; at least 2. */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        buildCircles(getWidth(), getHeight());
        invalidate();
    }

    /** Selects a colour without telling the listener (for code, not the user). */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Told of each colour the user picks by touch. */
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (PREFERRED_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(preferred, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCircles(w, h);
    }

    private void buildCircles(int width, int height) {
        circles.clear();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Ring spacing, so that the outer circles just fit inside the view.
        float step = Math.min(width, height) / (2f * density - 1f);
        circleRadius = step * 0.45f;
        float cx = width / 2f;
        float cy = height / 2f;
        for (int ring = 0; ring < density; ring++) {
            int count = ring == 0 ? 1 : 6 * ring;
            float saturation = ring / (density - 1f);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                float x = cx + ring * step * (float) Math.cos(angle);
                float y = cy - ring * step * (float) Math.sin(angle);
                int color = Color.HSVToColor(new float[]{360f * i / count, saturation, 1f});
                circles.add(new Circle(x, y, color));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Circle circle : circles) {
            fillPaint.setColor(circle.color);
            canvas.drawCircle(circle.x, circle.y, circleRadius, fillPaint);
        }
        Circle mark = closestInColour(selectedColor);
        if (mark != null) {
            fillPaint.setColor(selectedColor);
            canvas.drawCircle(mark.x, mark.y, circleRadius * 1.6f, fillPaint);
            canvas.drawCircle(mark.x, mark.y, circleRadius * 1.6f, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Here the listener is told on every down, move and up, so a drag reports each
                // circle crossed; the library reports a selection only when the finger lifts.
                Circle picked = nearestTo(event.getX(), event.getY());
                if (picked != null) {
                    setSelectedColor(picked.color);
                    if (listener != null) {
                        listener.onColorSelected(picked.color);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Circle nearestTo(float x, float y) {
        Circle nearest = null;
        float best = Float.MAX_VALUE;
        for (Circle circle : circles) {
            float dx = circle.x - x;
            float dy = circle.y - y;
            float distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                nearest = circle;
            }
        }
        return nearest;
    }

    private Circle closestInColour(int color) {
        Circle closest = null;
        int best = Integer.MAX_VALUE;
        for (Circle circle : circles) {
            int dr = Color.red(circle.color) - Color.red(color);
            int dg = Color.green(circle.color) - Color.green(color);
            int db = Color.blue(circle.color) - Color.blue(color);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < best) {
                best = distance;
                closest = circle;
            }
        }
        return closest;
    }

    private static class Circle {
        final float x;
        final float y;
        final int color;

        Circle(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }
}
