package com.quavivia.android.bills.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quavivia.android.bills.Preferences;

import java.util.ArrayList;

/**
 * Canvas chart for "label\nvalue" entries: a pie with a legend, or one bar per entry. When a line
 * series is given, the bars share one colour and the line values (same order, same labels) are
 * drawn as a polyline with points over them, with a legend naming both series.
 */
public class ChartView extends View
{
    static final int[] COLORS = { 0xFF2E7BCF, 0xFFE0452B, 0xFF3AA146, 0xFFF29A1F, 0xFF8E44AD,
            0xFF17A2B8, 0xFFE8608A, 0xFF7F8C1E, 0xFF8D5A2B, 0xFF607D8B, 0xFFD4B106, 0xFF2C3E80 };
    final boolean pie;
    final String[] labels;
    final double[] values;
    final double[] line;
    final String barTitle;
    final String lineTitle;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;

    public ChartView(Context context, boolean pie, ArrayList<String> data, ArrayList<String> lineData,
            String barTitle, String lineTitle)
    {
        super(context);
        this.pie = pie;
        labels = new String[data.size()];
        values = parse(data, labels);
        line = lineData == null ? null : parse(lineData, new String[lineData.size()]);
        this.barTitle = barTitle;
        this.lineTitle = lineTitle;
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
    }

    // Values are written with Double.toString by the producer, so they always use '.' and may use
    // an exponent; a label may end with a space before the newline.
    static double[] parse(ArrayList<String> data, String[] labels)
    {
        double[] v = new double[data.size()];
        for (int i = 0; i < v.length; i++)
        {
            String s = data.get(i);
            int nl = s.lastIndexOf('\n');
            labels[i] = s.substring(0, nl).trim();
            v[i] = Double.parseDouble(s.substring(nl + 1).trim());
        }
        return v;
    }

    String money(double v)
    {
        return Preferences.getFormattedCurrency(getContext(), Double.toString(v));
    }

    @Override
    protected void onDraw(Canvas c)
    {
        int w = getWidth();
        int h = getHeight();
        float pad = 10 * density;
        float th = 18 * density;
        double total = 0;
        double max = 0;
        for (double v : values)
        {
            total += v;
            max = Math.max(max, v);
        }
        if (line != null)
            for (double v : line)
                max = Math.max(max, v);
        if (max == 0)
            max = 1;
        if (pie)
        {
            // The legend takes one row per entry under the pie.
            float r = Math.min(w - 2 * pad, h - 3 * pad - labels.length * th) / 2;
            RectF oval = new RectF(w / 2f - r, pad, w / 2f + r, pad + 2 * r);
            float start = -90;
            for (int i = 0; i < values.length; i++)
            {
                float sweep = total == 0 ? 0 : (float) (360 * values[i] / total);
                paint.setColor(COLORS[i % COLORS.length]);
                c.drawArc(oval, start, sweep, true, paint);
                start += sweep;
                legend(c, pad, 2 * pad + 2 * r + i * th, COLORS[i % COLORS.length], labels[i] + ": "
                        + money(values[i]) + (total == 0 ? "" : String.format(" (%.1f%%)", 100 * values[i] / total)));
            }
            return;
        }
        // Room for the legend row (two series), the value above each bar and the label below it.
        float top = pad + th + (line != null ? th : 0);
        float bottom = h - pad - th;
        float slot = (w - 2 * pad) / values.length;
        for (int i = 0; i < values.length; i++)
        {
            float x = pad + i * slot;
            float y = bottom - (float) (values[i] / max * (bottom - top));
            paint.setColor(line == null ? COLORS[i % COLORS.length] : COLORS[0]);
            c.drawRect(x + slot * 0.2f, y, x + slot * 0.8f, bottom, paint);
            text(c, labels[i], x + slot / 2, bottom + th - 4 * density, slot);
            if (line == null)
                text(c, money(values[i]), x + slot / 2, y - 4 * density, slot);
        }
        paint.setColor(Color.BLACK);
        c.drawLine(pad, bottom, w - pad, bottom, paint);
        if (line == null)
            return;
        paint.setColor(COLORS[1]);
        paint.setStrokeWidth(3 * density);
        float px = 0;
        float py = 0;
        for (int i = 0; i < line.length; i++)
        {
            float x = pad + (i + 0.5f) * slot;
            float y = bottom - (float) (line[i] / max * (bottom - top));
            if (i > 0)
                c.drawLine(px, py, x, y, paint);
            c.drawCircle(x, y, 4 * density, paint);
            px = x;
            py = y;
        }
        paint.setStrokeWidth(0);
        legend(c, pad, pad, COLORS[0], barTitle);
        legend(c, w / 2f, pad, COLORS[1], lineTitle);
    }

    // A colour square followed by the text, on one legend row whose top is y.
    void legend(Canvas c, float x, float y, int color, String s)
    {
        float size = 12 * density;
        paint.setColor(color);
        c.drawRect(x, y + 2 * density, x + size, y + 2 * density + size, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(14 * density);
        c.drawText(s, x + size + 6 * density, y + size, paint);
    }

    // Centred text, shrunk to fit the given width.
    void text(Canvas c, String s, float cx, float y, float width)
    {
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        float m = paint.measureText(s);
        if (m > width)
            paint.setTextSize(12 * density * width / m);
        c.drawText(s, cx, y, paint);
    }
}
