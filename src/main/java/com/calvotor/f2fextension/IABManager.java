/*
 * Drives a single in-app product through the Play billing service: it looks up the product's
 * price, starts a purchase, restores an earlier one, and reports each step to native code through
 * f2fextensionInterface.jni_callbackIAP with the IAP_STATE codes. One lazily created instance
 * holds the billing service and activity given to InitIABHelper, plus flags for product
 * availability, a purchase in flight and ownership. PurchaseProducts first runs
 * queryInventoryAsync on a worker thread and, when that finishes, continues in
 * PurchaseCallbackAfterQuery on the same thread. RestoreProducts instead works from whatever
 * availability the last query left behind. Ownership is kept both in memory and in
 * SharedPreferences, and IsPurchasedProduct picks between the two by network state.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IABManager {
/////////////////////////// CALLBACK STATUS FROM C++ ////////////////////////////////////////////
	public static int IAP_STATE_SUCCEED = 0;
	public static int IAP_STATE_FAILED = 1;
	public static int IAP_STATE_CANCEL = 2;
	public static int IAP_STATE_START_RESTORING = 3;
	public static int IAP_STATE_START_MAKING_PURCHASE = 4;
	public static int IAP_STATE_RESTORED = 5;
	public static int IAP_STATE_NOTHING_RESTORE = 6;
	public static int IAP_STATE_GET_PRODUCT_FAIL = 7;
	public static int IAP_STATE_RESTORE_FROM_RECEIPT_FAIL = 8;
	public static int IAP_STATE_CHECKING_RECEIPT = 9;
	public static int IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED = 10;
	public static int IAP_STATE_GET_PRODUCT_SUCCEED = 11;

	/**
	 * Writes to the debug log only while the LOG_DEBUG constant is true; the numbers in the
	 * messages mark which branch of a method ran.
	 */
	public static void LOGDEBUG(String str){
		if(LOG_DEBUG)
			Log.d("IABManager",str);
	}
	/**
	 * Thrown by flagStartAsync and dispose when another background operation already holds the
	 * async flag.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String msg) {
			super(msg);
		}
	}
	/**
	 * Callback for queryInventoryAsync; the shown code always passes true, whatever the query
	 * found, so availability has to be read from isProductAvailable instead.
	 */
	public static interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(boolean status);
	}

//////////////////////////////////DEFINE VARIABLE///////////////////////////////////////////////

	private static IABManager __instance = null;

	/**
	 * Creates the instance on the first call; the static helpers and the worker thread all reach
	 * state through it, so every caller shares one set of flags.
	 */
	public static IABManager getInstance() {
		if (__instance == null) {
			__instance = new IABManager();
		}
		return __instance;
	}
	
	private IABManager() {
		
	}
	
////////////////////////////////DEFINE IAB CONSTANT //////////////////////////////////////////
	public static final boolean LOG_DEBUG = true;
	/**
	 * Request code given to startIntentSenderForResult when the Play buy flow is opened.
	 */
	public static final int PICK_IAP = 1001;
	/**
	 * Resolved once, when the class loads; every detail query, buy request and owned-items scan
	 * compares against this one id.
	 */
	public static final String PRODUCT_ID = Android_Utils.ADS_ID( ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER);
///////////////////////////////DEFINE VARIABLES////////////////////////////////////////////
	private String LOG = "IABManager";
	private String TAG = "IABManager";
	/**
	 * Built by the first sign-in prompt in PurchaseCallbackAfterQuery or RestoreProducts and
	 * reused afterwards.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	public Activity mActivity;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Only ever set to true, by a detail query that found PRODUCT_ID, so once the product has been
	 * found it stays available for the life of the instance.
	 */
	public boolean isProductAvailable = false;
	private IABListerner iabListerner;
	/**
	 * Set just before a buy intent is requested and cleared only by FinishPurchase; while it is
	 * true, a new purchase request is turned away.
	 */
	private boolean isPurchasing = false;
	/**
	 * In-memory ownership, written only by SavePurchasedProduct; IsPurchasedProduct relies on it
	 * only while the device is online.
	 */
	private boolean mHasPurchasedProduct = false;
	public void setActivity(Activity act){
		mActivity =act;
	}
	
	/**
	 * Must run before queryInventoryAsync, which does nothing while mService is null.
	 */
	public void InitIABHelper(IInAppBillingService service,ServiceConnection cnn, Activity activity){
		mService = service;		
		mActivity = activity;

		// The deprecated Date constructor counts years from 1900 and months from zero, which is
		// why the month is written as 5-1.
		dateOfReleaseApp = new Date(117,5-1,01);// 2017-05-01
		Log.i(LOG, "dateOfReleaseApp = "+dateOfReleaseApp.getTime()+" - string : "+dateOfReleaseApp.toString());
	}
	
	

	/**
	 * Replaces any earlier listener, since only one is kept; it receives onProductUnAvailable and
	 * onPurchaseProductSuccess.
	 */
	public static void RegisterIABLister(IABListerner listener) {
		getInstance().iabListerner = listener;
	}
	/**
	 * True from the start of queryInventoryAsync until its worker thread ends; while it is set,
	 * further queries return without running their listener.
	 */
	private boolean mIsOnQueryInventory=false;
	/**
	 * Queries the details of the product on a background thread and
	 * reports whether it is available for purchase.
	 *
	 * @param listener Listener that will be notified when the query finishes.
	 * @param querySkuDetails if true, no failure callback is sent when the
	 *     product is not available.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener,final  boolean querySkuDetails)
			throws IabAsyncInProgressException, IllegalStateException {
		// A second call while a query is running returns at once without reaching its listener, so
		// a repeated PurchaseProducts call does not lead to a second purchase attempt.
		if(mIsOnQueryInventory){
			LOGDEBUG("mIsOnQueryInventory");
			return;
		}
		mIsOnQueryInventory = true;
		LOGDEBUG("queryInventoryAsync 1");
		if (mService == null) return;
		// Both checks throw IllegalStateException; checkSetupDone fails unless mSetupDone has been
		// set to true.
		checkNotDisposed();
		checkSetupDone("queryInventory");

		// Throws IabAsyncInProgressException if another operation holds the flag; the worker
		// releases it through flagEndAsync.
		flagStartAsync("refresh inventory");
		(new Thread(new Runnable() {
			public void run() {
				LOGDEBUG("queryInventoryAsync 2");
				ArrayList<String> skuList = new ArrayList<String> ();
				skuList.add(PRODUCT_ID);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				try {
					Log.d(LOG,mActivity.getPackageName());
					// Asks billing API version 3 for the details of the one "inapp" item; the
					// remote call blocks, so it runs on this worker thread rather than on the
					// caller's.
					Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(),"inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");
					LOGDEBUG("queryInventoryAsync 3 responseCode "+response);
					// Zero is the billing service's OK code; any other value goes through
					// parseErrorCode, which for code 7 also records the purchase.
					if (response == 0) {
						LOGDEBUG("queryInventoryAsync 4");
						ArrayList<String> responseList
						   = skuDetails.getStringArrayList("DETAILS_LIST");
						for (String thisResponse : responseList) { // only check with 1 product
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							String price = object.getString("price");
							// Only the entry for PRODUCT_ID counts; its price string goes both to
							// Android_Ads and to MyPreferences under LOCALE_CURRENCY.
							if (sku.equals(PRODUCT_ID)){
								LOGDEBUG("queryInventoryAsync 4 - product = "+sku+" price = "+price);
								Android_Ads.setPriceStringIAP(price);
								SharedPreferences pref = getInstance().mActivity.getSharedPreferences("MyPreferences",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor prefsEditor = pref.edit();
								prefsEditor.putString(f2fextensionWrapper.LOCALE_CURRENCY, price);
								prefsEditor.apply();
								isProductAvailable = true;
								getInstance().queryProductCompleted(true);
							}
						}
					}
					else {
						LOGDEBUG("queryInventoryAsync response = "+response);
						// Besides reporting nothing itself, FinishPurchase clears isPurchasing.
						getInstance().FinishPurchase(false, parseErrorCode(response));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					LOGDEBUG("queryInventoryAsync RemoteException "+e.toString() );
					getInstance().FinishPurchase(false, e.toString());
					return;
				} catch (JSONException e){
					e.printStackTrace();
					LOGDEBUG("queryInventoryAsync JSONException "+e.toString());
					getInstance().FinishPurchase(false, e.toString());
				}

				LOGDEBUG("queryInventoryAsync 5");
				// With the usual false argument, a query that found nothing sends
				// IAP_STATE_GET_PRODUCT_FAIL; once any earlier query has succeeded, this sends
				// nothing, because the flag never returns to false.
				if (!isProductAvailable) {
					if (!querySkuDetails) {
						LOGDEBUG("queryInventoryAsync isProductAvailable = false");
						getInstance().queryProductCompleted(false);
					}
				}
				// Releases the async flag and, if disposeWhenFinished was called in the meantime,
				// performs the deferred dispose.
				getInstance().flagEndAsync();


			LOGDEBUG("queryInventoryAsync 6");
			// The listener runs on this worker thread, so any UI work it triggers has to be posted
			// to the main thread, as showAlertDialogIAP does.
			if (listener != null ) {
				listener.onQueryInventoryFinished(true);
			}
			// Cleared last, so a new query cannot begin until the listener has returned.
			getInstance().mIsOnQueryInventory = false;
		}
		})).start();
	}
	
	/**
	 * Disposes of object, dropping the billing service references.
	 * Once the object is disposed of, it can't be used again.
	 */
	public void dispose() throws IabAsyncInProgressException {
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				throw new IabAsyncInProgressException("Can't dispose because an async operation " +
						"(" + mAsyncOperation + ") is in progress.");
			}
		}

		Log.d(TAG, "Disposing.");
		// With mSetupDone false and mDisposed true, checkSetupDone and checkNotDisposed reject
		// every later query.
		mSetupDone = false;
		if (mServiceConn != null) {
			Log.d(TAG, "Unbinding from service.");
		}
		mDisposed = true;
		mServiceConn = null;
		mService = null;
	}

	public void disposeWhenFinished() {
		// The lock is reentrant, so the direct dispose call below can take it again; because
		// mAsyncInProgress was just seen false under that lock, the swallowed exception cannot
		// occur.
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				Log.d(TAG, "Will dispose after async operation finishes.");
				// flagEndAsync picks this up when the running operation ends.
				mDisposeAfterAsync = true;
			} else {
				try {
					dispose();
				} catch (IabAsyncInProgressException ex) {

				}
			}
		}
	}
	
	// Disposed?
	public boolean mSetupDone = false;
	public boolean mDisposed = false;
	
	// Do we need to dispose after the current async operation finishes?
	boolean mDisposeAfterAsync = false;
	
	// Used to check if we are async in progress
	boolean mAsyncInProgress = false;
	
	// Guards mAsyncInProgress and mAsyncOperation
	private final Object mAsyncInProgressLock = new Object();

	// Name of the current async operation
	String mAsyncOperation = "";
	
	public void checkNotDisposed() throws IllegalStateException {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}
	
	void checkSetupDone(String operation) throws IllegalStateException {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
	
	/**
	 * Marks one background operation as running and keeps its name for the error text if a second
	 * start is rejected; flagEndAsync undoes it.
	 */
	void flagStartAsync(String refresh) throws IabAsyncInProgressException {
		synchronized (mAsyncInProgressLock)   {
			if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't start async operation (" +
					refresh + ") because another async operation (" + mAsyncOperation + ") is in progress.");
			mAsyncOperation = refresh;
			mAsyncInProgress = true;
			Log.d(TAG, "Starting async operation: " + refresh);
		}
	}
	
	void flagEndAsync() {
		LOGDEBUG("flagEndAsync 1");
		synchronized (mAsyncInProgressLock) {
			Log.d(TAG, "Ending async operation: " + mAsyncOperation);
			mAsyncOperation = "";
			mAsyncInProgress = false;
			LOGDEBUG("flagEndAsync 2 Done");
			// Runs the dispose deferred by disposeWhenFinished; mAsyncInProgress was cleared just
			// above, so dispose does not throw here.
			if (mDisposeAfterAsync) {
				try {
					dispose();
				} catch (IabAsyncInProgressException ex) {
					
				}
			}
		}
	}
	


	
	
	/**
	 * Handles an activity result; only checks that the helper is still usable.
	 *
	 * @param requestCode The requestCode as you received it.
	 * @param resultCode The resultCode as you received it.
	 * @param data The data (Intent) as you received it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			checkNotDisposed();
			checkSetupDone("handleActivityResult");
		}catch (IllegalStateException e) {
			// Failures are logged, not rethrown, so the hosting activity's result handling never
			// sees an exception from here.
			Log.d(TAG,e.getMessage());
		}

	}

	/**
	 * Delegates to PurchaseProducts() whatever the flag's value.
	 */
	public void PurchaseProducts(boolean billingClientID){
		PurchaseProducts();

	}
	/**
	 * Second half of a purchase, run on the query's worker thread once queryInventoryAsync
	 * finishes. Without a network it fails at once. Without a known product and without a Google
	 * account it opens sign-in and stops. Otherwise it starts the Play buy flow, reports an
	 * already owned product, or rejects the request.
	 */
	public void PurchaseCallbackAfterQuery(){
		LOGDEBUG("IAB Purchase Product called");
		if(Android_NetworkStatus.haveNetworkConnection())
		{// check internet connection
			LOGDEBUG("PurchaseProducts 1");
			if(!isProductAvailable){
				LOGDEBUG("PurchaseProducts 2");
				// Sign-in is offered only when the product lookup failed and no account is signed
				// in; with an account present, control falls through to the unavailable branch
				// below.
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
				if(account==null ) {
					// not signed in yet, show sign in to purchase
					LOGDEBUG("PurchaseProducts 3");
					if (mGoogleSignInClient == null) {
						LOGDEBUG("PurchaseProducts 4");
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestEmail()
								.build();
						mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
					}
					Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					// The sign-in result comes back to the activity with request code 9002; the
					// purchase does not resume from here, so the user has to start it again.
					mActivity.startActivityForResult(signInIntent, 9002);
					return;
				}
			}

			if (isProductAvailable && !isPurchasing) {
				Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing");
				LOGDEBUG("PurchaseProducts 5");
				// Ownership is checked before a buy intent is requested, so a known owner gets the
				// already-purchased dialog instead of the buy flow.
				if (!IsPurchasedProduct()) {
					Log.d(TAG, "IAB Purchase Product start purchasing");
					LOGDEBUG("PurchaseProducts 6");
					//start billing purchase
					try {
						// Set before the remote call so that a second request during the buy flow
						// hits the invalid-item branch below; the exception paths reset it through
						// FinishPurchase.
						isPurchasing = true;
						
						Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(),
								PRODUCT_ID, "inapp", "bGoa+Vlc/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT") ;
						// A null BUY_INTENT is treated as a sign that the item may already be
						// owned, so the owned items are checked instead.
						if(pendingIntent!=null) {
							LOGDEBUG("PurchaseProducts 6-1");
							// The buy flow's result goes to the activity with request code
							// PICK_IAP; the three zeros are the flag mask, flag values and extra
							// flags of startIntentSenderForResult.
							mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
									PICK_IAP, new Intent(), Integer.valueOf(0),
									Integer.valueOf(0), Integer.valueOf(0));
							f2fextensionInterface.jni_callbackIAP(IAP_STATE_START_MAKING_PURCHASE, false); // showing dialog purchasing
						}
						else{ // pendingIntent is NULL
							try{
								LOGDEBUG("PurchaseProducts 7");
								// A null continuation token asks for the first page of owned items
								// only.
								Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
								int response = ownedItems.getInt("RESPONSE_CODE");
								if (response == 0) {
									ArrayList<String> ownedSkus =
											ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
									ArrayList<String>  purchaseDataList =
											ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
									ArrayList<String>  signatureList =
											ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
									String continuationToken =
											ownedItems.getString("INAPP_CONTINUATION_TOKEN");
									LOGDEBUG("PurchaseProducts 7-1 purchaseDataList Size "+purchaseDataList.size());
									// The three lists are read at the same index, so they must
									// line up entry for entry; a missing list throws, and the
									// outer catch reports that as a generic failure.
									for (int i = 0; i < purchaseDataList.size(); ++i) {
										String purchaseData = purchaseDataList.get(i);
										String signature = signatureList.get(i);
										String sku = ownedSkus.get(i);
										if(sku.equals(PRODUCT_ID)){
											LOGDEBUG("PurchaseProducts 7-2");
											//restore success
											f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, false);
											getInstance().SavePurchasedProduct(true);
											getInstance().showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));
											return;
										}
									}
								}
								else{
									// For response 7, parseErrorCode itself records the purchase
									// and reports IAP_STATE_RESTORED before isPurchasing is
									// cleared.
									getInstance().FinishPurchase(true, getInstance().parseErrorCode(response));
								}
							}catch (RemoteException e) {
								f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, false);
								getInstance().FinishPurchase(true, "IAB Purchase Product failed " + e.toString());
							}

						}
					} catch (IntentSender.SendIntentException e) {
						f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, false);
						getInstance().FinishPurchase(true, "IAB Purchase Product failed " + e.toString());
					} catch (Exception e) {
						f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, false);
						getInstance().FinishPurchase(true, "IAB Purchase Product failed " + e.toString());
					}
				}
				else {// mHasPurchasedProduct is true (restored product already)
					// Saving true again rewrites the stored flag, calls setPremiumUserInfo and
					// notifies the listener.
					getInstance().SavePurchasedProduct(true);
					f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, false);
					getInstance().showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));
					return;
				}
			}
			else { // product unavailable or a purchase is in progress
				if(!isProductAvailable){
					if(iabListerner!=null) {
						iabListerner.onProductUnAvailable();
					}
					getInstance().FinishPurchase(true, "Product not available!");
					LOGDEBUG("PurchaseProducts 8");
				}
				else { // isProductAvailable and isPurchasing
					// FinishPurchase clears isPurchasing on this branch too, so the next request
					// is accepted again.
					getInstance().FinishPurchase(true, mActivity.getResources().getString(R.string.invalid_purchase_item));
					LOGDEBUG("PurchaseProducts 9");
				}
			}

		}
		else{
			getInstance().FinishPurchase(true, "Internet Connection error!");
			LOGDEBUG("PurchaseProducts 10");
		}

	}
    private Date dateOfReleaseApp ;

	/**
	 * Entry point for a purchase: it refreshes product details first and then continues in
	 * PurchaseCallbackAfterQuery. If the query does not run its listener (one is already running,
	 * or there is no service), the continuation never runs and no callback is sent; setup-check
	 * failures are only logged.
	 */
	public void PurchaseProducts(){
			try {
				LOGDEBUG("PurchaseProducts");
				getInstance().queryInventoryAsync(new QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(boolean status) {
						LOGDEBUG("-----------------------------------");
						getInstance().PurchaseCallbackAfterQuery();
					}
				},false);

			} catch(IabAsyncInProgressException e){
				Log.e(TAG, "error when query" + e.getMessage());
			}catch (IllegalStateException e1){
				Log.e(TAG,"IllegalStateException "+e1.getMessage());
			}

	}
	
	/**
	 * Both arguments are ignored; the only effect is clearing isPurchasing so that another
	 * purchase can be started.
	 */
	public void FinishPurchase(boolean isRestore, String error) {

		isPurchasing = false;
	}

	/**
	 * Restore product
	 * *
	 * If the product can't be queried and a login is forced, asks the user to sign in to Google.
	 * If the product is available and not yet purchased, checks the owned items for it.
	 * Otherwise reports the locally known purchase state.
	 */
	public void RestoreProducts(final boolean isManual, final boolean forceAksLoginGoogle)
	{

		LOGDEBUG("RestoreProducts 1");
		
		// The sign-in prompt appears only when it is asked for, no product was found and no
		// account is signed in; it returns before the premium check at the end.
		if(!isProductAvailable && forceAksLoginGoogle && GoogleSignIn.getLastSignedInAccount(mActivity)==null ) {
			// not signed in yet, show sign in to purchase
			if (mGoogleSignInClient == null) {
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.build();
				mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
			}
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			mActivity.startActivityForResult(signInIntent, 9002);
			return;
		}
		else{
			if(isProductAvailable){ // current products can purchase => restore!
				LOGDEBUG("RestoreProducts 2");
				if(!IsPurchasedProduct()){
					LOGDEBUG("RestoreProducts 3");
					Bundle ownedItems;
					// Sent before the blocking getPurchases call, which here runs on the caller's
					// thread.
					f2fextensionInterface.jni_callbackIAP(IAP_STATE_START_RESTORING, isManual);
					try {
						ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
						int response = ownedItems.getInt("RESPONSE_CODE");
						
						LOGDEBUG("RestoreProducts 3-1 IAB Response code: "+response);
						
						if (response == 0) {
							ArrayList<String> ownedSkus =
									ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							ArrayList<String>  purchaseDataList =
									ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							ArrayList<String>  signatureList =
									ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
							String continuationToken =
									ownedItems.getString("INAPP_CONTINUATION_TOKEN");
							boolean result = false;
							
							LOGDEBUG("RestoreProducts 3-12 purchaseDataListSize: "+purchaseDataList.size() );
							
							int i=0;
							// Stops at the first owned entry equal to PRODUCT_ID; any other owned
							// items are skipped.
							for ( i = 0; i < purchaseDataList.size(); ++i) {
								
								String purchaseData = purchaseDataList.get(i);
								String signature = signatureList.get(i);
								String sku = ownedSkus.get(i);
								
								LOGDEBUG("RestoreProducts 3-2 IAB restore: "+ purchaseData + "="+signature+"="+sku );
								
								if(sku.equals(PRODUCT_ID)){
									
									LOGDEBUG("RestoreProducts 3-3 IAB restore product success" );
									
									result = true;
									break;
								}
							}
							
							if(result){
								// restored!!!
								
								LOGDEBUG("RestoreProducts 4 Success");
								
								getInstance().SavePurchasedProduct(true);
								f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, isManual);

							}
							else{
								
								LOGDEBUG("RestoreProducts 4 failed");
								
								// A successful owned-items query that does not list the product
								// overwrites any stored ownership with false.
								getInstance().SavePurchasedProduct(false);
								f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, isManual);
								// Only a manual restore opens the premium store, and the cast
								// requires mActivity to be an f2fextensionWrapper, otherwise a
								// ClassCastException is thrown.
								if (isManual) {
									((f2fextensionWrapper) mActivity).openPremiumStore();
								}
							}
						}
						else{
							// The message is discarded; the call still matters because for code 7
							// it records the purchase and reports IAP_STATE_RESTORED before the
							// FAILED report below.
							getInstance().parseErrorCode(response);
							f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, isManual);
						}
					}catch (RemoteException e) {
						e.printStackTrace();
						f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, isManual);
					}
					
					
				}
				else{
					LOGDEBUG("RestoreProducts 5 restored");
					getInstance().SavePurchasedProduct(true);
					f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, isManual);
					getInstance().FinishPurchase(false,"");
				}
			}
			else{
				// product unavailable , cant do next step!!!
				if(IsPurchasedProduct()){
					LOGDEBUG("RestoreProducts 6 restored");
					getInstance().SavePurchasedProduct(true);
					f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, isManual);
				}
				else{
					LOGDEBUG("RestoreProducts 6 failed");
					f2fextensionInterface.jni_callbackIAP(IAP_STATE_FAILED, isManual);
				}
				
				if(iabListerner!=null) {
					
					LOGDEBUG("RestoreProducts 7");
					
					iabListerner.onProductUnAvailable();
				}
			}
		}
		
		LOGDEBUG("RestoreProducts 8");
		// check if reset product purchased
		if(IsPurchasedProduct()){
			LOGDEBUG("RestoreProducts 9");
			f2fextensionInterface.setPremiumUserInfo();
		}
	}


	
	/**
	 * apply writes the preference in the background while the in-memory flag changes at once; only
	 * a true value calls setPremiumUserInfo and the listener.
	 */
	public void SavePurchasedProduct(boolean purchase) {
		SharedPreferences pref = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = pref.edit();
		prefsEditor.putBoolean(f2fextensionInterface.NO_AD_SAVE, purchase);
		prefsEditor.apply();
		mHasPurchasedProduct = purchase;
		
		if (mHasPurchasedProduct) {

			f2fextensionInterface.setPremiumUserInfo();
			
			if(iabListerner!=null){
				iabListerner.onPurchaseProductSuccess();
			}
		}
		
	}

	/**
	 * Online, the in-memory flag wins; offline, the stored one does. For example, after a restart
	 * with no network the memory flag is false but a stored true returns true, while the same
	 * device online returns false until a restore sets the flag.
	 */
	public boolean IsPurchasedProduct() {
		if (mActivity == null) return  false;
		if(Android_NetworkStatus.haveNetworkConnection())
			return mHasPurchasedProduct;
		else {
			SharedPreferences pref = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			return pref.getBoolean(f2fextensionInterface.NO_AD_SAVE, false);
		}
	}
	
	/**
	 * Maps billing response codes 1 to 8 to log text; any other code, zero included, leaves the
	 * message empty, and the empty message is still logged.
	 */
	private String parseErrorCode(int response) {
		String _msgError = "";
		switch (response) {
		case 1:
			_msgError = "User pressed back or canceled a dialog";
			break;
		case 2:
			_msgError = "Network connection is down";
			break;
		case 3:
			_msgError = "Billing API version is not supported for the type requested";
			break;
		case 4:
			_msgError = "Requested product is not available for purchase";
			break;
		case 5:
			_msgError = "Invalid arguments provided to the API. "
					+ "This error can also indicate that the application was "
					+ "not correctly signed or properly set up for "
					+ "In-app Billing in Google Play, or does not have the necessary "
					+ "permissions in its manifest";
			break;
		case 6:
			_msgError = "Fatal error during the API action";
			break;
		case 7:
			//already purchased
			
			getInstance().SavePurchasedProduct(true);
			f2fextensionInterface.jni_callbackIAP(IAP_STATE_RESTORED, false);
			// falls through
		case 8:
			_msgError = "Failure to consume since item is not owned";
			break;
		}
		
		if (LOG_DEBUG) {
			Log.e(LOG, _msgError);
		}

		return _msgError;
	}

	/**
	 * Posts to the UI thread because callers such as PurchaseCallbackAfterQuery run on the query's
	 * worker thread; the OK button adds nothing beyond the dialog's default dismissal.
	 */
	public void showAlertDialogIAP(final String content) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
						.setMessage(content)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}
	
	/**
	 * Turns the outcome of a detail query into the GET_PRODUCT status sent to native code.
	 */
	public void queryProductCompleted(boolean success){
		if (success) {
			f2fextensionInterface.jni_callbackIAP(IAP_STATE_GET_PRODUCT_SUCCEED, false);
		}
		else {
			f2fextensionInterface.jni_callbackIAP(IAP_STATE_GET_PRODUCT_FAIL, false);
		}
	}
}
