// Stand-in for the game-controller SDK's state event (the SDK can't be had here).
package com.bda.controller;

public class StateEvent
{
    public static final int STATE_CONNECTION = 1;

    private final int mState;
    private final int mAction;

    public StateEvent(int state, int action)
    {
        mState = state;
        mAction = action;
    }

    public int getState()
    {
        return mState;
    }

    public int getAction()
    {
        return mAction;
    }
}
