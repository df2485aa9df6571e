/*
 * Manages Google Play Games sign-in and the games clients for the activity returned by
 * Android_Utils.getActivity(), with Android_AgeGate.isEnoughtAge() gating sign-in. onInit builds
 * the sign-in client and the legacy GoogleApiClient, then starts an interactive sign-in whose
 * result comes back through onActivityResult with request code 9002, while onResume tries a silent
 * sign-in. Sign-in outcomes funnel into onConnectedResult, which creates or clears the
 * achievements, leaderboards, players and games clients, updates the shared state in
 * mCheckStateSignInFirst and mIsOnSignInProcess, and reports to the activity through
 * onGooglePlayConnected. The public achievement and leaderboard methods return false while their
 * client is null, and after a failed intent request they route through the older Games API for the
 * rest of the object's life. Most entry points do nothing until onInit has set mIsInited.
 */
package com.calvotor.f2fextension;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class Android_GooglePlay {
    private static final String TAG = "Android_GooglePlay";
    /**
     * Values for the state argument of onHandleState: 0 starts sign-in, 1 signs out, and any other
     * value is ignored.
     */
    public static final int STATE_START_GG_PLAY = 0;
    public static final int STATE_STOP_GG_PLAY = 1;

    /**
     * Return codes of the sign-in methods, also stored in mCheckStateSignInFirst; the sets overlap
     * in number, so HAVE_SIGNED_IN and OK are both 0 and IN_PROCESS and IN_CHECKING are both 2.
     */
    private static final int FAILED = -1;
    private static final int HAVE_ERROR = -2;
    private static final int HAVE_SIGNED_IN = 0;
    private static final int IS_SIGNED_IN = 1;
    private static final int IN_PROCESS = 2;
    private static final int NULL_POINTER = 3;

    /**
     * NOT_INITED is only returned, while NOT_CHECK, IN_CHECKING and USER_CANCEL are states of
     * mCheckStateSignInFirst; NOT_INITED and HAVE_ERROR share the value -2.
     */
    private static final int NOT_INITED = -2;
    private static final int NOT_CHECK = -1;
    private static final int IN_CHECKING = 2;
    private static final int USER_CANCEL = 3;

    /**
     * OK is what onSignOut returns unless it stops early with NOT_INITED or FAILED.
     */
    private static final int OK = 0;
    private static final int NOT_SIGNED_IN = 1;

    /**
     * resultCode values for onConnectedResult; only RESULT_CONNECTED is reported to the activity
     * as true.
     */
    public static final int RESULT_CONNECTED = 0;
    public static final int RESULT_DISCONNECTED = 1;

    /**
     * Protected, so instances come from this package or a subclass; every field starts at its
     * declared default.
     */
    protected Android_GooglePlay() {

    }

    // RESERVED
    private GoogleSignInClient mGoogleSignInClient = null;
    // RESERVED
    private GoogleSignInAccount mGoogleSignInAccount = null;

    /**
     * Bound to the signed-in account in onConnectedResult and null until then, so the public
     * methods use null as their not-signed-in check.
     */
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    private PlayersClient mPlayersClient = null;
    private EventsClient mEventsClient = null;
    private GamesClient mGamesClient = null;

    /**
     * mGoogleApiClient carries the Games API and is connected after a successful sign-in;
     * mGoogleApiSignInClient is only built by createGoogleSignInClient and handed out by its
     * getter.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleApiClient mGoogleApiSignInClient = null;

    /**
     * Set once by onInit; onHandleState, onActivityResult, onSignIn, onSignInSilently, onSignOut
     * and onConnectedResult all return early while it is false.
     */
    private boolean mIsInited = false;
    /**
     * True from the start of a sign-in until onConnectedResult runs; it blocks a second silent
     * sign-in and a non-UI onSignIn.
     */
    private boolean mIsOnSignInProcess = false;

    /**
     * Starts at -1 (NOT_CHECK), becomes IN_CHECKING when onSignIn launches the UI, HAVE_SIGNED_IN
     * on a connected result, IS_SIGNED_IN on a disconnected one, and HAVE_ERROR or USER_CANCEL
     * after a failed sign-in activity.
     */
    private int mCheckStateSignInFirst = -1;
    /**
     * Consecutive retryable sign-in failures seen by onActivityResult, compared against
     * MAX_TRY_RE_SIGN_IN.
     */
    private int mCurrentTryToReSignIn = 0;

    /**
     * Once set true by a failed intent request it is never cleared, so achievement and leaderboard
     * calls then go through Games.Achievements and Games.Leaderboards on mGoogleApiClient.
     */
    private boolean USE_OLD_API_GAME = false;

    protected void onInit() {
        // Makes onInit run once; later calls return at once.
        if (mIsInited) return;
        mIsInited = true;

        // The client asks for the lite games scope plus email, and its sign-in intent is the one
        // onSignIn launches.
        if (mGoogleSignInClient == null) {
            final GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(Games.SCOPE_GAMES_LITE)
                    .requestEmail().build();

            mGoogleSignInClient = GoogleSignIn.getClient(Android_Utils.getActivity(), gso);
        }

        // Builds nothing and returns false when the age check fails, leaving mGoogleApiClient null
        // for the object's life.
        createApiClientBuilder();

        if(Android_AgeGate.isEnoughtAge()) {
            // Passing true skips onSignIn's already-signed-in and in-progress checks, so the
            // sign-in UI is launched right away.
            onSignIn(true);
        }
    }

    protected void onResume() {
        Log.d(TAG, "onResume()");

        // Silent sign-in is attempted on each resume, but onSignInSilently refuses until the first
        // interactive sign-in has produced a result; under age, billing is connected instead when
        // Play Pass is supported.
        if(Android_AgeGate.isEnoughtAge()) {
            onSignInSilently();
        } else if(Android_IAB.isSupportGooglePlayPass()) {
            Log.v(TAG,"call Android_IAB.onConnectBillingClient() when under-age");
            Android_IAB.onConnectBillingClient();
        }
    }

    /**
     * Builds mGoogleApiClient once without connecting it; onSignIn and onConnectedResult connect
     * it later. Returns true only when it built a new client.
     */
    protected boolean createApiClientBuilder() {
        if (!Android_AgeGate.isEnoughtAge()) return false;

        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
                    Android_Utils.getActivity(),

                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnected");
                            ((Android_F2F) Android_Utils.getActivity()).onGooglePlayConnected(true);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnectionSuspended : cause = " + i);
                            ((Android_F2F) Android_Utils.getActivity()).onGooglePlayConnected(false);
                        }
                    },

                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.v(TAG, "createApiClientBuilder : mGoogleApiClient - onConnectionFailed : result = " + connectionResult);
                            ((Android_F2F) Android_Utils.getActivity()).onGooglePlayConnected(false);
                        }
                    }
            );

            // Unlike the sign-in client, the legacy client requests the full games scope as well
            // as the lite one.
            builder.addApi(Games.API, Games.GamesOptions.builder().build());
            builder.addScope(Games.SCOPE_GAMES);
            builder.addScope(Games.SCOPE_GAMES_LITE);

            mGoogleApiClient = builder.build();
            return true;

        }

        return false;
    }

    /**
     * Builds the legacy sign-in client once and returns true only then; its callbacks only log,
     * and this class never connects it.
     */
    protected boolean createGoogleSignInClient() {
        if (mGoogleApiSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestProfile()
                            .requestScopes(new Scope("profile"))
                            .requestEmail()
                            .build();

            mGoogleApiSignInClient = new GoogleApiClient.Builder(Android_Utils.getActivity())
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.v(TAG, "mGoogleApiSignInClient : onConnectionFailed  = " + connectionResult);
                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.v(TAG, "mGoogleApiSignInClient : onConnected bundle = " + bundle);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.v(TAG, "mGoogleApiSignInClient : onConnectionSuspended i = " + i);
                        }
                    }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

            return true;
        }

        return false;
    }

    protected void onHandleState(int state, boolean isShowAppUI) {
        // Ignored before onInit or when the age check fails; isShowAppUI false makes onSignOut
        // only disconnect the legacy client and lets onSignIn stop early when already signed in or
        // in progress.
        if (!mIsInited) return;

        if (Android_AgeGate.isEnoughtAge()) {
            if (state == STATE_START_GG_PLAY) {
                onSignIn(isShowAppUI);
            } else if (state == STATE_STOP_GG_PLAY) {
                onSignOut(isShowAppUI);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mIsInited) return;

        // The activity must forward its results here; 9002 is the sign-in launched by onSignIn and
        // 9003 the achievements and leaderboards screens.
        if (requestCode == 9002) // RC_SIGN_IN = 9002
        {
            // THIS CODE HANDLE AFTER SIGN_IN GOOGLE
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException for any failed sign-in, so reaching the next line
                // means an account was returned.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Signed in successfully
                onConnectedResult(account, RESULT_CONNECTED);
                // A success ends any retry run, so the next failure starts counting from 1 again.
                mCurrentTryToReSignIn = 0;


            } catch (ApiException e) {
                String err = e.getMessage();
                if (err != null && !err.isEmpty()) {
                    Log.e(TAG, "ERROR : onActivityResult : " + err );
                }
                // Set before branching; onConnectedResult in the required, cancel and give-up
                // branches replaces it with IS_SIGNED_IN, so only a pending retry keeps
                // HAVE_ERROR, which makes onSignInSilently refuse.
                mCheckStateSignInFirst = HAVE_ERROR;

                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                    // user had not yet shown consent
                    // user have not yet signed in
                    onConnectedResult(null, RESULT_DISCONNECTED);

                    // setCancelable(false) stops the back button from closing the dialog, and the
                    // empty OK listener means the button only dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Android_Utils.getActivity());
                    builder.setMessage(F2FAndroidJNI.GETSTR(73))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    onConnectedResult(null, RESULT_DISCONNECTED);
                    Log.e(TAG, "ERROR : onActivityResult : user cancel the sign-in");
                    // Must come after onConnectedResult, which has just set IS_SIGNED_IN;
                    // USER_CANCEL makes isSignedIn return false and onSignInSilently refuse until
                    // a new interactive sign-in.
                    mCheckStateSignInFirst = USER_CANCEL;
                } else {
                    // The counter grows on every failure of this kind and starts again after a
                    // sign-in or a give-up. With MAX_TRY_RE_SIGN_IN = 2, failures 1 and 2 each
                    // schedule a retry 1000 ms later, and failure 3 gives up.
                    mCurrentTryToReSignIn++;
                    if(mCurrentTryToReSignIn > MAX_TRY_RE_SIGN_IN) {
                        Log.e(TAG, "ERROR : onActivityResult : onSignIn Failed have reach the max try limit");
                        mCurrentTryToReSignIn = 0;
                        onConnectedResult(null, RESULT_DISCONNECTED);
                    } else {
                        // MAYBE NETWORK TEMP FAILED, NEED RETRY
                        // AND USE HANDLER TO DELAY BETWEEN EACH SIGN-IN WITH MAX LIMIT
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            // call onSignIn() here
                            onSignIn(true);
                            }
                        }, 1000);
                    }
                }
            }
        } else if(requestCode == 9003) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // The player disconnected from the Games controller.
                Log.e(TAG, "ERROR : onActivityResult : RESULT_RECONNECT_REQUIRED , so force to sign-out");
                // A reconnect request from a games screen signs out with UI, which also signs the
                // account out of the sign-in client.
                onHandleState(STATE_STOP_GG_PLAY, true);
            }
        }
    }

    protected boolean isSignedIn() {
        // Cached state wins: HAVE_SIGNED_IN gives true, while IS_SIGNED_IN, HAVE_ERROR and
        // USER_CANCEL give false. Only NOT_CHECK and IN_CHECKING fall through to the stored
        // account, so during a pending interactive sign-in an earlier account still counts as
        // signed in.
        if (mCheckStateSignInFirst == HAVE_SIGNED_IN || mCheckStateSignInFirst == IS_SIGNED_IN) {
            return mCheckStateSignInFirst == HAVE_SIGNED_IN;
        } else if (mCheckStateSignInFirst == HAVE_ERROR || mCheckStateSignInFirst == USER_CANCEL) {
            return false;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(
                Android_Utils.getActivity().getBaseContext());
        if (account == null) {
            Log.d(TAG, "isSignedIn = false , reason : GoogleSignInAccount = null");
            return false;
        } else {
            Log.d(TAG, "isSignedIn = true  , detail : " + account.getId() + " " + account.getEmail() + " " + account.getDisplayName() + " "  + account.isExpired());
            return true;
        }
    }

    /**
     * Returns true when no account is stored, otherwise the answer of GoogleSignIn.hasPermissions
     * for an extension whose type is 0 and whose implied scopes and bundle are null.
     */
    private boolean isPermission() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(
                Android_Utils.getActivity().getBaseContext());
        if (account == null)
            return true;

        boolean permission = GoogleSignIn.hasPermissions(account, new GoogleSignInOptionsExtension() {
            @Override
            public int getExtensionType() {
                return 0;
            }

            @Nullable
            @Override
            public List<Scope> getImpliedScopes() {
                return null;
            }

            @Override
            public Bundle toBundle() {
                return null;
            }
        });

        return permission;
    }

    /**
     * Retries allowed after the first retryable failure in onActivityResult.
     */
    private static final int MAX_TRY_RE_SIGN_IN = 2;

    /**
     * HAVE_SIGNED_IN here means the sign-in activity was launched, not that sign-in finished;
     * while a launched sign-in has not returned, every call gets IN_PROCESS.
     */
    private int onSignIn(boolean isShowAppUI) {
        if (!mIsInited) return NOT_INITED;

        // Reconnects the legacy client after an earlier success even when this call then returns
        // early.
        if (mGoogleApiClient != null) {
            if (mCheckStateSignInFirst == HAVE_SIGNED_IN) {
                if (!mGoogleApiClient.isConnected()){
                    Log.d(TAG, "onSignIn : mGoogleApiClient.connect()");
                    mGoogleApiClient.connect();
                }
            }
        }

        if (mGoogleSignInClient != null) {
            if (!isShowAppUI){
                if (isSignedIn()) {
                    Log.d(TAG, "onSignIn : false : reason : isSignedIn = true");
                    return IS_SIGNED_IN;
                }

                if (mIsOnSignInProcess) {
                    Log.d(TAG, "onSignIn : false : reason : mIsOnSignInProcess = true");
                    return IN_PROCESS;
                }
            }

            if (mCheckStateSignInFirst == IN_CHECKING) {
                Log.d(TAG, "onSignIn : false : reason : mCheckStateSignInFirst = IN_CHECKING");
                return IN_PROCESS;
            }

            Log.d(TAG, "onSignIn()");

            // onActivityResult replaces IN_CHECKING when request 9002 returns, and
            // onConnectedResult clears mIsOnSignInProcess.
            mIsOnSignInProcess = true;
            mCheckStateSignInFirst = IN_CHECKING;

            // START THE SIGN-IN
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result arrives in onActivityResult as request 9002.
            Android_Utils.getActivity().startActivityForResult(signInIntent, 9002);
            return HAVE_SIGNED_IN;
        }

        Log.d(TAG, "onSignIn : false : reason : mGoogleSignInClient = null");
        return NULL_POINTER;
    }


    // HANDLE SILENTLY SIGN-IN
    private int onSignInSilently() {
        if (!mIsInited) return NOT_INITED;

        if (mGoogleSignInClient != null) {
            // NOT_CHECK and IN_CHECKING mean no interactive attempt has finished, so a resume
            // before the first sign-in result does nothing.
            if (mCheckStateSignInFirst == NOT_CHECK || mCheckStateSignInFirst == IN_CHECKING
                    || mCheckStateSignInFirst == HAVE_ERROR || mCheckStateSignInFirst == USER_CANCEL) {
                Log.d(TAG, "onSignInSilently : false : reason : mCheckStateSignInFirst is : " + mCheckStateSignInFirst);
                return FAILED;
            }

            // HAVE_SIGNED_IN makes isSignedIn true and returns here, so a silent request is only
            // sent from IS_SIGNED_IN, after a disconnected result.
            if (isSignedIn()) {
                Log.d(TAG, "onSignInSilently : false : reason : isSignedIn = true");
                return IS_SIGNED_IN;
            }

            if (mIsOnSignInProcess) {
                Log.d(TAG, "onSignInSilently : false : reason : mIsOnSignInProcess = true");
                return IN_PROCESS;
            }

            // The request completes asynchronously, and success, failure and cancel each end in
            // onConnectedResult, which clears this flag.
            mIsOnSignInProcess = true;
            Log.d(TAG, "onSignInSilently()");
            mGoogleSignInClient
                    .silentSignIn().addOnSuccessListener(Android_Utils.getActivity(),
                    new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                            onConnectedResult(googleSignInAccount, RESULT_CONNECTED);
                            Log.d(TAG, "onSignInSilently(): success");
                        }
                    }).addOnFailureListener(Android_Utils.getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onSignInSilently(): failure " + e.getMessage());

                    onConnectedResult(null, RESULT_DISCONNECTED);
                }
            }).addOnCanceledListener(Android_Utils.getActivity(), new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.d(TAG, "onSignInSilently(): cancel ");

                    onConnectedResult(null, RESULT_DISCONNECTED);
                }
            });
            // Like onSignIn, HAVE_SIGNED_IN only means the request was started.
            return HAVE_SIGNED_IN;

        }

        Log.d(TAG, "onSignInSilently : false : reason : mGoogleSignInClient = null");
        return NULL_POINTER;
    }

    private int onSignOut(boolean isShowAppUI) {
        if (!mIsInited) return NOT_INITED;

        // Disconnects the legacy client whenever the state is HAVE_SIGNED_IN, even when
        // isShowAppUI is false.
        if (mGoogleApiClient != null) {
            if (mCheckStateSignInFirst == HAVE_SIGNED_IN) {
                if (mGoogleApiClient.isConnected()){
                    Log.d(TAG, "signOut : mGoogleApiClient.disconnected()");
                    mGoogleApiClient.disconnect();
                }
            }
        }

        // Without UI the account and mCheckStateSignInFirst stay as they are.
        if (!isShowAppUI){
            return OK;
        }

        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return FAILED;
        }

        Log.d(TAG, "signOut()");

        // Not null here, since onInit creates this client before any method that checks mIsInited
        // can proceed.
        mGoogleSignInClient.signOut().addOnCompleteListener(Android_Utils.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

                        // Runs on success and failure alike, so a failed sign-out still clears the
                        // clients and reports disconnected.
                        onConnectedResult(null, RESULT_DISCONNECTED);
                    }
                });

        return OK;
    }

    private void onConnectedResult(GoogleSignInAccount googleSignInAccount, int resultCode) {
        if (!mIsInited) return;

        Log.d(TAG, "onConnectedResult(): connected to Google APIs : " + resultCode);
        if (resultCode == RESULT_CONNECTED) // !!! handle connected
        {
            mGoogleSignInAccount = googleSignInAccount;

            // When the age check fails the clients stay null, yet the state below still becomes
            // HAVE_SIGNED_IN, so the public methods keep returning false.
            if (mGoogleSignInClient != null && Android_AgeGate.isEnoughtAge()) {
                mAchievementsClient = Games.getAchievementsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mLeaderboardsClient = Games.getLeaderboardsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mEventsClient = Games.getEventsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mPlayersClient = Games.getPlayersClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mGamesClient = Games.getGamesClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                // Achievement and similar popups are drawn over the activity's content view,
                // top-centred.
                mGamesClient.setViewForPopups(Android_Utils.getActivity().findViewById(android.R.id.content));

                mGamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }

            // Set before connecting mGoogleApiClient; onSignIn and onSignOut only manage the
            // legacy connection in this state.
            mCheckStateSignInFirst = HAVE_SIGNED_IN;

            if(mGoogleApiClient != null) {
                if (!mGoogleApiClient.isConnected()){
                    Log.d(TAG, "onConnectedResult : mGoogleApiClient.connect()");
                    mGoogleApiClient.connect();
                }
            }
        } else if (resultCode == RESULT_DISCONNECTED) // handle disconnected
        {
            Log.d(TAG, "onDisconnected()");

            mAchievementsClient = null;
            mLeaderboardsClient = null;
            mPlayersClient = null;
            mGamesClient = null;
            mGoogleSignInAccount = null;

            // Here IS_SIGNED_IN marks a disconnected state: isSignedIn returns false for it and
            // onSignInSilently accepts it.
            mCheckStateSignInFirst = IS_SIGNED_IN;
        }

        // Reached for both result codes; any other code only clears this flag and reports false.
        mIsOnSignInProcess = false;

        boolean connected = resultCode == RESULT_CONNECTED;
        ((Android_F2F) Android_Utils.getActivity()).onGooglePlayConnected(connected);
    }

    /**
     * strData is passed as the achievement id; true means the unlock was issued, not that it
     * completed.
     */
    public boolean onUnlockAchievement(final String strData)
    {
        if (mAchievementsClient == null) return false;

        if(USE_OLD_API_GAME) {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return false;

            Games.Achievements.unlock(mGoogleApiClient, strData);
        } else{
            mAchievementsClient.unlock(strData);
        }

        return true;
    }

    public boolean onShowAchievementPopUp() {
        if (mAchievementsClient == null) return false;

        // The legacy path needs a connected mGoogleApiClient and returns false otherwise.
        if(USE_OLD_API_GAME) {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return false;

            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Android_Utils.getActivity().startActivityForResult(
                            Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                            9003);
                }
            });
        } else {
            // Returns true once the intent is requested; the screen opens later as request 9003.
            // If the request fails, USE_OLD_API_GAME is switched on and the method calls itself
            // once through the legacy client, whose result is ignored.
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            Android_Utils.getActivity().startActivityForResult(
                                    intent, 9003);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "ERROR : onShowAchievementPopUp : " + e.toString());

                    Log.v(TAG, "ERROR : onShowAchievementPopUp : try to use OLD API TO ACCESS ACHIEVEMENT");
                    USE_OLD_API_GAME = true;
                    onShowAchievementPopUp();
                }
            });
        }

        return true;
    }

    /**
     * strData is the score as a long; returns false without a client, true once the submit is
     * issued.
     */
    public boolean onSubmitScoreLeaderboard(final String leaderboard, final long strData) {
        if (mLeaderboardsClient == null) return false;

        if(USE_OLD_API_GAME) {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return false;

            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard, strData);
        } else {
            mLeaderboardsClient.submitScore(leaderboard, strData);
        }

        return true;
    }

    public boolean onShowLeaderboardPopUp() {
        if (mLeaderboardsClient == null) return false;

        if(USE_OLD_API_GAME) {
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                return false;

            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Android_Utils.getActivity().startActivityForResult(
                            Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                            9003);
                }
            });
        } else {
            // Same fallback as the achievements screen: a failed intent request switches to the
            // legacy API and calls this method again.
            mLeaderboardsClient.getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            Android_Utils.getActivity().startActivityForResult(intent,
                                    9003);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "ERROR : onShowLeaderboardPopUp : " + e.toString());

                    Log.v(TAG, "ERROR : onShowLeaderboardPopUp : try to use OLD API TO ACCESS LEADERBOARD");
                    USE_OLD_API_GAME = true;
                    onShowLeaderboardPopUp();
                }
            });
        }

        return true;
    }

    /**
     * Success only writes a log line; failure stops Google Play without UI, which only disconnects
     * the legacy client and leaves the account and state untouched.
     */
    public boolean onHandlePlayerClient() {
        if (mPlayersClient == null) return false;

        mPlayersClient.getPlayerSearchIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                Log.v(TAG, "SUCCEED : onHandlePlayerClient ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "ERROR : onHandlePlayerClient : " + e.toString());
                onHandleState(STATE_STOP_GG_PLAY, false);
            }
        });
        return true;
    }

    /**
     * Null before onInit or when the age check failed during it.
     */
    public GoogleApiClient getOLDGoogleClient(){
        return mGoogleApiClient;
    }

    /**
     * Null until createGoogleSignInClient has run.
     */
    public GoogleApiClient getOLDGoogleSignInClient(){
        return mGoogleApiSignInClient;
    }
}
