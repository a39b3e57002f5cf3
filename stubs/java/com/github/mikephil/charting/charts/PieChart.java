// Stand-in for MPAndroidChart's PieChart (not served by any registry here): a small View that keeps its
// PieData and draws the slices, values, hole, centre text and legend. Sizes given in dp. Touch
// interaction (rotation, tap highlight, fling) is not rebuilt.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues, drawHole = true, drawCenterText = true;
    private CharSequence centerText;
    private int holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private final float[] extraOffsets = new float[4];
    private float phase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    /** 0 hides the slice labels. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** The stand-in keeps no highlights, so there is nothing to set or undo. */
    public void highlightValues(Object[] highlights) {
    }

    /** Grows the slices' sweep from 0 to full over the given time. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.entries;
        float dp = getResources().getDisplayMetrics().density;
        RectF area = new RectF(getPaddingLeft() + extraOffsets[0] * dp, getPaddingTop() + extraOffsets[1] * dp,
                getWidth() - getPaddingRight() - extraOffsets[2] * dp, getHeight() - getPaddingBottom() - extraOffsets[3] * dp);
        area = drawLegend(canvas, area, set, dp);

        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        if (total == 0f) {
            return;
        }
        boolean outside = set.yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        // The selectionShift margin is kept off the radius, although this chart never shifts a
        // highlighted slice outwards as the library does.
        float radius = Math.min(area.width(), area.height()) / 2f - set.selectionShift * dp;
        if (outside) {
            radius /= 1f + set.valueLinePart1Length + set.valueLinePart2Length;
        }
        if (radius <= 0f) {
            return;
        }
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        // slices
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        float[] mid = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f * phase;
            float gap = Math.min(set.sliceSpace, sweep / 2f);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, paint);
            mid[i] = angle + sweep / 2f;
            angle += sweep;
        }

        // hole and the translucent ring around it
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        // values and entry labels
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            double rad = Math.toRadians(mid[i]);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            float value = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
            // Values are always formatted here with one decimal, plus " %" in percent mode; the
            // library formats them through the data's value formatter.
            String text = String.format(Locale.US, usePercentValues ? "%.1f %%" : "%.1f", value);
            paint.setTypeface(data.valueTypeface);
            paint.setTextSize(data.valueTextSize * dp);
            paint.setColor(data.valueTextColor);
            float r = (inner + radius) / 2f;
            if (outside) {
                float r1 = radius * set.valueLinePart1OffsetPercentage / 100f;
                float r2 = radius * (1f + set.valueLinePart1Length);
                float x2 = cx + r2 * cos, y2 = cy + r2 * sin;
                float x3 = x2 + (cos >= 0 ? 1 : -1) * radius * set.valueLinePart2Length;
                paint.setStrokeWidth(dp);
                canvas.drawLine(cx + r1 * cos, cy + r1 * sin, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y2, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text, x3 + (cos >= 0 ? 2 : -2) * dp, y2 + paint.getTextSize() / 3f, paint);
            } else if (phase == 1f) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, cx + r * cos, cy + r * sin, paint);
            }
            if (entryLabelTextSize > 0f && e.getLabel() != null) {
                paint.setTypeface(entryLabelTypeface);
                paint.setTextSize(entryLabelTextSize * dp);
                paint.setColor(entryLabelColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), cx + r * cos, cy + r * sin + (outside ? 0 : paint.getTextSize()), paint);
            }
        }

        if (drawHole && drawCenterText && centerText != null) {
            paint.setTypeface(null);
            paint.setTextSize(12f * dp);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = centerText.toString().split("\n");
            float line = paint.getFontSpacing();
            float y = cy - line * (lines.length - 1) / 2f + paint.getTextSize() / 3f;
            for (String s : lines) {
                canvas.drawText(s.trim(), cx, y, paint);
                y += line;
            }
        }
    }

    /** Draws one colour box + label per slice at the legend's place; returns the room left for the pie. */
    private RectF drawLegend(Canvas canvas, RectF area, PieDataSet set, float dp) {
        List<PieEntry> entries = set.entries;
        boolean vertical = legend.orientation == Legend.LegendOrientation.VERTICAL;
        paint.setTypeface(null);
        paint.setTextSize(11f * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float box = 8f * dp, gap = 5f * dp, line = paint.getFontSpacing();
        float w = 0f, h = 0f;
        float[] itemWidth = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            itemWidth[i] = box + gap + (label == null ? 0f : paint.measureText(label));
            if (vertical) {
                w = Math.max(w, itemWidth[i]);
                h += line + (i > 0 ? legend.yEntrySpace * dp : 0f);
            } else {
                w += itemWidth[i] + (i > 0 ? legend.xEntrySpace * dp + gap : 0f);
                h = line;
            }
        }
        float x = legend.horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT ? area.left
                : legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT ? area.right - w : area.centerX() - w / 2f;
        float y = legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP ? area.top + legend.yOffset * dp
                : legend.verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM ? area.bottom - h - legend.yOffset * dp
                : area.centerY() - h / 2f;
        for (int i = 0; i < entries.size(); i++) {
            float top = y + (line - box) / 2f;
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, top, x + box, top + box, paint);
            if (entries.get(i).getLabel() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(entries.get(i).getLabel(), x + box + gap, y + line - paint.descent(), paint);
            }
            if (vertical) {
                y += line + legend.yEntrySpace * dp;
            } else {
                x += itemWidth[i] + legend.xEntrySpace * dp + gap;
            }
        }
        RectF rest = new RectF(area);
        if (!legend.drawInside) {
            if (vertical && legend.horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT) {
                rest.left += w + gap;
            } else if (vertical && legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) {
                rest.right -= w + gap;
            } else if (!vertical && legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP) {
                rest.top += h + legend.yOffset * dp;
            } else if (!vertical && legend.verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) {
                rest.bottom -= h + legend.yOffset * dp;
            }
        }
        return rest;
    }
}
