// Replacement for the com.devs.vectorchildfinder library (not served here): a vector drawable whose paths can be recoloured.
package com.devs.vectorchildfinder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled paths in viewport units, drawn scaled to the bounds. Only what VectorChildFinder reads
 * from a <vector> is kept: size, viewport, and each path's name, fill colour and outline.
 */
public class VectorDrawableCompat extends Drawable {

    private final int width;
    private final int height;
    private final float viewportWidth;
    private final float viewportHeight;
    private final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path scaledPath = new Path();
    private int alpha = 255;

    VectorDrawableCompat(int width, int height, float viewportWidth, float viewportHeight) {
        this.width = width;
        this.height = height;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    void addPath(String name, int fillColor, String pathData) {
        Path path = pathData == null ? new Path() : PathParser.createPathFromPathData(pathData);
        paths.add(new VFullPath(name, fillColor, path));
    }

    /** The first path of that name, or null. */
    VFullPath findPath(String name) {
        for (VFullPath path : paths) {
            if (path.name != null && path.name.equals(name)) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        matrix.setScale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        for (VFullPath path : paths) {
            path.path.transform(matrix, scaledPath);
            paint.setColor(path.fillColor);
            paint.setAlpha(Color.alpha(path.fillColor) * alpha / 255);
            canvas.drawPath(scaledPath, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * The alpha is kept only for draw: this stub does not override getAlpha, so Drawable's default
     * of 255 is reported whatever is set here, unlike the library's VectorDrawableCompat, which
     * returns the alpha it was given. It also leaves setTintList to Drawable, which ignores it, so
     * a tint has no effect here.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** One filled <path>; setting its colour redraws the drawable. */
    public class VFullPath {
        private final String name;
        private final Path path;
        private int fillColor;

        VFullPath(String name, int fillColor, Path path) {
            this.name = name;
            this.fillColor = fillColor;
            this.path = path;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            invalidateSelf();
        }
    }
}
