/*
 * Holds one PieChart slice as a mutable value and colour pair, read and written only through plain
 * getters and setters.
 */
package io.seldatra.android.ui;

/**
 * One slice of a PieChart: its share of the whole (values are taken relative to their sum, so
 * percents work as they are) and its colour.
 */
public class PieSlice
{
    private float value;
    private int color;

    public float getValue()
    {
        return value;
    }

    public void setValue(float value)
    {
        this.value = value;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }
}
