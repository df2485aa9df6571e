package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calvotor.sdk.agent.handler.SGIdentityHandler;
import com.calvotor.sdk.agent.handler.SGMetricsData;
import com.calvotor.sdk.agent.handler.SGMetricsHandler;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * The SGAgent offers services such as user identification and user
 * registration with the publisher ID, as well as metrics logging.<br/>
 * <i>All state is held in static fields; call {@link #init} once before use</i>
 */
public final class SGAgent {

  private static final String TAG = "SG_AGENT : ";
  /**
   * All agent state is static and null until init succeeds. metricsData doubles as the
   * "initialised" flag, and every other public method dereferences these fields, so calling one
   * before init throws NullPointerException.
   */
  private static SGMetricsData metricsData = null;
  private static SGSharedVars sharedVars = null;
  private static SGIdentityHandler identityHandler = null;
  private static SGMetricsHandler metricsHandler = null;

  /*
   * Initialises the agent if it hasn't been initialised yet. The context must
   * be an activity, and the game key and game id must not be blank.
   */
  public static void init(Context applicationContext, String gameKey, String gameId) {

    if (applicationContext == null) {
      throw new NullPointerException("Context cannot be null");
    }
    // The parameter name notwithstanding, only an Activity is accepted; an application context is
    // rejected here.
    if (!(applicationContext instanceof Activity)) {
      throw new IllegalArgumentException("Invalid context parameter. Use an activity instead of application context");
    }
    // The trim check also rejects keys made only of whitespace, so " " fails the same way as null
    // or "".
    if (gameKey == null || gameKey.length() == 0 || gameKey.trim().length() == 0) {
      throw new IllegalArgumentException("game key cannot be null or empty");
    }
    if (gameId == null || gameId.length() == 0 || gameId.trim().length() == 0) {
      throw new IllegalArgumentException("game id cannot be null or empty");
    }

    // Only the first successful call builds the handlers. Later calls pass validation but their
    // game key and id are ignored.
    if (metricsData == null) {
      metricsData = new SGMetricsData(applicationContext);
      sharedVars = new SGSharedVars(applicationContext, gameKey, gameId);
      // Construction order matters: sharedVars feeds both handlers, and identityHandler takes
      // metricsHandler as its event listener, so it must be built last.
      metricsHandler = new SGMetricsHandler(applicationContext, metricsData, sharedVars);
      identityHandler = new SGIdentityHandler(applicationContext, metricsData, sharedVars, metricsHandler);
      // Assume player as anonymous by default
      handleAnonymousUser(null);
    }
  }

  /**
   * Does nothing once the "anonymousPlayer" flag is stored; the listener is then never called.
   */
  public static void handleAnonymousUser(SGWebLoginListener listener) {
    identityHandler.handleAnonymousUser(listener);
  }

  /**
   * Returns true if the user is already logged in, false otherwise
   * 
   * @return true/false - returns true if the user is already logged in,
   *         false otherwise
   */
  public static boolean isPlayerLoggedIn() {
    // Logged in means only that an "fb_id" value is stored, which logPlayerIdentity also sets.
    return identityHandler.isLoggedinSega();
  }

  /**
   * Returns true if Facebook operations are supported for the title (game),
   * i.e. whether a Facebook session could be created from the configured app id
   * 
   * @return true/false - returns true if Facebook operations are supported for
   *         your title, false otherwise
   */
  public static boolean isFBOperationSupported() {
    // False when the identity handler could not build a Facebook object from the configured app
    // id.
    return identityHandler.isFBSessionAvailable();
  }

  /**
   * Initiates login using Facebook credentials.
   * <p/>
   * <i>Provide a callback to get login status, which is vital for further
   * handling</i>
   * 
   * @param currentActivity
   *                The current activity
   * @param callBack
   *                The callback to get login status
   */
  public static void loginWithFB(final Activity currentActivity, final SGWebLoginListener callBack) {
    // mFacebook is null when the app id lookup failed during init, so the login cannot start.
    if (!identityHandler.isFBSessionAvailable()) {
      throw new UnsupportedOperationException("FB operations not supported. To enable, include fbappId in app metadata and call init");
    }
    identityHandler.doSingleSignOnToFB(currentActivity, callBack);
  }

  /**
   * Initiates login using Facebook credentials and reports the result to a
   * Unity game object.
   * 
   * @param currentActivity
   *                The current activity
   * @param gameObject
   *                On which callback methods has to be invoked
   * @param onSuccessMethod
   *                Method to invoke on success
   * @param onFailureMethod
   *                Method to invoke on failure
   */
  public static void loginWithFB(final Activity currentActivity, final String gameObject, final String onSuccessMethod, final String onFailureMethod) {

    final Activity activity = currentActivity;

    // Each callback hops to the UI thread before logging and messaging Unity.
    SGWebLoginListener loginListener = new SGWebLoginListener() {

      @Override
      public void onLoginError(final String errorMessage) {

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            SGLog.logDebug(TAG, "FB login failed " + errorMessage);
            // A null game object or method name skips the Unity message but still logs.
            if (gameObject == null) {
              return;
            }
            if (onFailureMethod == null) {
              return;
            }
            // The error text itself is the message argument; success always sends the fixed text
            // "Login success".
            UnityPlayer.UnitySendMessage(gameObject, onFailureMethod, errorMessage);

          }
        });
      }

      @Override
      public void onLoginComplete(final Bundle values) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            SGLog.logDebug(TAG, "FB login success");
            if (gameObject == null) {
              return;
            }
            if (onSuccessMethod == null) {
              return;
            }
            UnityPlayer.UnitySendMessage(gameObject, onSuccessMethod, "Login success");
          }
        });
      }
    };

    // Goes through the listener overload, so the same Facebook availability check applies.
    loginWithFB(currentActivity, loginListener);
  }

  /**
   * Shows the ID screen. On a user action it is always shown; otherwise it is
   * shown only if the player is not logged in, has not opted out and the
   * pop up frequency has been reached.
   * 
   * @param currentActivity
   *                Represents the current activity
   * @param userAction
   *                Set to true, for button click event, or false for automatic
   *                display
   */
  public static void checkAndShowSegaIdScreen(Activity currentActivity, boolean userAction) {

    // Throws even for a button click; the screen needs a Facebook session in both modes.
    if (!identityHandler.isFBSessionAvailable()) {
      throw new UnsupportedOperationException("FB operations not supported. To enable, include fbappId in app metadata and call init");
    }

    // A click bypasses every gate. Automatic display needs all three conditions, and
    // short-circuiting means the frequency check runs only for a player who is neither logged in
    // nor opted out.
    if (userAction) {
      // button click
      identityHandler.checkAndShowSegaIdScreen(currentActivity, userAction);
    } else if (!isPlayerLoggedIn() && !isPlayerOptOut() && isFrequencyReached()) {
      // automatic display
      identityHandler.checkAndShowSegaIdScreen(currentActivity, userAction);
    }
  }

  /**
   * Call this method to initiate logout.
   * <p>
   * <i>Pass the context of current activity</i>
   * 
   * @param activityContext
   *                The context of the current activity
   */
  public static void logout(Context activityContext) {
    if (!identityHandler.isFBSessionAvailable()) {
      throw new UnsupportedOperationException("FB operations not supported. To enable, include fbappId in app metadata and call init");
    }
    identityHandler.logout(activityContext);
  }

  /**
   * Initiates "More Games" cross promotion widget
   * <p>
   * <i>Pass the context of current activity</i>
   * 
   * @param currentActivity
   *                The current activity
   */
  public static void showMoreGames(Activity currentActivity) {
    // The only entry point here that checks its activity for null before delegating.
    if (currentActivity == null) {
      throw new IllegalArgumentException("Activity cannot be null");
    }
    identityHandler.showMoreGames(currentActivity);
  }

  /**
   * Get the Facebook object
   * <p>
   * <i>This object can be used for further Facebook integration features</i>
   * 
   * @return Returns Facebook instance
   */
  public static Facebook getFacebookInstance() {
    return identityHandler.getFbInstance();
  }

  /**
   * Call this to opt out the user from Log In
   * <p>
   * <i>Once opted out, the user will be logged out and will be prevented
   * from seeing further automatic Log In pop ups</i>
   */
  public static void setPlayerOptOut() {
    // Also clears the stored login and re-registers the player as anonymous when one is present.
    identityHandler.setOptOut();
  }

  /**
   * Clears Opt out for the Player. This would display the Log in widget if
   * triggered with correct frequency
   */
  public static void clearPlayerOptOut() {
    identityHandler.clearOptOut();

  }

  /**
   * Gets the Opt out status of the player
   * 
   * @return true if Player has opted out, false otherwise
   */
  public static boolean isPlayerOptOut() {
    return identityHandler.isOptOut();
  }

  /**
   * Set frequency of Log In pop up. Values less than 1 are ignored.
   * 
   * @param frequency
   *                frequency of the Log In pop up
   */
  public static void setSegaIdPopUpFrequency(int frequency) {
    // frequency <= 0 leaves the stored value unchanged.
    identityHandler.setFrequency(frequency);
  }

  /**
   * Logs player with the operators values.
   * 
   * @param ownerId
   * @param ownerUIdKey
   */
  public static void logPlayerIdentity(String ownerId, String ownerUIdKey) {
    // The owner id is written to the info log in plain form.
    SGLog.logInfo(TAG, (ownerUIdKey + " : " + ownerId));
    // Stores ownerId as "fb_id", which makes isPlayerLoggedIn return true from then on.
    identityHandler.logplayerUid(ownerId, ownerUIdKey);
  }

  /**
   * Sets the marketplace the game is published on
   * 
   * @param marketPlaceId
   *                Marketplace id (e.g. playstore,amazon,etc.)
   */
  public static void setMarketPlace(int marketPlaceId) {
    // Writes straight to metricsData, so this throws before init.
    metricsData.setPublisherKey(marketPlaceId);
  }

  /**
   * Start the Session.
   * <p>
   * <i>Pass the context of the main activity of the game</i>
   * 
   * @param applicationContext
   *                The context of calling activity
   */

  public static void startSession(Context applicationContext) {
    metricsHandler.startSession(applicationContext);
  }

  /**
   * End the Session.
   * 
   * @param applicationContext
   *                The context of calling activity
   */

  public static void endSession(Context applicationContext) {
    metricsHandler.endSession(applicationContext);
  }

  /**
   * Logs a custom event without any parameters
   * 
   * @param eventName
   *                Expects custom event name to be passed
   */
  public static void logEvent(String eventName) {
    metricsHandler.logEvent(eventName);
  }

  /**
   * Logs an event with a button name (can be any other value) passed as
   * single parameter
   * 
   * @param eventName
   *                Expects a custom event name to be passed
   * @param buttonName
   *                Expects button name to be passed
   */
  public static void logEvent(String eventName, String buttonName) {
    metricsHandler.logEvent(eventName, buttonName);
  }

  /**
   * Logs an event with a key and its values
   * 
   * @param eventName
   *                Expects a custom event name to be passed
   * @param key
   *                Expects first parameter
   * @param paramValues
   *                Expects second parameter
   */
  public static void logEvent(String eventName, String key, String[] paramValues) {
    metricsHandler.logEvent(eventName, key, paramValues);
  }

  /**
   * Logs an event with map
   * 
   * @param eventName
   *                Expects a custom event name to be passed
   * @param keyValuePair
   *                Expects a key value pair to be passed
   */
  public static void logEvent(String eventName, Map<String, String> keyValuePair) {
    metricsHandler.logEvent(eventName, keyValuePair);
  }

  /**
   * Logs an event with parallel key and value arrays
   * 
   * @param eventName
   *                Expects a custom event name to be passed
   * @param key
   *                Expects the keys to be passed
   * @param paramValues
   *                Expects the values to be passed
   */
  public static void logEventMap(String eventName, String[] key, String[] paramValues) {
    // Both arguments are String arrays, which selects a different logEvent overload from the
    // single-key version above.
    metricsHandler.logEvent(eventName, key, paramValues);
  }

  /**
   * Log caught exception
   * <p>
   * <i>Logs an exception that has occurred during the gameplay</i>
   * 
   * @param e
   *                Exception (e.g. StackTrace)
   */
  public static void logError(Throwable e) {
    // Both logError overloads pass the fixed category "uncatch" as the first argument.
    metricsHandler.logCaught("uncatch", e);
  }

  /**
   * Log caught exception
   * <p>
   * <i>Logs an exception that has occurred during the gameplay</i>
   * 
   * @param errorEventName
   *                Event name (e.g. NullPointerException)
   * @param errorMessage
   *                Error message (e.g. StackTrace)
   */
  public static void logError(String errorEventName, String errorMessage) {
    metricsHandler.logCaught("uncatch", errorEventName, errorMessage);
  }

  /**
   * Package-private; not part of the public API.
   */
  static void setmSessionContinueTime(long mSessionContinueTime) {
    metricsHandler.setmSessionContinueTime(mSessionContinueTime);
  }

  private static boolean isFrequencyReached() {
    return sharedVars.isFrequencyMatched();
  }
}
