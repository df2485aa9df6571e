/*
 * Decides whether the user counts as old enough under COPPA rules, and builds and shows the
 * legal-notice and more-info consent views. setUseCOPPA can pin the answer to forced under-age or
 * forced adult. Otherwise the user's age and the threshold are read from the "MyPreferences"
 * SharedPreferences, which setUserAge and setF2FCoppaAge write. All state is static and shared:
 * setContext must supply the context before any preference access, and the activity and root
 * layout before openLegalForm. openLegalForm builds both views once on the UI thread and reuses
 * them; their buttons and spans switch between the two and report acceptance through
 * f2fextensionInterface.callBackLegalForm.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AgeGatePolicy
{
    /**
     * Indexes passed to f2fextensionInterface.getURL; openLegalForm uses TERMS_OF_USE and
     * PRIVCY_POLICY for the two links.
     */
    static public final int TERMS_OF_USE = 0;
    static public final int PRIVCY_POLICY = 1;
    static public final int CONTACT = 2;

    //--
    static public final int SEGA_URL_TERM_OF_USE = 0;
    static public final int SEGA_URL_PRIVACY_POLICY = 1;
    static public final int SEGA_URL_CONTACT = 2;
    static public final int SEGA_URL_FAQ = 3;

    //--
    static public final int STRING_LEGAL_OVER_AGE          = 100005;
    static public final int STRING_LEGAL_UNDER_AGE         = 100006;
    static public final int STRING_LEGAL_DEVICEID_SHARE    = 100007;
    static public final int STRING_LEGAL_OPTOUT_INS        = 100008;
    static public final int STRING_MORE_INFO_IOS           = 100009;
    static public final int STRING_MORE_INFO_ANDROID       = 100010; 
    static public final int STRING_MORE_INFO               = 100011; 
    static public final int STRING_BTN_SET_AGE             = 100012; 
    static public final int STRING_BTN_OPT_OUT             = 100013;
    static public final int STRING_BTN_WD_CONSENT          = 100014;
    static public final int STRING_SCR_WD_CONSENT          = 100015;
    static public final int STRING_SCR_WD_CONSENT_OVER     = 100016;
    static public final int STRING_SCR_WD_CONSENT_OVER1 = 100017; 
    static public final int STRING_SCR_WD_CONSENT_OVER2 = 100018; 

    /**
     * String ids for the privacy-policy and terms link labels and the accept label, which
     * openLegalForm makes bold or clickable inside the notices.
     */
    static public final int STRING_GDPR_PRIVACY = 100019;
    static public final int STRING_GDPR_TERM    = 100020;
    static public final int STRING_GDPR_CLICK   = 100021;

    /**
     * COPPA forces under-age answers (saved age 10 against threshold 15), NON_COPPA forces adult
     * answers (20 against 15), and USE_COPPA reads both numbers from preferences.
     */
    private static final int COPPA = 1;
    private static final int NON_COPPA = 2;
    private static final int USE_COPPA = 0; 
    
    /**
     * setUseCOPPA sets this only to COPPA or NON_COPPA; once it leaves USE_COPPA, setUserAge and
     * setF2FCoppaAge return without writing anything.
     */
    public static int coppa_state = USE_COPPA;
    
    private static Activity mainActivity;
    private static Context    context;
    private static RelativeLayout layoutMain;
    /**
     * Both views are assigned in one UI-thread runnable in openLegalForm; while this is non-null,
     * openLegalForm skips the build and only re-adds the existing view.
     */
    static ViewGroup layoutLegalForm;
    static ViewGroup layoutMoreInfo;

    static public final int CANCEL_CONSENT_THROW = 0;
    static public final int CANCEL_CONSENT_THROW_NOTICE = 1;
    static public final int CANCEL_CONSENT_THROW_RETURN = 2;
    
    private AgeGatePolicy() {} // Prevent instantiation
  	    
    /**
     * Codes sent to f2fextensionInterface.callBackLegalForm: the OK button sends ACCEPT, and the
     * Cancel button, which is hidden, is wired to send CANCEL.
     */
    static public final int GDPR_CALLBACK_ACCEPT = 1;
    static public final int GDPR_CALLBACK_CANCEL = 2;

	public static void setContext(Context context)
	{
		AgeGatePolicy.context = context;
	}

	/**
	 * Must run before openLegalForm: the activity is used for runOnUiThread and inflation, the
	 * layout is where both views are added, and the application context serves preference access.
	 */
	public static void setContext(Activity mainAct,RelativeLayout layoutM)
	{
		context = mainAct.getApplicationContext();
		mainActivity = mainAct;
		layoutMain = layoutM;
	}

	/**
	 * Returns true whenever currentAge is 0 or less, or when the age crosses the threshold from
	 * f2fextensionInterface.getF2FCoppaAge in either direction. With a threshold of 15: 12 to 16
	 * gives true, 16 to 20 gives false, 16 to 14 gives true.
	 */
	static boolean need_to_re_init_ads(int newAge,int currentAge)
	{
		if (currentAge <= 0)
		{
			//First set age
			return true;
		}

		int validAge = f2fextensionInterface.getF2FCoppaAge();
		//older age
		if ( (currentAge < validAge) && (newAge >= validAge) )
		{
			return true;
		}
		//younger age
		if ( (currentAge >= validAge) && (newAge < validAge) )
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns at once outside USE_COPPA. An age of 0 is neither stored nor tracked.
	 * AdvertisementManager.reInit runs only when need_to_re_init_ads says the ads must change.
	 * Exceptions are logged, not rethrown.
	 */
	public static void setUserAge(int age)
	{
		if (coppa_state != USE_COPPA) {
			return;
		}

		try 
		{
			final String SHARED_PREF = "MyPreferences";
			final String AGE_SAVE_KEY = "AgeGate";
			SharedPreferences shared_pref = context.getSharedPreferences(SHARED_PREF, 0);
			// The old age is read before the new one is written, so the re-init check below
			// compares old with new.
			int savedAge = shared_pref.getInt(AGE_SAVE_KEY, 0);
			// An age of 0 skips the write and the event but still reaches the re-init check; with
			// no saved age that check sees 0 and returns true.
			if (age != 0)
			{

				// Only save if age > 0
				SharedPreferences.Editor editor = context.getSharedPreferences (SHARED_PREF, 0).edit();
				editor.putInt(AGE_SAVE_KEY, age);
				editor.commit();

        		// The payload is a JSON object, for example {"age":16}.
        		BehaviorTracking.getInstance().trackEvent("age_gate", "{\"age\":"+Integer.toString(age)+"}");
			}
			if (need_to_re_init_ads(age, savedAge))
				AdvertisementManager.reInit();
		}
		catch(Exception e)
		{
			ExceptionHandler.getInstance().logException(e, "age gate");
		}
	}

	public static void setUseCOPPA(boolean use){
		if (use) {
			coppa_state = COPPA;
		} else {
			coppa_state = NON_COPPA;
		}
	}

	/**
	 * In the forced states the fixed 10 and 20 sit below and above the 15 that getF2FCoppaAge
	 * returns there, so isEnoughtAge's comparison gives the forced answer. In USE_COPPA the
	 * context must be set; an unset age reads as 0.
	 */
	public static int getSaveAge()
	{
		if (coppa_state == COPPA) {
			return 10;
		} else if (coppa_state == NON_COPPA) {
			return 20;
		} else {
			final String SHARED_PREF = "MyPreferences";
			final String AGE_SAVE_KEY = "AgeGate";
			// Context.MODE_PRIVATE equals 0, so this opens the same file setUserAge writes with
			// mode 0.
			SharedPreferences shared_pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
			return shared_pref.getInt(AGE_SAVE_KEY, 0);
		}
	}

	/**
	 * The threshold is 15 in both forced states; in USE_COPPA it is the "AgeCoppa" value, or 0 if
	 * setF2FCoppaAge never stored one.
	 */
	public static int getF2FCoppaAge()
	{
		if (coppa_state == COPPA) {
			return 15;
		} else if (coppa_state == NON_COPPA) {
			return 15;
		} else {
			final String SHARED_PREF = "MyPreferences";
			SharedPreferences shared_pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
			
			final String COPPA_AGE_SAVE_KEY = "AgeCoppa";

			return shared_pref.getInt(COPPA_AGE_SAVE_KEY, 0);
		}
	}
	/**
	 * Same gating as setUserAge: only in USE_COPPA and only for a nonzero age, but with no event
	 * and no ad re-init.
	 */
	public static void setF2FCoppaAge(int age)
	{
		if (coppa_state != USE_COPPA) {
			return;
		}
		try 
		{
			final String SHARED_PREF = "MyPreferences";
			final String COPPA_AGE_SAVE_KEY = "AgeCoppa";
			SharedPreferences shared_pref = context.getSharedPreferences(SHARED_PREF, 0);
			shared_pref.getInt(COPPA_AGE_SAVE_KEY, 0);
			if (age != 0)
			{
				// Only save if age > 0
				SharedPreferences.Editor editor = context.getSharedPreferences (SHARED_PREF, 0).edit();
				editor.putInt(COPPA_AGE_SAVE_KEY, age);
				editor.commit();
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.getInstance().logException(e, "age gate");
		}
	}


	/**
	 * Runs in any coppa_state and removes the age only when a positive one is stored; it neither
	 * tracks nor re-inits ads. Afterwards getSaveAge in USE_COPPA returns 0.
	 */
	public static void resetAge()
	{
	      final String SHARED_PREF = "MyPreferences";
	      final String AGE_SAVE_KEY = "AgeGate";
	      SharedPreferences shared_pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);

	      if (shared_pref.getInt(AGE_SAVE_KEY, 0) > 0)
	      {
	    	  SharedPreferences.Editor editor = context.getSharedPreferences (SHARED_PREF, Context.MODE_PRIVATE).edit();
	    	  editor.remove(AGE_SAVE_KEY);
	    	  editor.commit();
	      }
	}

	/**
	 * In USE_COPPA an age equal to the threshold passes: saved 12 against 15 gives false, saved 15
	 * gives true. With neither key stored both read 0, so the result is true.
	 */
	public static boolean isEnoughtAge()
	{
		if (coppa_state == COPPA) {
			return false;
		}else if (coppa_state == NON_COPPA) {
			return true;
		}
		
		
		// Without a context the preferences cannot be read, so the user is treated as under age.
		if (context == null) return false;
		
		//is under coppa?
    	int savedAge =  getSaveAge();
    	int coppaAge =  getF2FCoppaAge();
		if (savedAge < coppaAge)
		{
			return false;
		}
		//allow
		return true;
	}



	//LegalFormViewController
	public static void openLegalForm() {
		// All strings are read on the calling thread and captured as finals by the UI runnable.
		final String googleLegalUrl = f2fextensionInterface.getURL(TERMS_OF_USE);
		final String googleCookieUrl = f2fextensionInterface.getURL(PRIVCY_POLICY);
		final String sLegalNoticeOverAge = f2fextensionInterface.GETSTR(STRING_LEGAL_OVER_AGE);
		final String sLegalNoticeUnderAge = f2fextensionInterface.GETSTR(STRING_LEGAL_UNDER_AGE);
		final String sLegalNoticeDeviceIDShare = f2fextensionInterface.GETSTR(STRING_LEGAL_DEVICEID_SHARE);
		final String sLegalNoticeThirdParty = f2fextensionInterface.GETSTR(STRING_LEGAL_OPTOUT_INS);
		final String googlePrivacyPolicy = f2fextensionInterface.GETSTR(STRING_GDPR_PRIVACY);
		final String googleTermsOfUse = f2fextensionInterface.GETSTR(STRING_GDPR_TERM);
		final String googleAccept = f2fextensionInterface.GETSTR(STRING_GDPR_CLICK);
		final String sLegalNoticeMoreInfo = f2fextensionInterface.GETSTR(STRING_MORE_INFO_ANDROID);
		final String sLegalNoticeProcessingInfo = f2fextensionInterface.GETSTR(STRING_MORE_INFO);
		final String btnTitle         = f2fextensionInterface.GETSTR(39); // OK
		final String btnTitleCancel   = f2fextensionInterface.GETSTR(38); // Cancel

		// Html.fromHtml turns these anchors into URL spans, which LinkMovementMethod makes
		// tappable.
		final String sPrivacyPolicy = "<a href=\""+ googleCookieUrl +"\">"+ googlePrivacyPolicy +"</a>";
		final String sTermsOfUse    = "<a href=\""+ googleLegalUrl +"\">"+ googleTermsOfUse +"</a>";

		// Type 0 picks the over-age notice; type 1 picks the under-age one and also hides the
		// device-id and third-party notices.
		final int type = isEnoughtAge() ? 0 : 1;

		// The build runs only while layoutLegalForm is null, so type and the strings shape the
		// views on the first call only; later calls re-add the same views.
		if (layoutLegalForm == null)
		{
			//create form
			mainActivity.runOnUiThread(new Runnable() { public void run() {

				//LEGAL FORM
				layoutLegalForm = (ViewGroup) mainActivity.getLayoutInflater().inflate(R.layout.layout_legal_form, layoutMain, false);

				TextView textViewLegal0	= (TextView) layoutLegalForm.findViewById(R.id.textViewLegal0);
				{
					String sLegalNotice;
					if (type == 0)
						sLegalNotice = String.format(sLegalNoticeOverAge, sPrivacyPolicy, sTermsOfUse);
					else
						sLegalNotice = String.format(sLegalNoticeUnderAge, sPrivacyPolicy, sTermsOfUse);


					// Offsets come from the plain text of the parsed HTML, so the anchor markup
					// does not shift them against spanGoogle. The label must appear in the notice:
					// otherwise lastIndexOf returns -1 and setSpan throws.
					String rawString = Html.fromHtml(sLegalNotice).toString();

					SpannableStringBuilder spanGoogle = new SpannableStringBuilder(Html.fromHtml(sLegalNotice));
					int ggInfo = rawString.lastIndexOf(googlePrivacyPolicy);
					spanGoogle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), ggInfo, ggInfo+googlePrivacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ggInfo = rawString.lastIndexOf(googleTermsOfUse);
					spanGoogle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), ggInfo, ggInfo+googleTermsOfUse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					textViewLegal0.setText(spanGoogle);
					textViewLegal0.setMovementMethod(LinkMovementMethod.getInstance());
				}

				TextView textViewLegal1	= (TextView) layoutLegalForm.findViewById(R.id.textViewLegal1);
				{
					textViewLegal1.setText(sLegalNoticeDeviceIDShare);
					textViewLegal1.setMovementMethod(LinkMovementMethod.getInstance());

					// Under-age users see only the main notice and the two links.
					if (type == 1)
						textViewLegal1.setVisibility(View.GONE);
				}


				TextView textViewLegal2	= (TextView) layoutLegalForm.findViewById(R.id.textViewLegal2);
				{
					// The accept label fills the %s. That label is made bold and clickable, and
					// the span or else the whole view closes the form and shows the more-info view.
					String erm = String.format(sLegalNoticeThirdParty, googleAccept);
					ClickableSpan google_click = new ClickableSpan()
					{
		                 @Override
		                 public void onClick(View view)
		                 {
		             		layoutMain.removeView(layoutLegalForm);
		            	     openMoreInfo();
		                 }
					};
					// erm is plain text, not HTML, so indexOf gives offsets into spanGoogle
					// directly; only the first occurrence of the label gets the spans.
					int ggInfo = erm.indexOf(googleAccept);
					SpannableStringBuilder spanGoogle = new SpannableStringBuilder(erm);
					spanGoogle.setSpan(google_click, ggInfo, ggInfo + googleAccept.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanGoogle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), ggInfo, ggInfo + googleAccept.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					textViewLegal2.setText(spanGoogle);
					textViewLegal2.setMovementMethod(LinkMovementMethod.getInstance());
			        textViewLegal2.setOnClickListener(new View.OnClickListener()
				        {
				               @Override
				               public void onClick(View v)
				               {
				            		// A tap on the label has already run the span's click, which
				            		// took the form off screen.
				            		if (layoutLegalForm.getParent() == null)
				            			return;
				            		layoutMain.removeView(layoutLegalForm);
				               	 	openMoreInfo();
				               }
				        });

					if (type == 1)
						textViewLegal2.setVisibility(View.GONE);
				}

				// The policy and terms links are shown again as separate tappable lines.
				TextView textViewPP		= (TextView) layoutLegalForm.findViewById(R.id.textViewPP);
				{
					textViewPP.setText(Html.fromHtml(sPrivacyPolicy));
					textViewPP.setMovementMethod(LinkMovementMethod.getInstance());
				}

				TextView textViewToU	= (TextView) layoutLegalForm.findViewById(R.id.textViewToU);
				{					
					textViewToU.setText(Html.fromHtml(sTermsOfUse));
					textViewToU.setMovementMethod(LinkMovementMethod.getInstance());
				}

				Button btnOK			= (Button) layoutLegalForm.findViewById(R.id.btnOK);
				{
					btnOK.setText(btnTitle);
					btnOK.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// The form is removed only when it is attached, and acceptance is
							// reported either way.
							if (layoutLegalForm.getParent() != null)
							{
								layoutMain.removeView(layoutLegalForm);
							}
							f2fextensionInterface.callBackLegalForm(GDPR_CALLBACK_ACCEPT);
						}
					});
				}


				Button btnCancel	= (Button) layoutLegalForm.findViewById(R.id.btnCancel);
				{
					// Hidden, so the cancel callback cannot be reached from this form as built.
					btnCancel.setVisibility(View.GONE);
					btnCancel.setText(btnTitleCancel);

					btnCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{		
							f2fextensionInterface.callBackLegalForm(GDPR_CALLBACK_CANCEL);
						}
					});
				}


				//more info
				layoutMoreInfo		= (ViewGroup)mainActivity.getLayoutInflater().inflate(R.layout.layout_more_info, layoutMain, false);  
				{
					// The %s receives the privacy-policy link; the first occurrence of its label
					// in the parsed text is bolded, so the label must be present.
					TextView textViewGoogle	= (TextView) layoutMoreInfo.findViewById(R.id.textViewMoreInfo0);

					String erm = String.format(sLegalNoticeMoreInfo, sPrivacyPolicy);
					int ggInfo = Html.fromHtml(erm).toString().indexOf(googlePrivacyPolicy);
					SpannableStringBuilder spanGoogle = new SpannableStringBuilder(Html.fromHtml(erm));
					spanGoogle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), ggInfo, ggInfo + googlePrivacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textViewGoogle.setText(spanGoogle);
					textViewGoogle.setMovementMethod(LinkMovementMethod.getInstance());


					TextView textViewProcess	= (TextView) layoutMoreInfo.findViewById(R.id.textViewMoreInfo1);
					textViewProcess.setText(sLegalNoticeProcessingInfo);

					Button btnOKMoreInfo			= (Button) layoutMoreInfo.findViewById(R.id.btnOKMoreInfo);
					btnOKMoreInfo.setOnClickListener(new View.OnClickListener()
					{
								@Override
								public void onClick(View arg0)
								{
									// Returns to the legal form: openLegalForm finds it already
									// built and only adds it again.
									if (layoutMoreInfo.getParent() != null)
									{
										layoutMain.removeView(layoutMoreInfo);
									}
									openLegalForm();
								}
					});



				}

			}}); //./run()
		 }//./LegalForm creation


		// This is posted after the build runnable, and runOnUiThread runs at once when already on
		// the UI thread, so the build always comes first. The form must not already be attached,
		// since addView throws IllegalStateException for a view that has a parent.
		mainActivity.runOnUiThread(new Runnable() { public void run() {
			{
				layoutMain.addView(layoutLegalForm);
			}
		}}); //./run()
	}


		//LegalFormViewController
		public static void openMoreInfo() {
			// Needs layoutMoreInfo from openLegalForm, and it must be detached when this runs,
			// since addView rejects a view that already has a parent.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					{
						layoutMain.addView(layoutMoreInfo);
					}
				}
			}); //./run()
		}	


        /**
         * The GDPR methods below forward to AdvertisementManager; this one returns its result
         * unchanged.
         */
        static public boolean grantConsentGDPR() {
            return AdvertisementManager.grantConsent();
        }

        //withdraw consent
        static public void revokeConsentGDPR() {
            AdvertisementManager.withdrawConsent();
        }

        static public void callbackCancelGDPR(int action) {
        }

        static public void setGDPRApplicable(boolean using) {
            AdvertisementManager.setGDPRApplicable(using);
        }
}
