// Stand-in for the game-controller SDK's Controller (the SDK can't be had here): the members the
// game calls. No controller is attached, so every key reads as released and the state as unlinked.
package com.bda.controller;

public class Controller
{
    public static final int ACTION_DISCONNECTED = 0;
    public static final int ACTION_CONNECTED = 1;

    public int getState(int state)
    {
        return ACTION_DISCONNECTED;
    }

    public int getKeyCode(int keyCode)
    {
        return KeyEvent.ACTION_UP;
    }
}
