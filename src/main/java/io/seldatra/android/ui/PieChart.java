/*
 * Custom View that draws everything in onDraw from the current slices and scale fields. The
 * setters only store values and only setPieData redraws, so scales and text sizes should be set
 * before the data. An animated update drives sweepFraction from 0 to 1, redrawing each frame.
 */
package io.seldatra.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A ring chart: each slice is an arc whose sweep is its share of the slices' total, drawn clockwise
 * from the start angle. The ring runs from radiusScaleInside to 1 of the radius, with a translucent
 * white band inside it out to radiusScaleTransparent. widthScaleRadius sizes the radius against
 * half the view's smaller side. When animated, a new data set sweeps in over the duration.
 */
public class PieChart extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private ArrayList<PieSlice> slices = new ArrayList<>();
    private double widthScaleRadius = 1;
    private double radiusScaleTransparent = 0;
    private double radiusScaleInside = 0;
    private float centerTextSize;
    private float percentTextSize;
    private boolean animated;
    private long animatorDuration;
    private float startAngle;
    /**
     * Scales every sweep. It keeps whatever value the last animation left, and is 1 when no
     * animation has run.
     */
    private float sweepFraction = 1f;

    public PieChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setWidthScaleRadius(double widthScaleRadius)
    {
        this.widthScaleRadius = widthScaleRadius;
    }

    public void setRadiusScaleTransparent(double radiusScaleTransparent)
    {
        this.radiusScaleTransparent = radiusScaleTransparent;
    }

    public void setRadiusScaleInside(double radiusScaleInside)
    {
        this.radiusScaleInside = radiusScaleInside;
    }

    /**
     * Size of the first slice's percent drawn in the centre; 0 draws none.
     */
    public void setCenterTextSize(float centerTextSize)
    {
        this.centerTextSize = centerTextSize;
    }

    /**
     * Size of each slice's percent label; 0 draws none.
     */
    public void setPercentTextSize(float percentTextSize)
    {
        this.percentTextSize = percentTextSize;
    }

    public void setAnimatedFlag(boolean animated)
    {
        this.animated = animated;
    }

    public void setAnimatorDuration(long animatorDuration)
    {
        this.animatorDuration = animatorDuration;
    }

    public void setStartAngle(float startAngle)
    {
        this.startAngle = startAngle;
    }

    public ArrayList<PieSlice> getPieData()
    {
        return slices;
    }

    public void setPieData(ArrayList<PieSlice> slices)
    {
        // The list is kept rather than copied, so later changes to it appear on the next draw.
        this.slices = slices;

        if (animated) {
            // Each slice keeps its share while growing: at a fraction of 0.5, a 270° slice is
            // drawn as 135°.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(animatorDuration);
            animator.addUpdateListener(animation -> {
                sweepFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float total = 0;
        for (PieSlice slice : slices)
            total += slice.getValue();
        // An empty list or all-zero values draw nothing, which also guarantees that slices.get(0)
        // below has a slice.
        if (total <= 0)
            return;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (float) (Math.min(cx, cy) * widthScaleRadius);
        float inner = (float) (radius * radiusScaleInside);

        // Arcs are stroked along the middle of the ring, so the stroke covers inner to radius.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - inner);
        float middle = (radius + inner) / 2f;
        // With radius 100 and radiusScaleInside 0.6, inner is 60, the stroke is 40 wide and the
        // arcs run on a circle of 80, so the ring covers 60 to 100.
        bounds.set(cx - middle, cy - middle, cx + middle, cy + middle);

        paint.setTextAlign(Paint.Align.CENTER);
        float angle = startAngle;
        for (PieSlice slice : slices) {
            // Values 30 and 10 give a total of 40, so at full fraction the sweeps are 270° and 90°
            // and the labels read 75% and 25%.
            float sweep = slice.getValue() / total * 360f * sweepFraction;
            // Colour and style are reset for each slice because the label below leaves the paint
            // black and filled.
            paint.setColor(slice.getColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(bounds, angle, sweep, false, paint);

            if (percentTextSize > 0) {
                // Angles follow drawArc: degrees clockwise from three o'clock. Since screen y
                // grows downward, cos and sin place the label on the ring's middle circle at the
                // slice's midpoint.
                double mid = Math.toRadians(angle + sweep / 2f);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setTextSize(percentTextSize);
                // Each percent is rounded on its own, so three equal slices each read 33% and the
                // labels need not add up to 100.
                canvas.drawText(Math.round(slice.getValue() / total * 100f) + "%",
                        cx + (float) (middle * Math.cos(mid)), cy + (float) (middle * Math.sin(mid)), paint);
            }
            angle += sweep;
        }

        float transparent = (float) (radius * radiusScaleTransparent);
        if (transparent > inner) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(transparent - inner);
            paint.setColor(Color.argb(96, 255, 255, 255));
            // The same stroke method as the ring: with inner 60 and transparent 80, the band is 20
            // wide on a circle of 70, covering 60 to 80. A scale at or below radiusScaleInside
            // draws no band.
            canvas.drawCircle(cx, cy, (transparent + inner) / 2f, paint);
        }

        if (centerTextSize > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(centerTextSize);
            // Shows only the first slice's share; the offset of a third of the text size lowers
            // the baseline so the digits sit near the centre.
            canvas.drawText(Math.round(slices.get(0).getValue() / total * 100f) + "%", cx, cy + centerTextSize / 3f, paint);
        }
    }
}
