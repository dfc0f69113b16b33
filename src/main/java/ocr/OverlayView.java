/*
 * Draws a scanning guide: a red outlined box with a 15-pixel stroke, and four half-transparent
 * black bands that darken everything around it. All of it is recomputed from the view size on each
 * draw.
 */
package ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayView extends View {
    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final RectF topRect = new RectF();
    private final RectF bottomRect = new RectF();
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF();
    public Map<Integer, View> childViews;
    public OverlayView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.childViews = new LinkedHashMap<>();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(15f);
        float centerX = width / 2f;
        // Dividing by 1.85 puts the box centre slightly below the vertical middle. A 1000 by 2000
        // view has its centre at x 500 and y about 1081.
        float centerY = height / 1.85f;
        // These are half-sizes: the box spans 80% of the width, and its height is a fifth of the
        // width in portrait or a tenth in landscape. A width of 1000 gives left 100, right 900,
        // top about 981 and bottom about 1181.
        float rectWidth = width / 2.5f;
        float rectHeight = width / 10f;
        if (width > height) {
            rectHeight = width / 20F;
        }
        float l = centerX - rectWidth;
        float t = centerY - rectHeight;
        float r = centerX + rectWidth;
        float b = centerY + rectHeight;

        // Draw hollow rectangle
        canvas.drawRect(l, t, r, b, strokePaint);

        // Draw filled rectangles with transparent center
        fillPaint.setARGB(128, 0, 0, 0);
        // The top and bottom bands span the full width, while the side bands cover only the box's
        // height, so the four bands never overlap.
        topRect.set(0f, 0f,  width, t);
        canvas.drawRect(topRect, fillPaint);
        bottomRect.set(0f,  b, width, height);
        canvas.drawRect(bottomRect, fillPaint);
        leftRect.set(0f, t, l,  b);
        canvas.drawRect(leftRect, fillPaint);
        rightRect.set(r, t,  width, b);
        canvas.drawRect(rightRect, fillPaint);
    }

}
