// Replacement for the com.devs.vectorchildfinder library (not served here): finds the paths of a vector icon to recolour them.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a <vector> drawable resource into a new VectorDrawableCompat and shows it in the
 * ImageView, replacing what was there. Groups are not transformed, and only filled paths are
 * drawn (no strokes).
 */
public class VectorChildFinder {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** A number and its unit, as in "24dp" or the compiled "24.0dip". */
    private static final Pattern NUMBER = Pattern.compile("\\s*([-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?)\\s*([a-zA-Z]*)\\s*");

    private final VectorDrawableCompat drawable;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        drawable = inflate(context.getResources(), vectorRes);
        imageView.setImageDrawable(drawable);
    }

    /** The path of that android:name, or null if there is none. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return drawable.findPath(name);
    }

    private static VectorDrawableCompat inflate(Resources res, int vectorRes) {
        XmlResourceParser parser = res.getXml(vectorRes);
        try {
            VectorDrawableCompat vector = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    vector = new VectorDrawableCompat(dimension(res, parser, "width"),
                            dimension(res, parser, "height"),
                            number(parser, "viewportWidth"), number(parser, "viewportHeight"));
                } else if ("path".equals(parser.getName()) && vector != null) {
                    vector.addPath(parser.getAttributeValue(ANDROID, "name"), fillColor(res, parser),
                            parser.getAttributeValue(ANDROID, "pathData"));
                }
            }
            if (vector == null) {
                throw new IllegalArgumentException("No <vector> in resource 0x" + Integer.toHexString(vectorRes));
            }
            return vector;
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read vector resource 0x" + Integer.toHexString(vectorRes), e);
        } finally {
            parser.close();
        }
    }

    /** A literal colour or a @color reference; transparent when there is none. */
    @SuppressWarnings("deprecation")
    private static int fillColor(Resources res, XmlResourceParser parser) {
        int colorRes = parser.getAttributeResourceValue(ANDROID, "fillColor", 0);
        if (colorRes != 0) {
            return res.getColor(colorRes);
        }
        return parser.getAttributeIntValue(ANDROID, "fillColor", Color.TRANSPARENT);
    }

    /** The number at the start of the attribute's text, or 0 if it has none. */
    private static float number(XmlResourceParser parser, String name) {
        Matcher matcher = match(parser, name);
        return matcher == null ? 0 : Float.parseFloat(matcher.group(1));
    }

    /** A dimension in pixels: dp/dip and sp are scaled by the display, px and bare numbers kept. */
    private static int dimension(Resources res, XmlResourceParser parser, String name) {
        int dimenRes = parser.getAttributeResourceValue(ANDROID, name, 0);
        if (dimenRes != 0) {
            return res.getDimensionPixelSize(dimenRes);
        }
        Matcher matcher = match(parser, name);
        if (matcher == null) {
            return 0;
        }
        float value = Float.parseFloat(matcher.group(1));
        String unit = matcher.group(2).toLowerCase(Locale.ROOT);
        DisplayMetrics metrics = res.getDisplayMetrics();
        if (unit.equals("dp") || unit.equals("dip")) {
            value *= metrics.density;
        } else if (unit.equals("sp")) {
            value *= metrics.scaledDensity;
        }
        return Math.round(value);
    }

    private static Matcher match(XmlResourceParser parser, String name) {
        String text = parser.getAttributeValue(ANDROID, name);
        if (text == null) {
            return null;
        }
        Matcher matcher = NUMBER.matcher(text);
        return matcher.matches() ? matcher : null;
    }
}
