/*
 * Sells and tracks one "remove ads" in-app product through the Play billing service. InitIABHelper
 * stores the bound service and activity. QueryListProducts fetches the product's price, marks the
 * product available and then restores owned purchases. PurchaseProducts launches the buy flow, and
 * RestoreProducts with SavePurchasedProduct records ownership both in memory and in shared
 * preferences. A purchase or restore requested before the product is available is kept in
 * pending_action, and continuePendingAction replays it when the Google API client connects.
 * isPurchasing blocks overlapping purchase flows until FinishPurchase clears it.
 */
package com.calvotor.vtc;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Google API client's connection callbacks, so connection events can resume
 * deferred billing work; instances come only from getInstance.
 */
public class IABManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static final String PRODUCT_ID = "virtuatennis_removeads";
	/**
	 * Request code passed to startIntentSenderForResult; the activity receives the purchase result
	 * back under this code.
	 */
	public static int PICK_IAP = 1001;

	private static boolean mIsInitialized = false;
	/**
	 * Both inventory flags are set only by OnlineCheckOwnProduct.
	 */
	private static boolean mIsCheckedInventory = false;
	private static boolean mIsPremiumFromInventory = false;

	private static IABManager __instance = null; 		 
	public static int RC_SIGN_IN = 9001;
	
	/**
	 * Holds "purchase", "restore" or "" and is consumed and reset by continuePendingAction.
	 */
	private String pending_action = "";
	private String LOG = "IAB_tennis";
    private String TAG = "IAB_tennis";		
    
	private IInAppBillingService mService;
	private VTCActivity mActivity;
	private ServiceConnection mServiceConn;
	private Date dateOfReleaseApp; // the date of the first release of App
	
	/**
	 * Becomes true only when a product query lists PRODUCT_ID; purchase and restore both branch on
	 * it.
	 */
	private boolean isProductAvailable = false;
	private boolean isPurchasing = false;
	private GoogleApiClient mGoogleApiClient = null;
	GoogleApiClient.Builder mGoogleApiClientBuilder = null;
	/**
	 * In-memory ownership. It starts false in each process and is read only while the device is
	 * online.
	 */
	private boolean mHasPurchasedProduct = false;
	private boolean mResolvingConnectionFailure = false;
	
	public boolean getIsProductAvailable()
	{
		return this.isProductAvailable;
	}
	
	/**
	 * Creates the single shared instance lazily on the first call.
	 */
	public static IABManager getInstance() 
	{
		if (__instance == null) 
		{
			__instance = new IABManager();
		}
	    return __instance;		
	}
	
	private IABManager()
	{
	}

	public void setActivity(VTCActivity actv)
	{
		mActivity = actv;
	}
	
	/**
	 * Must run before the other billing calls: QueryListProducts silently does nothing while
	 * mService is null, and the other methods use mService and mActivity directly.
	 */
	public void InitIABHelper(IInAppBillingService mService, ServiceConnection mServiceConn, VTCActivity activity)
	{		
		this.mService = mService;
		this.mServiceConn = mServiceConn;
		this.mActivity = activity;		
		dateOfReleaseApp = new Date(117, 4, 1); //2017 #1st of May
		Log.i(LOG,"dateOfReleaseApp = "+dateOfReleaseApp.getTime()+" - string : "+dateOfReleaseApp.toString());
		mIsInitialized = true;
	}
	
	/**
	 * Asks billing API version 3 for details of PRODUCT_ID. For the matching entry it hands the
	 * price to AdvertisementManager, sets isProductAvailable and calls queryProductCompleted,
	 * which restores purchases. A non-zero response is only logged. A remote or JSON failure
	 * prints a stack trace and leaves availability unchanged.
	 */
	public void QueryListProducts()	
	{
		if (mService != null) 
		{
			try 
			{
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(PRODUCT_ID);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Log.d(LOG, mActivity.getPackageName());
				Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);				
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) 
				{
					Log.i(LOG,"Success");
					ArrayList<String> responseList
					   = skuDetails.getStringArrayList("DETAILS_LIST");
					
					for (String thisResponse : responseList) 
					{
					   JSONObject object = new JSONObject(thisResponse);
					   String sku = object.getString("productId");
					   String price = object.getString("price");
					   if(sku.equals(PRODUCT_ID)) { 
						   Log.i(LOG, "product = "+sku+" price = "+price); 					
						   AdvertisementManager.setPriceStringIAP(price); 
						   isProductAvailable = true;
						   queryProductCompleted();
					   }				   
					}
				}
				else
				{
					parseErrorCode(response);
				}
				
			} 
			catch (RemoteException e) 
			{					
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{				
				e.printStackTrace();
			}			
			
		}
	}


	/**
	 * With needToRequery, ownership is refreshed first, so the already-owned check inside
	 * PurchaseProducts() sees current data.
	 */
	public void PurchaseProducts(boolean needToRequery)
	{
		if (needToRequery)
		{
			RestoreProducts(false);
		}
		this.PurchaseProducts();
	}
	
    /**
     * Branches: no network means return; available and idle means buy, or report if already owned;
     * not yet available means defer as "purchase"; available but a purchase is in progress means
     * show the invalid-item message.
     */
    public void PurchaseProducts() 
	{
		Log.d(TAG, "IAB Purchase Product called");
		if (AppStatus.getInstance(mActivity).haveNetworkConnection() == false) 
		{
			FinishPurchase();
			return ;
		}
		
		
		// check if query product completed			
		if ((this.isProductAvailable) && (!isPurchasing))
		{	
			Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing");
			if (this.IsPurchasedProduct() == false) 
			{
				Log.d(TAG, "IAB Purchase Product start purchasing");
				try
				{
					// Set before the remote call, so a second request during the flow lands in the
					// final branch. On a successful launch the flag stays set until FinishPurchase
					// runs, for example from continuePendingAction.
					isPurchasing = true;
					Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(), PRODUCT_ID, "inapp","bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					int response = buyIntentBundle.getInt("RESPONSE_CODE");
					if (response == 0) 
					{
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						// Opens the Play purchase screen; the outcome arrives in the activity's
						// result handler under PICK_IAP.
						mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), PICK_IAP, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					} 
					else 
					{
						parseErrorCode(response);
						FinishPurchase();
					}
					
				} 
				catch (RemoteException e) 
				{
					Log.d(TAG, "IAB Purchase Product failed "+e.toString());
					
					e.printStackTrace();
					FinishPurchase();						
				} 
				catch (IntentSender.SendIntentException e) 
				{
					Log.d(TAG, "IAB Purchase Product failed "+e.toString());
					
					e.printStackTrace();
					FinishPurchase();
				}
				catch (Exception e) 
				{
					Log.d(TAG, "IAB Purchase Product failed "+e.toString());
					
					e.printStackTrace();
					FinishPurchase();
				}
			}
			else
			{				
				// The product is already owned, so ownership is saved again and the user is told
				// instead of being charged.
				this.SavePurchasedProduct(true);
				showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));
				FinishPurchase();
			}
		}
		else if (this.isProductAvailable == false)
		{
			Log.d(TAG, "IAB Purchase Product - Reconnect");
			// Deferred until the product query succeeds; continuePendingAction replays it on
			// connection.
			this.pending_action = "purchase";
			FinishPurchase();
		}		
		else
		{
			showAlertDialogIAP(mActivity.getResources().getString(R.string.invalid_purchase_item));
			FinishPurchase();
		}
    }
	
	public void FinishPurchase() 
	{
		 isPurchasing = false;
	}
	
	/**
	 * When the product is available, this reads owned in-app purchases and saves true if any owned
	 * SKU equals PRODUCT_ID, otherwise false. When it is not available, it queries products
	 * instead; that query ends in RestoreProducts(true) once the product appears. For example,
	 * owned SKUs ["other", PRODUCT_ID] match at i = 1 and save true.
	 */
	public void RestoreProducts(boolean bCallByUser)
	{
		Log.d(TAG, "IAB restore product called");
		boolean isRestoreSucced = false;
		if (this.isProductAvailable)
		{	
			Log.d(TAG, "IAB restore product called 1");
			try 
			{				
				Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
			    int response = ownedItems.getInt("RESPONSE_CODE");
			    Log.d(TAG, "IAB restore product called s11: "+response);
			    if (response == 0) 
			    {
			    	ArrayList<String> ownedSkus =
			    	ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			    	ArrayList<String> purchaseDataList =
			    	ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			    	ArrayList<String> signatureList =
			    	ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			    	String continuationToken =
			    	ownedItems.getString("INAPP_CONTINUATION_TOKEN");

			    	// The item, data and signature lists are read as parallel lists, so index i
			    	// refers to the same purchase in all three.
			    	for (int i = 0; i < purchaseDataList.size(); ++i) 
			    	{
			    		String purchaseData = purchaseDataList.get(i);
			    	    String signature = signatureList.get(i);
			    	    String sku = ownedSkus.get(i);
			    	    Log.d(TAG, "IAB restore: " +purchaseData+"="+signature+"="+sku);
			    	    if (sku.equals(PRODUCT_ID)) 
			    	    {
			    	    	isRestoreSucced = true; 	
			    	    	Log.d(TAG, "IAB restore product unlock");
			    	    	this.SavePurchasedProduct(true);
			    	    	break;
			    	    }
			    	}
			    	if (isRestoreSucced)
					{					
						this.SavePurchasedProduct(true);
					}
					else
					{
						// Saving false clears any ownership that an earlier run stored in
						// preferences.
						this.SavePurchasedProduct(false);
					}
			    } 
			    else 
			    {			    	 
			    	parseErrorCode(response);
			    }			
			}
			catch (RemoteException e) 
			{			
				e.printStackTrace();
			}
		}
		else
		{			
			// A user-initiated call records nothing, so it is not replayed later.
			if (!bCallByUser)
			{
				this.pending_action = "restore";
			}
			this.QueryListProducts();
		}
		Log.d(TAG, "IAB restore product called 2");
		// Offline, this reads the stored preference, so a previously saved purchase still marks
		// the user premium.
		if (IsPurchasedProduct())
		{
			SegaLibBridge.setPremiumUserInfo();
		}
	}	
	
	
	/**
	 * Writes the flag under NO_AD_SAVE in "MyPreferences" with apply, which persists in the
	 * background, and mirrors it in mHasPurchasedProduct so online checks see it immediately.
	 */
	public void SavePurchasedProduct(boolean isBought)
	{   
		SharedPreferences pref = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(VTCActivity.NO_AD_SAVE, isBought);
		prefEditor.apply();
		mHasPurchasedProduct = isBought;
		if (isBought)
		{
			SegaLibBridge.setPremiumUserInfo();
		}
	}
	
	
	
	/**
	 * Online, this returns the in-memory flag. Offline, it falls back to the saved preference,
	 * defaulting to false. Without an activity it returns false.
	 */
	public boolean IsPurchasedProduct()
	{	
		if (mActivity != null)
		{
			boolean isOnline = AppStatus.getInstance(mActivity).haveNetworkConnection();
			if (isOnline) 
			{			
				return this.mHasPurchasedProduct;
			}
			else
			{				
				SharedPreferences pref = mActivity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				boolean isUnlockFull = pref.getBoolean(VTCActivity.NO_AD_SAVE, false);
				return isUnlockFull;
			}
		}
		else 
			return false;
	}
	
	/**
	 * Marks the inventory as checked, then returns true at the first owned SKU equal to PRODUCT_ID
	 * and also sets the static premium flag. It does not write preferences. Any error or missing
	 * match returns false.
	 */
	private boolean OnlineCheckOwnProduct()
	{
		Log.d(TAG, "OnlineCheckOwnProduct");
	    mIsCheckedInventory = true;
		try 
		{
			Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    Log.d(TAG, "IAB OnlineCheckOwnProduct : "+response);
		    if (response == 0) 
		    {
		    	ArrayList<String> ownedSkus =
		    	ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		    	ArrayList<String> purchaseDataList =
		    	ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    	ArrayList<String> signatureList =
		    	ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		    	String continuationToken =
		    	ownedItems.getString("INAPP_CONTINUATION_TOKEN");

		    	for (int i = 0; i < purchaseDataList.size(); ++i) 
		    	{
		    		String purchaseData = purchaseDataList.get(i);
		    	    String signature = signatureList.get(i);
		    	    String sku = ownedSkus.get(i);
		    	    if (sku.equals(PRODUCT_ID)) 
		    	    {
		    	    	mIsPremiumFromInventory = true;
		    	    	return true;
		    	    }
		    	}
		    } 
		    else 
		    {			    	 
		    	parseErrorCode(response);
		    }
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	
	/**
	 * Only logs the package's first-install and last-update times; the result is false on every
	 * path.
	 */
	public boolean CheckFirstTimeInstall()
	{	
		try 
		{
		    //Get and show first install & last update
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS); 
            //first install
		    Date installedTime = new Date(packageInfo.firstInstallTime);
		    Log.d(LOG,"Installed: "+installedTime.toString());
		    //last update 
		    Date updateTime = new Date(packageInfo.lastUpdateTime);
		    Log.d(LOG,"Updated: "+updateTime.toString());
		} 
		catch (PackageManager.NameNotFoundException e) 
		{				
			e.printStackTrace();
		}

		return false;
	}
		
	/**
	 * Logs a billing response code. Code 7 (already owned) also triggers a restore so local
	 * ownership matches the store.
	 */
	private void parseErrorCode(int code)
	{
		switch (code)
		{
			case 1:
				Log.i(LOG,"User pressed back or canceled a dialog");
				break;
			case 2:
				Log.i(LOG,"Network connection is down");
				break;							
			case 3:
				Log.i(LOG,"Billing API version is not supported for the type requested");
				break;
			case 4:
			    Log.i(LOG,"Requested product is not available for purchase");
			    break;	    
			case 5:
			    Log.i(LOG,"Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
			    break;	
			case 6:
			    Log.i(LOG,"Fatal error during the API action");
			    break;	    
			case 7:
			    Log.i(LOG,"Failure to purchase since item is already owned");    
			    this.RestoreProducts(false); // restore again
			    break;    
			case 8:
			    Log.i(LOG,"Failure to consume since item is not owned");
			    break;
			default:
				break;				
		}	
			
	}

	
	
	/**
	 * Builds the dialog on the UI thread, because Android dialogs must be created there and
	 * callers may be on other threads. The OK button only dismisses it.
	 */
	public void showAlertDialogIAP(final String content)
	{
		Log.d(TAG, "IAB show Alert Dialog "+QHelper.getInstance().printStackTrace());
	    mActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {				   
	        	  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

	        	    builder.setMessage(content)				    
	        	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	        	    {	        	        
	        	        public void onClick(DialogInterface dialog, int id) 
	        	        {	        	        
	        	        	
	        	        }
	        	    })	        	           
	        	    .setIcon(android.R.drawable.ic_dialog_alert)
	        	    .show();
			}
		});
		
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.d(TAG, "google api client on connected");
		if (this.isProductAvailable == false)
		{
			this.QueryListProducts();
		}
		this.continuePendingAction();
	}
	
	/**
	 * Clears the purchasing flag first so a replayed purchase is not rejected as already in
	 * progress, then re-queries the product if needed before replaying.
	 */
	public void continuePendingAction()
	{
		Log.d(TAG, "continue pending action "+ this.pending_action);
		FinishPurchase(); // release purchase state
		
		if (this.isProductAvailable == false)
		{
			this.QueryListProducts();
		}
		
		if (this.pending_action == "purchase")
		{
			// Requery makes the purchase refresh ownership first.
			this.PurchaseProducts(true);
		}
		else if (this.pending_action =="restore")
		{
			this.RestoreProducts(true);
		}
		// Reset after the replay, so any action recorded during the replayed call itself is
		// discarded here as well.
		this.pending_action = "";
		
   	}
	

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "google api client on Connection Suspended");
		
	}


	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {		
		Log.d(TAG, "google api client onConnectionFailed");
		if ( connectionResult.getErrorCode() != 4)
		      pending_action = "";
		Log.i(TAG, "onConnectionFailed:" + connectionResult.getErrorCode() + ","
				+ connectionResult.getErrorMessage());
		
		if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient, connectionResult, RC_SIGN_IN, mActivity.getResources().getString(R.string.invalid_purchase_item))) 
		{
	        mResolvingConnectionFailure = false;
	    }
		
	}

	/**
	 * Passes true so this automatic restore never records a pending action.
	 */
	public void queryProductCompleted() {
		this.RestoreProducts(true); // always restore product
	}

    
}
