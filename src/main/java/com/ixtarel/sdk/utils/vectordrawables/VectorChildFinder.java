/*
 * Shows a vector drawable resource in an ImageView and hands out its paths by android:name, so
 * that callers can recolour single paths. The vector's <path> elements (pathData, fill and
 * stroke colours, alphas and stroke width) are read from the resource and drawn by
 * VectorImage, scaled from the viewport to the view; a change made through a VectorPath
 * redraws the image.
 */
package com.ixtarel.sdk.utils.vectordrawables;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * image is both the parsed model and the drawable that the ImageView shows, so each VectorPath
 * handed out edits what is on screen.
 */
public class VectorChildFinder {

    private final VectorImage image;

    public VectorChildFinder(Context context, int drawableRes, ImageView imageView) {
        image = new VectorImage();
        // Xml.asAttributeSet wraps the parser itself, so at each start tag attrs holds that tag's
        // attributes.
        try (XmlResourceParser parser = context.getResources().getXml(drawableRes)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    // Sizes are dimensions converted to pixels and rounded; a missing one reads as
                    // 0.
                    image.width = Math.round(dimension(context, attrs, android.R.attr.width));
                    image.height = Math.round(dimension(context, attrs, android.R.attr.height));
                    // Without a viewport size the pixel size is used, so a 24 px wide vector then
                    // draws its path coordinates one to one in bounds 24 px wide.
                    image.viewportWidth = number(context, attrs, android.R.attr.viewportWidth, image.width);
                    image.viewportHeight = number(context, attrs, android.R.attr.viewportHeight, image.height);
                } else if ("path".equals(parser.getName())) {
                    image.paths.add(readPath(context, attrs));
                }
            }
        } catch (Exception e) {
            // Any failure while reading surfaces as one IllegalArgumentException that names the
            // resource and keeps the cause.
            throw new IllegalArgumentException("Can't read vector drawable " + drawableRes, e);
        }
        // The view becomes the drawable's callback, which is how invalidateSelf from a VectorPath
        // setter reaches it.
        imageView.setImageDrawable(image);
    }

    /**
     * The path whose android:name is name, or null when the vector has none.
     */
    public VectorPath findPathByName(String name) {
        // The first match in document order wins; unnamed paths have a null name and never match,
        // and a null argument throws NullPointerException.
        for (VectorPath path : image.paths) {
            if (name.equals(path.name)) return path;
        }
        return null;
    }

    private VectorPath readPath(Context context, AttributeSet attrs) {
        VectorPath path = new VectorPath(image);
        // Each attribute is asked for alone, so its value sits at index 0, and each TypedArray is
        // recycled before the next read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name});
        path.name = a.getString(0);
        a.recycle();
        a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.pathData});
        path.path = PathParser.createPathFromPathData(a.getString(0));
        a.recycle();
        // A missing colour reads as transparent, which draw skips just like an explicitly
        // transparent one.
        path.fillColor = color(context, attrs, android.R.attr.fillColor);
        path.strokeColor = color(context, attrs, android.R.attr.strokeColor);
        // An alpha of 1 keeps the colour's own alpha; a stroke width of 0 means no stroke is
        // drawn.
        path.fillAlpha = number(context, attrs, android.R.attr.fillAlpha, 1f);
        path.strokeAlpha = number(context, attrs, android.R.attr.strokeAlpha, 1f);
        path.strokeWidth = number(context, attrs, android.R.attr.strokeWidth, 0f);
        return path;
    }

    private static float dimension(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        float value = a.getDimension(0, 0f);
        a.recycle();
        return value;
    }

    private static float number(Context context, AttributeSet attrs, int attr, float fallback) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        float value = a.getFloat(0, fallback);
        a.recycle();
        return value;
    }

    private static int color(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int value = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
        return value;
    }

    /**
     * One named path of the vector; each setter redraws the image that holds it.
     */
    public static class VectorPath {
        /**
         * Each setter invalidates this owner after changing its field; the path data, stroke alpha
         * and stroke width have no setter and keep their parsed values.
         */
        private final VectorImage owner;
        private String name;
        private Path path;
        private int fillColor;
        private int strokeColor;
        private float fillAlpha;
        private float strokeAlpha;
        private float strokeWidth;

        VectorPath(VectorImage owner) {
            this.owner = owner;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            owner.invalidateSelf();
        }

        public void setFillAlpha(float fillAlpha) {
            this.fillAlpha = fillAlpha;
            owner.invalidateSelf();
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            owner.invalidateSelf();
        }
    }

    static class VectorImage extends Drawable {
        private final List<VectorPath> paths = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Scratch path that each source path is transformed into, so the parsed paths are never
         * rescaled and repeated draws do not compound.
         */
        private final Path scaled = new Path();
        private final Matrix matrix = new Matrix();
        private int width;
        private int height;
        private float viewportWidth;
        private float viewportHeight;
        /**
         * Drawable-wide alpha, 0 to 255, multiplied into every path's alpha.
         */
        private int alpha = 255;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The axes scale separately, then shift to the bounds' corner: a 24 by 24 viewport in
            // 48 by 96 bounds at (10, 20) scales x by 2 and y by 4 and shifts by (10, 20).
            matrix.setScale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            matrix.postTranslate(bounds.left, bounds.top);
            // Stroke width takes the smaller axis scale, so in that example a width of 1.5 draws 3
            // px wide.
            float scale = Math.min(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            // Document order is drawing order, so later paths cover earlier ones, and each fill
            // goes under its stroke.
            for (VectorPath path : paths) {
                path.path.transform(matrix, scaled);
                if (path.fillColor != Color.TRANSPARENT) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(path.fillColor);
                    // setAlpha must come after setColor, which takes the colour's alpha; the
                    // product of colour alpha, path alpha and drawable alpha, such as 255 × 0.5 ×
                    // 255 / 255 = 127.5, rounds to 128.
                    paint.setAlpha(Math.round(Color.alpha(path.fillColor) * path.fillAlpha * alpha / 255f));
                    canvas.drawPath(scaled, paint);
                }
                if (path.strokeColor != Color.TRANSPARENT && path.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(path.strokeWidth * scale);
                    paint.setColor(path.strokeColor);
                    paint.setAlpha(Math.round(Color.alpha(path.strokeColor) * path.strokeAlpha * alpha / 255f));
                    canvas.drawPath(scaled, paint);
                }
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

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter sits on the one shared paint, so it reaches every fill and stroke.
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
