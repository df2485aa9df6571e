/*
 * Runs the game's main activity: it hosts a GL view and passes touch, key, joystick, accelerometer
 * and external controller input to the native layer through SegaLibBridge, then pauses or resumes
 * sound and app running as focus and lifecycle change. Key codes are remapped on the way in, and
 * the remapping depends on SegaLibBridge.getGamePlayState(): 1 means game play, and other values
 * mean menus. It also depends on the static mIsSwapXOKey, which initActivity sets by scanning the
 * input devices. The Bluetooth discovery receiver is registered in onResume and unregistered on
 * pause, and Bluetooth request results come back through onActivityResult to BluetoothUtil.
 * onCreate must initialise the library and run initActivity before onResume, because onResume uses
 * the view, receiver and keyguard manager that initActivity creates.
 */
package com.calvotor.vtc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.calvotor.ari.Keyboard;
import com.calvotor.ari.LogMes;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class VTCActivity extends Android_F2F implements SensorEventListener
{
    public static final boolean ALERT_MAP_AMAZON_REMOTER = true;

    private static final boolean ENABLE_AMAZON_JOYSTICK = true;

    private static final boolean ENABLE_APP_IDLE = true;

    private static final boolean ENABLE_DPAD_CHANGE_CAMERA = true;

    public static final boolean ENABLE_POWERA_CONTROL = false;

    public static final boolean ENABLE_SCREEN_ON_DURING_POWERA_CONNECTING = false;

    public static final boolean FIX_SET_NAMEEDITOR_ALWAYS_SHOWN = true;

    public static final boolean IS_EXTENAL_AUDIO_PRIORITY = false;

    public static final boolean POWERA_SWAP_SELECTKEY_STARTKEY = true;

    public static final boolean RETURN_WHEN_SOFTINPUT_OPEN_TO_HIDE = false;

    public static final boolean USE_LISTENING_MODE = true;

    /**
     * Request code matched in onActivityResult; a result of 0 for it sets mIsDataOK.
     */
    private static final int RC_DM = 101;

    /**
     * Dead-zone threshold for onGenericMotionEvent: an axis must pass ±0.51 to count as a
     * direction press, so a stick at 0.5 still counts as centred.
     */
    static final float VALUE_EX = 0.51F;

    static boolean lastControllerState[] =
    {
        false, false, false, false, false, false, false, false, false, false, false, false
    };

    /**
     * Action code sent to SegaLibBridge for a press; it has the same value as
     * KeyEvent.ACTION_DOWN, so platform key actions can be passed through unchanged.
     */
    static final int SYS_ACTION_DOWN = 0;

    /**
     * Action code for a release, equal to KeyEvent.ACTION_UP; touch moves use 2 beside these two.
     */
    static final int SYS_ACTION_UP = 1;

    static final int SYS_KEY_DOWN = 20;

    static final int SYS_KEY_LEFT = 21;

    static final int SYS_KEY_RIGHT = 22;

    static final int SYS_KEY_UP = 19;

    static final boolean MAKE_KEYSELECT_ACTIVATE_INMENU = true;

    /**
     * PowerAControllerListener and releaseKeyEvent read this table by position (0 R1, 1 centre, 2
     * back, 3 X, 4 Y, 5 select, 6 start, 7 to 10 up/down/left/right, 11 L1), so reordering it
     * changes which key each controller button sends.
     */
    static final int KEY_MAP_ARRAY[] =
    {
        KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK,
        KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_SELECT,
        KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BUTTON_L1
    };

    static Controller mController;

    /**
     * Set only by onActivityResult when the RC_DM request returns code 0; nothing here clears it
     * again.
     */
    private static boolean mIsDataOK = false;

    /**
     * Static so that the static adjustKeyCode and the controller listener see it; true when an
     * input device labels DPAD_CENTER with the circle character, and then A and B are swapped.
     */
    protected static boolean mIsSwapXOKey = false;

    /**
     * Set by initActivity, so GetInstance returns null until the first activity has initialised
     * and the latest one afterwards.
     */
    private static VTCActivity m_Activity;

    PowerAControllerListener mPowerAControllerListener;

    /**
     * Tracks whether mDeviceDiscoveryHandler is registered, so a pause unregisters it only after
     * onResume registered it.
     */
    private boolean isRegisterDiscovery;

    private DeviceDiscoveryHandler mDeviceDiscoveryHandler;

    /**
     * Refreshed from the keyguard in onResume and on each focus change; while true, onResume does
     * not resume sound.
     */
    private boolean mIsScreenLocked;

    private KeyguardManager mKeyguardManager;

    /**
     * Created once in initActivity and reused if already present; onDestroy nulls it, so lifecycle
     * methods after that would fail on it.
     */
    private DefaultGLView mView;

    private boolean m_gameInit = false;

    /**
     * Compared with each input device's display label for DPAD_CENTER in initActivity; it is final
     * and assigned in the constructor.
     */
    private final char DEFAULT_O_BUTTON_LABEL;

    private PowerManager.WakeLock wakeLock;

    /**
     * Release every mapped key
     */
    void releaseKeyEvent()
    {
        // Sends an up event (1) for every mapped key, so nothing stays held in the native layer
        // after a controller disconnects. Each code goes through the static adjustKeyCode first,
        // so the release reaches the same code that the press was sent as. BACK, which B sends
        // as it is outside game play, is released too.
        int i, length;
        length = KEY_MAP_ARRAY.length;
        for (i = 0; i < length; ++i)
        {
            SegaLibBridge.updateKeyEventFromJava(
                adjustKeyCode(KEY_MAP_ARRAY[i]), SYS_ACTION_UP);
        }
        // KEY_MAP_ARRAY's BACK entry goes through adjustKeyCode and comes out as BUTTON_B, or
        // BUTTON_A when swapped, so the raw BACK code is never released by the loop; this call
        // releases it.
        SegaLibBridge.updateKeyEventFromJava(KeyEvent.KEYCODE_BACK, SYS_ACTION_UP);
    }

    /**
     * Uses the activity that Util.initMainActivity stored, and returns false when no audio service
     * is available; otherwise it reports whether any music stream is playing on the device, not
     * just this app's.
     */
    public boolean isExternalAudioPlay()
    {
        AudioManager am =
            (AudioManager)com.calvotor.ari.Util.getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
        {
            return false;
        }
        return am.isMusicActive();
    }

    /**
     * Translates key codes for onKeyDown, onKeyUp and onGenericMotionEvent. MENU becomes
     * BUTTON_START, and BUTTON_B becomes BACK whenever the game-play state is not 1; all other
     * codes pass through unchanged. Example: B pressed on a menu (state 0) reaches native code as
     * BACK, while in game play (state 1) it stays BUTTON_B.
     */
    private int amazonMapKeys(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_START;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B
            && SegaLibBridge.getGamePlayState() != 1)
        {
            return KeyEvent.KEYCODE_BACK;
        }
        return keyCode;
    }

    /**
     * Turns left-stick axes into direction key presses, and outside game play also the hat axes.
     * Each event sends the opposite direction's release before the new press, so a quick swing
     * from left to right never leaves both held. Inside the dead zone both directions are released
     * on every event.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        boolean ret = false;
        // While the on-screen keyboard is working the event is not consumed, so the platform can
        // handle it; otherwise the method always returns true.
        if (Keyboard.isWorking())
        {
            return ret;
        }
        // Example with AXIS_X = -0.7: it is below -0.51, so RIGHT is released and LEFT pressed,
        // whatever the hat reports, because the hat is only read when the stick is centred.
        float axisX = event.getAxisValue(MotionEvent.AXIS_X);
        float axisY = event.getAxisValue(MotionEvent.AXIS_Y);
        float r_axisX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float r_axisY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Read once per event, so both axes and the select-key step below use the same game-play
        // state.
        boolean isInGame = (SegaLibBridge.getGamePlayState() == 1);
        ret = true;
        /* Left Joystick */
        if (axisX < -VALUE_EX)
        // Left Joy Stick
        {
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_RIGHT), SYS_ACTION_UP);
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_LEFT), SYS_ACTION_DOWN);
        }
        else if (axisX > VALUE_EX)
        // Left Joy Stick
        {
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_LEFT), SYS_ACTION_UP);
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_RIGHT), SYS_ACTION_DOWN);
        }
        else if (axisX <= VALUE_EX && axisX >= -VALUE_EX)
        {
            // Outside game play the hat also moves left / right.
            if (!isInGame && r_axisX < -VALUE_EX){
                SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_RIGHT), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_LEFT), SYS_ACTION_DOWN);
            } else if(!isInGame && r_axisX > VALUE_EX) {
                SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_LEFT), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_RIGHT), SYS_ACTION_DOWN);
            } else {
                    // Reached in game play whenever the stick is centred, and outside game play
                    // when the hat is centred too; both releases are sent on every such event, not
                    // only on a change.
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_LEFT), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_RIGHT), SYS_ACTION_UP);
            }
        } 

        if (axisY < -VALUE_EX)
        // Left Joy Stick
        {
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_DOWN), SYS_ACTION_UP);
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_UP), SYS_ACTION_DOWN);
        }
        else if (axisY > VALUE_EX)
        // Left Joy Stick
        {
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_UP), SYS_ACTION_UP);
            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_DPAD_DOWN), SYS_ACTION_DOWN);
        }
        else if (axisY <= VALUE_EX && axisY >= -VALUE_EX)
        { // Left Joy Stick
            // The hat only moves up / down when not in game play
            if(!isInGame && r_axisY < -VALUE_EX){
                SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_DOWN), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_UP), SYS_ACTION_DOWN);
            } else if(!isInGame && r_axisY > VALUE_EX) {
                SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_UP), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_DOWN), SYS_ACTION_DOWN);
            } else {
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_UP), SYS_ACTION_UP);
                    SegaLibBridge.updateKeyEventFromJava(
                        amazonMapKeys(KeyEvent.KEYCODE_DPAD_DOWN), SYS_ACTION_UP);
            }
        }

        // In game play, moving the hat holds the select key
        if(isInGame){
            // Down while either hat axis is past ±0.51 and up otherwise; amazonMapKeys leaves
            // BUTTON_SELECT unchanged, so native code gets the select key itself on each motion
            // event in game play.
            boolean moved_camera = Math.abs(r_axisY) > VALUE_EX || Math.abs(r_axisX) > VALUE_EX;

            SegaLibBridge.updateKeyEventFromJava(
                amazonMapKeys(KeyEvent.KEYCODE_BUTTON_SELECT), moved_camera? SYS_ACTION_DOWN:SYS_ACTION_UP);
            
        }
        
        return ret;
    }

    /**
     * Every key goes here from onKeyDown and is consumed (returns true), volume keys included, so
     * the system never adjusts volume on key down; onKeyUp does that with audioVolumeAdjustment.
     * The platform action (0 down) is passed as the native action code.
     */
    private boolean onKeyDown_AmazonRemoteCtrl(int keyCode, KeyEvent event)
    //Action: KeyDown
    {
        SegaLibBridge.updateKeyEventFromJava(amazonMapKeys(keyCode),
            event.getAction());
        return true;
    }

    /**
     * Mirror of the key-down path for releases; it also consumes every key, and the action is 1
     * for a normal release.
     */
    private boolean onKeyUp_AmazonRemoteCtrl(int keyCode, KeyEvent event)
    {
        SegaLibBridge.updateKeyEventFromJava(amazonMapKeys(keyCode),
            event.getAction());
        return true;
    }

    /**
     * Opens GameWebView and hands it the id under the "IDURL" extra; the id is not checked here.
     */
    public void onOpenWebView(int idURL)
    {
        Intent intent = new Intent(this, GameWebView.class);
        intent.putExtra("IDURL", idURL);
        startActivity(intent);
    }

    /**
     * Adds hide-navigation, fullscreen and immersive-sticky to the current decor flags on KitKat
     * and later, and installs a listener that puts them back. Lifecycle and focus methods call it
     * again each time, and each call replaces the listener because a view holds only one.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setSystemUiVisibilityImmersive(Activity f2fActivity)
    {
        // Parses the legacy string form of the SDK level to compare it with KITKAT (19).
        int SDK_INT =
            Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        if (SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Add immersive sticky full screen to the current flags.
            f2fActivity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                    f2fActivity.getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Read after the set above, so the captured flags already contain the three immersive
            // bits; the listener restores this fixed value.
            final int flags =
                f2fActivity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            final View decorView = f2fActivity.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {

                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // The fullscreen bit is cleared when the system bars come back, for example
                    // after a swipe, and the captured flags are reapplied; if the bit is still
                    // set, nothing changes.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        Log.d("CTT", "Visibility 0");
                        decorView.setSystemUiVisibility(flags);
                    }
                    else
                    {
                        Log.d("CTT", "Visibility 1");
                    }
                }
            });
        }
    }

    void getOSInfo()
    {
    }

    boolean isKindleFire()
    {
        return false;
    }

    public void showAgeGate(boolean alsoRunIge)
    {
        startActivity(new Intent(this, GoGameAgeGate.class));
    }

    /**
     * Builds the activity state that later callbacks rely on: the GL view, the static instance,
     * the main-activity registration used by isExternalAudioPlay, the discovery receiver and the
     * keyguard manager. It also decides the A/B swap.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initActivity()
    {
        // The superclass runs first, so setGlView and getMainLayout below act on a base that is
        // already initialised.
        super.initActivity();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String packageName = getPackageName();
        getOSInfo();
        isKindleFire();
        // A second call keeps the existing view instead of creating another GL surface.
        if (mView == null)
        {
            mView = new DefaultGLView(getApplication(), packageName);
        }
        SegaLibBridge.detectLocale();
        // The locale is detected before the view is attached.
        setGlView(mView);
        m_Activity = this;

        setSystemUiVisibilityImmersive(this);
        
        // This registers the activity and its layout with the shared Util in com.calvotor.ari;
        // isExternalAudioPlay reads the activity back from there.
        com.calvotor.ari.Util.initMainActivity(this, getMainLayout());

        // The receiver exists from here on but is not registered; onResume registers it and sets
        // the flag.
        isRegisterDiscovery = false;
        mDeviceDiscoveryHandler = new DeviceDiscoveryHandler();

        int[] deviceIds = InputDevice.getDeviceIds();
        // Reset before the scan so a new initialisation never keeps a swap from an earlier device
        // set.
        mIsSwapXOKey = false;
        for (int i = 0; deviceIds != null && i < deviceIds.length; i++)
        {
            KeyCharacterMap keyCharacterMap =
                KeyCharacterMap.load(deviceIds[i]);
            // Stops at the first device whose DPAD_CENTER label is DEFAULT_O_BUTTON_LABEL; one
            // such device turns the swap on for all input.
            if (keyCharacterMap != null
                && DEFAULT_O_BUTTON_LABEL == keyCharacterMap
                    .getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER))
            {
                mIsSwapXOKey = true;
                break;
            }
        }
        // onResume and onWindowFocusChanged need this to read the keyguard state.
        mKeyguardManager =
            (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        mIsScreenLocked = false;

        LogMes.i("SEGADEBUG", "End onCreate.");

        MYlog("--CREATE end -");
        TestToGetApplicationInfo();
    }

    void testSome(View layout)
    {
    }

    /**
     * The native library is initialised before initActivity, which calls into SegaLibBridge
     * (detectLocale) and builds the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogMes.i("SEGADEBUG", "Activity onCreate.");

        MYlog("onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SegaLibBridge.initLib();

        initActivity();
    }

    /**
     * Delegates the lookup of a string id to the native F2FAndroidJNI.GETSTR.
     */
    public String GET_STR(int eStringId)
    {
        return F2FAndroidJNI.GETSTR(eStringId);
    }

    /**
     * Writes the application's paths, process, package and label to the verbose log; it changes no
     * state.
     */
    private void TestToGetApplicationInfo()
    {
        ApplicationInfo appInfo = this.getApplicationInfo();

        Log.v("info", "className=" + appInfo.className);
        Log.v("info", "dataDir=" + appInfo.dataDir);
        Log.v("info", "nativeLibraryDir=" + appInfo.nativeLibraryDir);
        Log.v("info", "permission=" + appInfo.permission);
        Log.v("info", "processName=" + appInfo.processName);
        Log.v("info", "publicSourceDir=" + appInfo.publicSourceDir);
        Log.v("info", "sourceDir=" + appInfo.sourceDir);
        Log.v("info", "packageName=" + appInfo.packageName);

        /* get Application Name */
        Log.v("info", "getApplicationLabel="
            + this.getPackageManager().getApplicationLabel(appInfo));
    }

    /**
     * Returns the real display height, falling back to the display metrics.
     * 
     * @return
     */
    int getDisplayResolutionHi()
    {
        // Tries the reflective getRealHeight, then getRawHeight, then the metric height. The
        // metric height can leave out the system bars, so the reflective values come first; a
        // missing method, a failed call or a bad cast falls through to the next try.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        try
        {
            // Empty parameter and argument arrays because both accessors take no arguments; the
            // result is unboxed from Integer.
            Method mGetRawH =
                display.getClass().getMethod("getRealHeight", new Class[]
                {
                });
            int height =
                (Integer)mGetRawH.invoke(display, new Object[]
                {
                });
            Log.v("Device", "getRealHeight=" + height);
            return height;
        }
        catch (Exception e)
        {
            Log.v("Device", "not Found 1 ");
        }
        // Second choice, used only when getRealHeight failed.
        try
        {
            Method mGetRawH =
                display.getClass().getMethod("getRawHeight", new Class[]
                {
                });
            int height =
                (Integer)mGetRawH.invoke(display, new Object[]
                {
                });
            Log.v("Device", "getRawHeight=" + height);
            return height;
        }
        catch (Exception e)
        {
            Log.v("Device", "not Found 2 ");
        }
        // Last fallback. Example: metrics of 1024 by 600 give 600 - 20 = 580; any other size
        // returns heightPixels unchanged.
        if ((displayMetrics.heightPixels == 600)
            && (displayMetrics.widthPixels == 1024))
        {
            return displayMetrics.heightPixels - 20;
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Hands this instance to Util, which here is the class in this package, not the
     * com.calvotor.ari one used elsewhere, and then reapplies immersive mode.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onStart()
    {
        MYlog("onStart::" + this);

        LogMes.i("SEGADEBUG", "Activity-onStart ." + this);

        super.onStart();

        Util.setActivity(this);

        setSystemUiVisibilityImmersive(this);
    }

    /**
     * Each stop schedules an alarm through a new VTCNotificationManager after the superclass stop.
     */
    @Override
    protected void onStop()
    {
        MYlog("onStop");
        LogMes.i("SEGADEBUG", "Activity-onStop .");
        super.onStop();
        // Runs after super.onStop, on every stop and not only on finish.
        new VTCNotificationManager(this).setAlarm();
    }

    /**
     * Stops discovery updates and clears touch and view state when the activity is paused.
     */
    private void _respondToBePaused()
    {
        pauseControllerState();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards it and is cleared first.
        if (isRegisterDiscovery)
        {
            isRegisterDiscovery = false;
            unregisterReceiver(mDeviceDiscoveryHandler);
        }
        // Release all touch pointers
        for (int i = 0; i < 5; i++)
            SegaLibBridge.updateTouchEventFromJava(0, 0, i, SYS_ACTION_UP);

        // Pauses the GL view after the touch releases are sent; onResume resumes it.
        mView.onPause();
        LogMes.i("SEGADEBUG", "Activity-onPause .");
    }

    @Override
    protected void onPause()
    {
        MYlog("onPause");
        super.onPause();
        // Controller state, Bluetooth discovery, Remove touch action
        _respondToBePaused();
    }

    @Override
    protected void onRestart()
    {
        MYlog("onRestart");
        super.onRestart();
        setSystemUiVisibilityImmersive(this);
    }

    /**
     * Restores what a pause took away. It locks orientation to sensor landscape, resumes the view,
     * re-registers the discovery receiver and reapplies immersive mode; sound resumes here only
     * under the conditions checked below.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void onResume()
    {
        super.onResume();

        MYlog("onResume");

        LogMes.i("SEGADEBUG", "Activity-onResume .");

        // Either landscape direction is allowed and follows the sensor; portrait is not.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        mView.onResume();

        // Each resume registers again; this pairs with the single unregister in
        // _respondToBePaused.
        isRegisterDiscovery = true;
        mDeviceDiscoveryHandler.registerFor(this);

        // Refreshed here because the screen may still be locked when the activity resumes.
        mIsScreenLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        // Sound stays paused while the keyguard is up, the keyboard is working, or the window has
        // no focus; onWindowFocusChanged(true) resumes it later.
        if (!mIsScreenLocked && !Keyboard.isWorking() && this.hasWindowFocus())
        {
            SegaLibBridge.resumeSound();
        }

        setSystemUiVisibilityImmersive(this);
    }

    /**
     * on Focus Changed
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        LogMes.i("SEGADEBUG", "onFocusChanged.hasFocus=" + hasFocus);
        MYlog("onFocusChanged.hasFocus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // On gaining focus, sound, controller state and app running resume. Unlike onResume, this
        // does not check the keyguard.
        if (hasFocus)
        {
            SegaLibBridge.resumeSound();
            resumeControllerState();
            SegaLibBridge.resumeAppRunning();
        }
        // On losing focus, the game, sound and app running pause as well, so a dialog or the
        // notification shade halts play.
        if (!hasFocus)
        {
            pauseControllerState();
            SegaLibBridge.pauseGame();
            SegaLibBridge.pauseSound();
            SegaLibBridge.pauseAppRunning();

            MYlog("onFocusChanged-FFFFFFFFFFFFFFFF");
        }
        // Updated on every focus change, gained or lost.
        mIsScreenLocked = mKeyguardManager.inKeyguardRestrictedInputMode();

        setSystemUiVisibilityImmersive(this);
    }

    /**
     * Tears down the view and then ends the whole process with System.exit(0), so static fields
     * such as m_Activity and mIsSwapXOKey start fresh on the next launch.
     */
    @Override
    protected void onDestroy()
    {
        mView.onDestroy();
        mView = null;
        super.onDestroy();
        LogMes.i("SEGADEBUG", "Activity-onDestroy .");
        System.exit(0);
    }

    /**
     * Forwards x, y and z only for accelerometer events; other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            SegaLibBridge.setAccelerometerValue(event.values[0],
                event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Assigns the final O-button label, which initActivity compares with device labels.
     */
    public VTCActivity()
    {
        super();
        DEFAULT_O_BUTTON_LABEL = '\u25cb';
        wakeLock = null;
    }

    /**
     * Passes each touch pointer to native code by pointer id, not by pointer index, so a finger
     * keeps the same id while other fingers lift. Handled actions return true, and any other
     * action goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int AppIntAction = 0;
        boolean ret;
        ret = true;
        int action = event.getAction();
        int maskAction = action & MotionEvent.ACTION_MASK;
        int cursorX;
        int cursorY;
        // The pointer index is packed into bits 8 to 15 of the action. Example: a second finger
        // down gives action 0x0105, so maskAction is 5 (POINTER_DOWN) and index is 1;
        // getPointerId(1) then supplies the id sent to native code.
        int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        cursorX = (int)event.getX(index);
        cursorY = (int)event.getY(index);

        int pointid;
        // For MOVE and CANCEL, these values are replaced inside the loop for each pointer.
        pointid = event.getPointerId(index);
        MYlog(" ~~~ onTouchEvent");
        switch (maskAction)
        {
            case MotionEvent.ACTION_DOWN: // 0
                // Single first down with pointer id
                AppIntAction = SYS_ACTION_DOWN;
                SegaLibBridge.updateTouchEventFromJava(cursorX, cursorY,
                    pointid, AppIntAction);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 5
                // Multi down with pointer id
                AppIntAction = SYS_ACTION_DOWN;
                SegaLibBridge.updateTouchEventFromJava(cursorX, cursorY,
                    pointid, AppIntAction);
                break;
            // One event can carry several moved pointers, so each one is sent with action code 2.
            case MotionEvent.ACTION_MOVE: // 2
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    cursorX = (int)event.getX(i);
                    cursorY = (int)event.getY(i);
                    pointid = event.getPointerId(i);
                    AppIntAction = 2; // move
                    SegaLibBridge.updateTouchEventFromJava(cursorX, cursorY,
                        pointid, AppIntAction);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:// 6
                AppIntAction = SYS_ACTION_UP;
                SegaLibBridge.updateTouchEventFromJava(cursorX, cursorY,
                    pointid, AppIntAction);
                break;
            case MotionEvent.ACTION_UP: // 1
                // Single first up with pointer id
                AppIntAction = SYS_ACTION_UP;
                SegaLibBridge.updateTouchEventFromJava(cursorX, cursorY,
                    pointid, AppIntAction);
                break;
            case MotionEvent.ACTION_CANCEL: // 3
                // The gesture is over: every pointer in it is released.
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    SegaLibBridge.updateTouchEventFromJava((int)event.getX(i),
                        (int)event.getY(i), event.getPointerId(i), SYS_ACTION_UP);
                }
                break;

            default:
                // Unhandled actions (for example OUTSIDE) fall through to the superclass.
                ret = false;
                break;
        } // switch
        // Only unhandled actions reach the superclass; handled ones always return true.
        return ret ? ret : super.onTouchEvent(event);
    }

    private int adjustKeyCode(int keyCode, KeyEvent event)
    {
        MYlog("src:" + keyCode);

        if (keyCode == KeyEvent.KEYCODE_ESCAPE)
        {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isAltPressed())
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_A;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B
            && SegaLibBridge.getGamePlayState() == 0)
        {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
            && SegaLibBridge.getGamePlayState() != 1)
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_A;
        }
        if (mIsSwapXOKey)
        {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A)
            {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
            else if (keyCode == KeyEvent.KEYCODE_BUTTON_B)
            {
                keyCode = KeyEvent.KEYCODE_BUTTON_A;
            }
        }

        MYlog("LastKey:" + keyCode);

        return keyCode;
    }

    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent keyEvent)
    {
        return onKeyDown_AmazonRemoteCtrl(nKeyCode, keyEvent);
    }

    /**
     * Volume changes on key up because onKeyDown consumes every key, volume keys included; the key
     * is still forwarded to native code afterwards.
     */
    @Override
    public boolean onKeyUp(int nKeyCode, KeyEvent keyEvent)
    {
        audioVolumeAdjustment(nKeyCode);
        return onKeyUp_AmazonRemoteCtrl(nKeyCode, keyEvent);
    }

    // Volume adjust.
    private void audioVolumeAdjustment(int nKeyCode)
    {
        if (nKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            AudioManager audio =
                (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // Clamped at 0. Example: a music volume of 0 gives -1, so 0 is set again; FLAG_SHOW_UI
            // shows the system volume panel each time.
            int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, cur < 0 ? 0 : cur,
                AudioManager.FLAG_SHOW_UI);
        }
        else if (nKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            AudioManager audio =
                (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // Clamped at the stream's maximum. Example: with a maximum of 15 and a current 15, cur
            // is 16 and 15 is set.
            int cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
            int maxCur = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, cur > maxCur ? maxCur
                : cur, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * The result comes back to onActivityResult as BluetoothUtil.REQUEST_ENABLE.
     */
    public void usageEnableBluetooth()
    {
        Intent enableIntent =
            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, BluetoothUtil.REQUEST_ENABLE);
    }

    public void usageEnableDiscoverable()
    {
        Intent discoverableIntent =
            new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

        // 0 - the device is always in discoverable mode
        discoverableIntent.putExtra(
            BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BluetoothUtil.DURATION);

        startActivityForResult(discoverableIntent, BluetoothUtil.REQUEST_DISCOVERABLE);
    }

    /**
     * Sends each request's result to its handler. The case values must be distinct compile-time
     * constants, so BluetoothUtil's request codes cannot equal 1001 or RC_DM (101). A result of
     * 1001 is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogMes.i("SEGADEBUG",
            "onActivityResult:" + requestCode + ":" + resultCode + ":"
                + ((data == null) ? "" : data.toString()));
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1001:
                break;
            case BluetoothUtil.REQUEST_ENABLE:
                // REQUEST_ENABLE comes from usageEnableBluetooth and REQUEST_DISCOVERABLE from
                // usageEnableDiscoverable. For the discoverable request, RESULT_CANCELED means the
                // user refused.
                if (resultCode == Activity.RESULT_OK)
                    BluetoothUtil.onEnabled();
                else
                    BluetoothUtil.onDenied();
                break;
            case BluetoothUtil.REQUEST_DISCOVERABLE:
                if (resultCode == Activity.RESULT_CANCELED)
                    BluetoothUtil.onDeniedDiscoverable();
                LogMes.i("SEGADEBUG", "device is discoverable");
                break;
            case RC_DM:
                LogMes.i("SEGADEBUG", "got result from dm");
                // Only a result code of 0 sets the flag; other codes leave it as it was.
                if (resultCode == 0)
                    mIsDataOK = true;
                break;
            default:
                break;
        }
    }

    /**
     * Receives Bluetooth discovery broadcasts while registered, between onResume and pause, and
     * hands found devices to BluetoothUtil. Finished discovery starts the connection step.
     */
    private final class DeviceDiscoveryHandler extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogMes.i("SEGADEBUG", "onReceive");
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND))
            {
                LogMes.i("SEGADEBUG", "action found");
                BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device is added only when its name is already known; a later
                // NAME_CHANGED broadcast adds it once the name arrives.
                if (!isNameRetreived(device))
                {
                    LogMes.i("SEGADEBUG", "can't retreive name");
                    return;
                }
                BluetoothUtil.addDevice(device);
            }
            else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED))
            {
                LogMes.i("SEGADEBUG", "action name changed");
                BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Added without the name check, since this broadcast is sent once a name is
                // available.
                BluetoothUtil.addDevice(device);
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            {
                LogMes.i("SEGADEBUG", "discovery started");
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            {
                // The end of discovery, not each found device, triggers
                // BluetoothUtil.startConnecting.
                BluetoothUtil.startConnecting();
                LogMes.i("SEGADEBUG", "discovery finished");
            }
        }

        @SuppressWarnings("unused")
        private boolean isDeviceBonded(BluetoothDevice device)
        {
            return (device.getBondState() == BluetoothDevice.BOND_BONDED);
        }

        private boolean isNameRetreived(BluetoothDevice device)
        {
            return (device.getName() != null);
        }

        /**
         * Registers for the four actions that onReceive handles; any other action would not reach
         * it.
         */
        public void registerFor(Context context)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Converts the external controller's button, stick and connection events into the same native
     * key codes that the platform key path uses. Stick presses are remembered per axis, so each
     * release is sent once, and a disconnect releases every mapped key.
     */
    class PowerAControllerListener implements ControllerListener
    {

        @Override
        public void onKeyEvent(com.bda.controller.KeyEvent event)
        {
            // Events are dropped while the on-screen keyboard is working, so typing is not mixed
            // with game keys.
            if (Keyboard.isWorking())
            {
                return;
            }
            // The controller's down action becomes 0 and every other action 1, the same codes as
            // SYS_ACTION_DOWN and SYS_ACTION_UP.
            int action;
            if (event.getAction() == com.bda.controller.KeyEvent.ACTION_DOWN)
            {
                action = ACTION_DOWN;
            }
            else
            {
                action = ACTION_UP;
            }
            int keyCode = event.getKeyCode();

            boolean isInGame =
                SegaLibBridge.getGamePlayState() == 1;
            /* Select and start are swapped during game play */
            if (POWERA_SWAP_SELECTKEY_STARTKEY && isInGame)
            {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
                {
                    keyCode = KeyEvent.KEYCODE_BUTTON_START;
                }
                else if (keyCode == KeyEvent.KEYCODE_BUTTON_START)
                {
                    keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
                }
            }

            // Each button maps to a KEY_MAP_ARRAY entry and then goes through the static
            // adjustKeyCode. Example: A becomes DPAD_CENTER and then BUTTON_A, or BUTTON_B when
            // swapped; B in game play becomes BACK and then BUTTON_B.
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BUTTON_A:
                    keyCode = KEY_MAP_ARRAY[1];
                    break;
                // Outside game play, B sends a raw BACK straight away, and -1 skips the adjusted
                // send below; otherwise adjustKeyCode would turn BACK into BUTTON_B.
                case KeyEvent.KEYCODE_BUTTON_B:
                    if (isInGame)
                    {
                        keyCode = KEY_MAP_ARRAY[2];
                    }
                    else
                    {
                        SegaLibBridge.updateKeyEventFromJava(
                            KeyEvent.KEYCODE_BACK, action);
                        keyCode = -1;
                    }
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    keyCode = KEY_MAP_ARRAY[3];
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    keyCode = KEY_MAP_ARRAY[4];
                    break;

                case KeyEvent.KEYCODE_BUTTON_L1:
                    keyCode = KEY_MAP_ARRAY[11];
                    break;

                case KeyEvent.KEYCODE_BUTTON_R1:
                    keyCode = KEY_MAP_ARRAY[0];
                    break;

                case KeyEvent.KEYCODE_BUTTON_START:
                    keyCode = KEY_MAP_ARRAY[6];
                    break;

                // The swap above has already run. In game play, the physical START button arrives
                // here and becomes select; outside game play, SELECT maps to DPAD_CENTER, which
                // adjustKeyCode turns into BUTTON_A as a confirm.
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    if (isInGame)
                    {
                        keyCode = KEY_MAP_ARRAY[5];
                    }
                    else
                    {
                        keyCode = KEY_MAP_ARRAY[1];
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    keyCode = KEY_MAP_ARRAY[7];
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyCode = KEY_MAP_ARRAY[8];
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    keyCode = KEY_MAP_ARRAY[9];
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyCode = KEY_MAP_ARRAY[10];
                    break;

                default:
                    keyCode = -1;
                    break;
            }

            // Only positive codes are sent, so unmapped buttons and the B case that was already
            // handled (-1) produce nothing more.
            if (keyCode > 0)
            {
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(keyCode), action);
            }
        }

        /**
         * Same values as SYS_ACTION_DOWN and SYS_ACTION_UP, so they can go to SegaLibBridge
         * directly.
         */
        final int ACTION_DOWN = 0;

        final int ACTION_UP = 1;

        /**
         * Dead zone for the right stick here, smaller than the 0.51 that onGenericMotionEvent
         * uses.
         */
        final float VALUE_CALC = 0.31F;

        /**
         * Set while the stick's Z axis holds left or right, so the centred branch releases both
         * directions only once instead of on every event.
         */
        boolean rJoyStickPressedX = false;
        
        boolean rJoyStickPressedY = false;

        /**
         * Set on connect; a disconnect shows the toast only if a connection was seen before.
         */
        private boolean hasPowerAControllerConnected = false;

        private boolean isButtonXYABPressed = false;

        /**
         * The right stick (Z for horizontal, RZ for vertical) drives the direction keys. Example:
         * Z = -0.5 presses left, releases right and sets the flag; Z = 0.1 then releases both and
         * clears it; a further 0.1 sends nothing.
         */
        @Override
        public void onMotionEvent(com.bda.controller.MotionEvent event)
        {
            if (Keyboard.isWorking())
            {
                return;
            }
            event.getAxisValue(MotionEvent.AXIS_X);
            event.getAxisValue(MotionEvent.AXIS_Y);
            float axisZ = event.getAxisValue(MotionEvent.AXIS_Z);
            float axisRz = event.getAxisValue(MotionEvent.AXIS_RZ);

            // Right joystick drives the direction keys
            if (axisZ < -VALUE_CALC)
            { // LEFT
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[9]), ACTION_DOWN);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[10]), ACTION_UP);
                rJoyStickPressedX = true;
            }
            else if (axisZ > VALUE_CALC)
            { // RIGHT
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[9]), ACTION_UP);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[10]), ACTION_DOWN);
                rJoyStickPressedX = true;
            }
            else if (rJoyStickPressedX && axisZ <= VALUE_CALC && axisZ >= -VALUE_CALC)
            {
                // Both directions are released because the last direction held is not tracked,
                // only that one was.
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[9]), ACTION_UP);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[10]), ACTION_UP);
                rJoyStickPressedX = false;
            }

            if (axisRz < -VALUE_CALC)
            { // UP
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[7]), ACTION_DOWN);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[8]), ACTION_UP);
                rJoyStickPressedY = true;
            }
            else if (axisRz > VALUE_CALC)
            { // DOWN
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[7]), ACTION_UP);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[8]), ACTION_DOWN);
                rJoyStickPressedY = true;
            } else if (rJoyStickPressedY && axisRz <= VALUE_CALC && axisRz >= -VALUE_CALC)
            {
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[7]), ACTION_UP);
                SegaLibBridge.updateKeyEventFromJava(
                    VTCActivity.adjustKeyCode(KEY_MAP_ARRAY[8]), ACTION_UP);
                rJoyStickPressedY = false;
            }

        }

        public int mConnection;

        /**
         * Connection events alone are handled; on a disconnect, releaseKeyEvent keeps held keys
         * from staying down in native code.
         */
        @Override
        public void onStateEvent(StateEvent event)
        {
            if (event.getState() == StateEvent.STATE_CONNECTION)
            {
                mConnection = event.getAction();

                if (mConnection == Controller.ACTION_CONNECTED)
                {
                    hasPowerAControllerConnected = true;
                }

                // The flag is cleared even when no toast was shown, so a repeated disconnect stays
                // silent.
                if (mConnection == Controller.ACTION_DISCONNECTED)
                {
                    if (hasPowerAControllerConnected)
                    {
                        com.calvotor.ari.Util.toast("Lost connection to controller", 0);
                    }
                    hasPowerAControllerConnected = false;
                    VTCActivity.this.releaseKeyEvent();
                }
            }
        }
    }

    public static String[] getExitDialogInfo()
    {
        return SegaLibBridge.mExitComfirmDialogInfos;
    }

    /**
     * Returns the instance that initActivity stored last, or null before the first initialisation.
     */
    public static VTCActivity GetInstance()
    {
        return m_Activity;
    }

    static void MYlog(String str)
    {
    }

    /**
     * Turns BACK into BUTTON_B and DPAD_CENTER into BUTTON_A, then swaps A and B if mIsSwapXOKey
     * is set. Example: with the swap on, DPAD_CENTER becomes BUTTON_A and then BUTTON_B. Unlike
     * amazonMapKeys, it ignores the game-play state.
     */
    public static int adjustKeyCode(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_B;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            keyCode = KeyEvent.KEYCODE_BUTTON_A;
        }
        if (mIsSwapXOKey)
        {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A)
            {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
            else if (keyCode == KeyEvent.KEYCODE_BUTTON_B)
            {
                keyCode = KeyEvent.KEYCODE_BUTTON_A;
            }
        }

        return keyCode;
    }

    static void log_Controller(String strlog)
    {
    }

    private void pauseControllerState()
    {
    }

    private void resumeControllerState()
    {
    }

    /**
     * Returns the empty string for every id.
     */
    @Override
    public String GetAdsID(ADS_ID id)
    {
		return "";
    }

	@Override
	public int GetNativeAdsLayout(int layoutNo)
	{
		return 0;
	}

	/**
	 * Layout 1 selects the 4-asset layout, 3 and 4 the 4-asset mp layout, and every other number
	 * (0 and 2 included) the default native ad layout.
	 */
	@Override
	public int GetBannerLayout(int layoutNo) {

		int res = 0;
		
		switch(layoutNo) {
		
		case 1:
			res = R.layout.native_ad_4asset_layout;
			break;
		case 3:
		case 4:
			res = R.layout.native_ad_4asset_mp_layout;
			break;
		default:
			res = R.layout.native_ad_layout;
			break;
		}
		
		return res;
	}

	/**
	 * Returns the same outer view id whatever layout number is given.
	 */
	@Override
	public int GetOuterViewBannerLayout(int layoutNo) {

		return R.id.native_outer_view;
	}
	
}
