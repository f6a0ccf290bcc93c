/* Stand-in for HoloGraphLibrary (com.echo.holographlibrary), which is not served: one slice of a
 * PieGraph, with its colour, the value drawn now and the value to animate to. */
package com.echo.holographlibrary;

public class PieSlice {

    private int color;
    private float value;
    private float goalValue;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    /**
     * Package-private here; HoloGraphLibrary makes the slice getters public.
     */
    int getColor() {
        return color;
    }

    float getValue() {
        return value;
    }

    float getGoalValue() {
        return goalValue;
    }
}
