// Stand-in for the game-controller SDK's motion event (the SDK can't be had here): axis values by
// Android axis id.
package com.bda.controller;

import android.util.SparseArray;

public class MotionEvent
{
    private final SparseArray<Float> mAxes = new SparseArray<Float>();

    public void setAxisValue(int axis, float value)
    {
        mAxes.put(axis, value);
    }

    public float getAxisValue(int axis)
    {
        return mAxes.get(axis, 0f);
    }
}
