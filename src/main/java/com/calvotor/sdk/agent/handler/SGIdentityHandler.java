/*
 * Handles player identity for the agent: Facebook login and logout, opt-out and pop-up frequency
 * settings kept in SGSharedVars, and the web dialogs for the ID screen and the more-games widget.
 * The ID-screen and more-games flows post to the shared handler, check connectivity, then run a
 * HostAvailabilityTask whose result onHostAvailabilityCheck routes by request id to either open an
 * SGDialog or back out. Button events from the ID dialog come back through WebViewEventsHandler,
 * which updates opt-out, starts login or logout, logs an event through eventListener and dismisses
 * the dialog. originatingActivity and userAction are instance fields shared by these asynchronous
 * steps, so a newer call overwrites them for any check still running.
 */
package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.web.SGDialog;
import com.calvotor.sdk.agent.handler.web.SGWebViewClient;
import com.calvotor.sdk.agent.listener.SGEventListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.listener.SGWebViewEventListener;
import com.calvotor.sdk.lib.fb.AsyncFacebookRunner;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.FBSessionStore;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;

public class SGIdentityHandler {

  /**
   * Request ids passed to HostAvailabilityTask and WebViewEventsHandler so that the shared
   * callbacks know which flow a result belongs to.
   */
  private static final int HOST_AVAILABILITY_SEGA = 101;
  private static final int HOST_AVAILABILITY_MORE_GAMES = 102;
  private static final int DIALOG_SEGA = 103;
  private static final int DIALOG_MORE_GAMES = 104;
  private static final String TAG = "SG_IDENTITY_HANDLER : ";

  /**
   * Permissions requested from Facebook by authorize in logintoFB.
   */
  private static String[] permissions = {
    "email"
  };
  /**
   * dialogBox is dismissed and set to null after any ID-screen button action; moreGamesDialog
   * stays referenced so that later page-load and game-id callbacks can reach it.
   */
  private SGDialog dialogBox, moreGamesDialog;
  private boolean userAction;
  /**
   * Activity used for dialogs and alerts once an asynchronous step returns; set by the ID-screen,
   * more-games and login flows and reset to null when a host check fails.
   */
  private Activity originatingActivity = null;
  /**
   * Stays null when the constructor's app id lookup fails, which isFBSessionAvailable reports and
   * SGAgent uses to reject Facebook operations.
   */
  private Facebook mFacebook = null;
  private SGMetricsData metricsData = null;
  private SGSharedVars sharedVars = null;
  private SGWebLoginListener loginListner = null;
  private SGEventListener eventListener = null;

  /**
   * mFacebook is left null only if getFbAppId or the Facebook constructor throws
   * InvalidParameterException; other exceptions propagate to the caller.
   */
  public SGIdentityHandler(Context applicationContext, SGMetricsData metricsData, SGSharedVars sharedVars, SGEventListener eventListener) {
    super();
    this.metricsData = metricsData;
    this.sharedVars = sharedVars;
    this.eventListener = eventListener;

    try {
      String appId = SGIdentityHelper.getFbAppId(applicationContext, sharedVars);

      mFacebook = new Facebook(appId);
      FBSessionStore.restore(mFacebook, applicationContext);
    } catch (InvalidParameterException e) {
      SGLog.logDebug(TAG, "FB session not created");
    }
  }

  /**
   * Storing ownerId under "fb_id" makes isLoggedinSega return true from now on.
   */
  public void logplayerUid(String ownerId, String ownerUIdKey) {
    sharedVars.storeKeyValue("fb_id", ownerId);
    SGIdentityHelper.getAndStoreMetricsId(ownerId, null, null, metricsData.getUuid(), sharedVars);

  }

  /**
   * Login state is only the presence of the "fb_id" key, so it survives restarts and ends when
   * logout or opt-out removes the key.
   */
  public boolean isLoggedinSega() {
    boolean isLoggedin = sharedVars.isKeyPresent("fb_id");
    return isLoggedin;
  }

  void setUserAction(boolean userAction) {
    this.userAction = userAction;
  }

  boolean getUserAction() {
    return userAction;
  }

  /**
   * The progress dialog is created before the online check so that the offline path can dismiss
   * it; the "No network" alert is shown only for a user action.
   */
  public void checkAndShowSegaIdScreen(final Activity currentActivity, final boolean isUserAction) {
    final Activity activity = currentActivity;

    sharedVars.getHandler().post(new Runnable() {
      @Override
      public void run() {
        // Handle Network availability/connectivity check
        SGWebViewClient.createProgressDialog(activity);
        if (!SGSharedUtil.isOnline(activity)) {
          if (isUserAction)
            SGIdentityHelper.showAlert(activity, "Alert!", "No network available, please try later.");
          SGWebViewClient.dismissProgressDialog();
          return;
        }

        // Saved only after the online check passes, since the host-check callback reads these
        // fields.
        originatingActivity = currentActivity;
        setUserAction(isUserAction);
        // Runs off the calling thread; onPostExecute passes the result to onHostAvailabilityCheck.
        new HostAvailabilityTask(HOST_AVAILABILITY_SEGA).execute("pages.publisher.example");
      }
    });

  }

  /**
   * Undoes the state set before the host check: alerts only on a user action, then clears the
   * activity and the flag and dismisses the progress dialog.
   */
  private void rollbackCheckAndShowSegaIdScreenAfterNetworkCheck() {
    if (getUserAction()) {
      // Only tell the user when the check was triggered by a click
      SGIdentityHelper.showAlert(originatingActivity, "Alert!", "Host not reachable, please try later");
    }
    originatingActivity = null;
    setUserAction(false);
    SGWebViewClient.dismissProgressDialog();
  }

  /**
   * Only a user action looks at login state, so an automatic display always opens the login page
   * and never the logout page.
   */
  private void continueCheckAndShowSegaIdScreenAfterNetworkCheck() {
    if (getUserAction()) {
      boolean isLoggedIn = this.isLoggedinSega();
      startLoginPage(isLoggedIn);
    } else {
      startLoginPage(false);
    }
  }

  private void startLoginPage(boolean loggedIn) {
    String dialogUrl = SGIdentityHelper.constructUrlPrefixForSegaIdDialogBox(sharedVars);

    // Add method to differentiate login/logout dialog boxes
    dialogUrl = loggedIn ? dialogUrl + "out" : dialogUrl + "in";

    dialogBox = new SGDialog(originatingActivity, new WebViewEventsHandler(DIALOG_SEGA), dialogUrl);

    dialogBox.show();
  }

  /**
   * Unlike the ID screen, the activity is saved at once, the offline alert is always shown, and
   * the progress dialog is created only after the online check, so the offline path has nothing to
   * dismiss.
   */
  public void showMoreGames(Activity currentActivity) {
    originatingActivity = currentActivity;

    final Activity activity = currentActivity;

    sharedVars.getHandler().post(new Runnable() {
      @Override
      public void run() {

        // Handle Network availability/connectivity check
        if (!SGSharedUtil.isOnline(activity)) {
          SGIdentityHelper.showAlert(activity, "Alert!", "No network available, please try later.");
          return;
        }

        SGWebViewClient.createProgressDialog(activity);
        new HostAvailabilityTask(HOST_AVAILABILITY_MORE_GAMES).execute("mmp.publisher.example");
      }
    });
  }

  private void displayMoreGames() {
    String moreGamesUrl = SGIdentityHelper.getMoreGamesUrl(sharedVars, originatingActivity);
    moreGamesDialog = new SGDialog(originatingActivity, new WebViewEventsHandler(DIALOG_MORE_GAMES), moreGamesUrl);
    moreGamesDialog.show();
  }

  public void doSingleSignOnToFB(Activity currentActivity, SGWebLoginListener callBack) {
    SGSharedUtil.validateActivity(currentActivity);
    SGSharedUtil.validateLoginListener(callBack);

    // Listener and activity are stored before posting, because the Facebook callbacks and
    // ShowAlertTask read these fields later.
    loginListner = callBack;
    originatingActivity = currentActivity;

    final Activity activity = currentActivity;
    sharedVars.getHandler().post(new Runnable() {

      @Override
      public void run() {
        logintoFB(activity);
      }
    });
  }

  private void logintoFB(final Activity activityContext) {
    final Activity ctx = activityContext;
    // An AsyncTask runs only once; each authorize gets a new task, and only the onError or
    // onComplete path executes it.
    final ShowAlertTask task = new ShowAlertTask();
    mFacebook.authorize(ctx, permissions, new Facebook.DialogListener() {

      @Override
      public void onFacebookError(FacebookError e) {
        // The empty-string concatenation turns a null message into "null" rather than passing null
        // to the listener; no alert page is fetched on this path.
        loginListner.onLoginError("" + e.getLocalizedMessage());
      }

      @Override
      public void onError(DialogError e) {
        loginListner.onLoginError("" + e.getLocalizedMessage());
        task.execute("http://pages.publisher.example/layer/default/en/error");
      }

      @Override
      public void onComplete(final Bundle values) {
        try {
          // The session is saved first, then the metrics id is fetched on a new thread; any
          // exception here is swallowed and the success page is still fetched.
          FBSessionStore.save(mFacebook, ctx);
          new Thread(new Runnable() {

            @Override
            public void run() {
              SGIdentityHelper.getAndStoreMetricsId(mFacebook, loginListner, values, metricsData.getUuid(), sharedVars);
            }
          }).start();
        } catch (Exception e) {
          // ignored
        }

        task.execute("http://pages.publisher.example/layer/default/en/success");
      }

      // On cancel the login listener is not called, so callers get no result for a cancelled
      // login.
      @Override
      public void onCancel() {
        // do nothing
      }
    });
  }

  public Facebook getFbInstance() {
    return mFacebook;
  }

  /**
   * If logged in, the Facebook keys are cleared and the player is registered as anonymous again;
   * the opt-out flag is written last, whether or not the player was logged in.
   */
  public void setOptOut() {
    if (isLoggedinSega()) {
      sharedVars.clearKeys(Arrays.asList("fb_id", "fb_email"));
      handleAnonymousUser(null);
    }

    // set opt out at the end
    sharedVars.storeBooleanValue("optOut", true);

  }

  public void clearOptOut() {
    sharedVars.storeBooleanValue("optOut", false);
  }

  public boolean isOptOut() {
    boolean result = sharedVars.getBooleanKeyPresent("optOut");
    return result;
  }

  /**
   * Values of zero or less are ignored and the stored frequency is kept.
   */
  public void setFrequency(int frequency) {
    if (frequency > 0) {
      sharedVars.storeIntValue("frequency", frequency);
    }
  }

  /**
   * Does nothing when not logged in; the stored session is cleared at once and cleared again when
   * the logout request completes.
   */
  public void logout(final Context applicationContext) {
    if (isLoggedinSega()) {
      logoutFromFB(applicationContext);
      FBSessionStore.clear(applicationContext);

      handleAnonymousUser(null);
    }
  }

  private void logoutFromFB(Context applicationContext) {
    // Keys are removed before the asynchronous request, so isLoggedinSega is false at once even if
    // the request fails.
    sharedVars.removeKeys(Arrays.asList("fb_id", "fb_email"));

    AsyncFacebookRunner.RequestListener listener = new LogoutRequestListener(applicationContext);
    AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(mFacebook);
    asyncFbRunner.logout(applicationContext, listener);
  }

  /**
   * Holds the application context rather than the activity; failures are only logged, and the keys
   * already removed are not restored.
   */
  private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {

    Context appContext = null;

    public LogoutRequestListener(Context applicationContext) {
      appContext = applicationContext.getApplicationContext();
    }

    @Override
    public void onComplete(String response, Object state) {
      sharedVars.getHandler().post(new Runnable() {

        @Override
        public void run() {
          FBSessionStore.clear(appContext);
        }
      });

    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
      SGLog.logError(TAG, "Facebook" + e.getMessage());
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
      SGLog.logError(TAG, "Facebook" + e.getMessage());
    }

    @Override
    public void onIOException(IOException e, Object state) {
      SGLog.logError(TAG, "Facebook" + e.getMessage());
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
      SGLog.logError(TAG, "Facebook" + e.getMessage());
    }
  }

  /**
   * Registers an anonymous metrics id with an empty owner id only while the "anonymousPlayer" flag
   * is absent; exceptions are logged, so SGAgent.init, logout and opt-out do not fail because of
   * it.
   */
  public void handleAnonymousUser(SGWebLoginListener listener) {
    boolean isUserAnonymous = sharedVars.getBooleanKeyPresent("anonymousPlayer");
    if (!isUserAnonymous) {
      try {
        SGIdentityHelper.getAndStoreMetricsId("", listener, null, metricsData.getUuid(), sharedVars);
      } catch (Exception ex) {
        SGLog.logError(TAG, "" + ex.getMessage());
      }
    }
  }

  public boolean isFBSessionAvailable() {
    return mFacebook != null;
  }

  private class HostAvailabilityTask extends AsyncTask<String, Void, Boolean> {

    private int requestId;

    public HostAvailabilityTask(int requestId) {
      super();
      this.requestId = requestId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
      Boolean resultFetched = SGIdentityHelper.checkSegaIdHostAvailability(params[0]);
      return resultFetched;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      onHostAvailabilityCheck(requestId, result);
    }
  }

  /**
   * Request ids other than the two host-check ids are ignored.
   */
  private void onHostAvailabilityCheck(int requestId, boolean result) {
    final boolean isHostAvailable = result;

    switch (requestId) {
    case HOST_AVAILABILITY_SEGA:
      if (isHostAvailable) {
        continueCheckAndShowSegaIdScreenAfterNetworkCheck();
      } else {
        rollbackCheckAndShowSegaIdScreenAfterNetworkCheck();
      }
      break;
    case HOST_AVAILABILITY_MORE_GAMES:
      if (isHostAvailable) {
        displayMoreGames();
      } else {
        SGWebViewClient.dismissProgressDialog();
        SGIdentityHelper.showAlert(originatingActivity, "Alert!", "Host not reachable, please try later");
        originatingActivity = null;
      }
      break;

    }
  }

  private class WebViewEventsHandler implements SGWebViewEventListener {

    private int requestId;

    public WebViewEventsHandler(int requestId) {
      super();
      this.requestId = requestId;
    }

    @Override
    public void handleLoginAndOptOut(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGIN_Screen", "LOGIN_OptedOut", true, false, true, false);
    }

    @Override
    public void handleLoginAndNoOptOut(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGIN_Screen", "LOGIN_NotOptedOut", true, false, false, false);
    }

    @Override
    public void handleCancelAndOptOut(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGIN_Screen", "Cancel_OptedOut", true, false, true, true);
    }

    @Override
    public void handleCancelAndNoOptOut(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGIN_Screen", "Cancel_NotOptedOut", true, false, false, true);
    }

    @Override
    public void handleLogout(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGOUT_Screen", "logout", false, true, false, false);
    }

    @Override
    public void handleCancel(SGWebLoginListener listener) {
      handleWebviewActions(listener, "LOGOUT_Screen", "cancel", false, false, false, false);
    }

    /**
     * Example: handleCancelAndOptOut marks a login screen, calls setOptOut, and, being anonymous,
     * calls handleAnonymousUser instead of starting Facebook login, then logs "LOGIN_Screen" with
     * the single key "Cancel_OptedOut". handleCancel sets no flag, so it only logs and dismisses.
     */
    private void handleWebviewActions(SGWebLoginListener listener, String eventName, String clickEventName, boolean isLoginScreen, boolean isLogoutScreen,
                                      boolean isOptOut, boolean isAnonymous) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put(clickEventName, "");
      if (isLoginScreen) {
        if (isOptOut) {
          // Opt-out is updated before login starts, so handleLoginAndOptOut first clears any
          // stored Facebook keys, then begins a new Facebook login.
          setOptOut();
        } else {
          clearOptOut();
        }
        if (isAnonymous)
          handleAnonymousUser(listener);
        else
          doSingleSignOnToFB(originatingActivity, listener);
      } else if (isLogoutScreen) {
        logout(originatingActivity);
      }

      eventListener.logEvent(eventName, params);
      // Only the ID-screen dialog is dismissed here; more-games actions never reach this method.
      if (dialogBox != null) {
        dialogBox.dismiss();
        dialogBox = null;
      }
    }

    @Override
    public void onLoadComplete(String url) {
      onPageLoadComplete(requestId, url);
    }

    @Override
    public void onFetchGameIds(String fetchedGameVersions) {
      if (moreGamesDialog != null) {
        moreGamesDialog.getGameStatus(fetchedGameVersions);
      }
    }
  }

  /**
   * Game ids are fetched only when the loaded URL exactly equals the more-games URL, recomputed on
   * each call; any other page, such as a redirect, starts no fetch.
   */
  private void onPageLoadComplete(int requestId, String complete) {
    if (requestId == DIALOG_MORE_GAMES && complete.contentEquals(SGIdentityHelper.getMoreGamesUrl(sharedVars, originatingActivity))) {
      // Start fetching game ids
      if (moreGamesDialog != null) {
        moreGamesDialog.getGameIds();
      }
    }
  }

  /**
   * Fetches the text of a result page in the background and shows it as an alert on
   * originatingActivity; a null response shows nothing.
   */
  private class ShowAlertTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
      String result = SGIdentityHelper.getResponse(params[0]);
      return result;
    }

    @Override
    protected void onPostExecute(String result) {
      if (result != null) {
        SGIdentityHelper.showAlertForLoginAndLogout(originatingActivity, null, result);
      }
    }

  }

}
