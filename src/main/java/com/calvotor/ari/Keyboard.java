/*
 * Runs a single-line text entry dialog over the main activity, owned by one caller id at a time.
 * Lock claims ownership and posts the building of an input box and a top-anchored AlertDialog to
 * the main handler. Callers then poll isEditEnd and read the result through getString. Canceling
 * the dialog, whether by the back key, the IME action or a closing fullscreen editor, copies the
 * typed text into mText, clears mIsExist and schedules removal of the box. All state is static and
 * shared, and only the id that holds the lock can free it through Unlock.
 */
package com.calvotor.ari;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Keyboard {

	
	
	private static MyEditText mBox = null;
	private static AlertDialog alert = null;
	private static String mText="";
	private static String mTextInit="";
	private static int mColor;
	private static float mFontSize;
	private static SoftKeyBoardReceiver mIMEReceiver;
	/**
	 * -1 marks the keyboard as free; any other value is the id of the caller that holds it.
	 */
	private static long mLock = -1;
	/**
	 * True while the dialog is open for input; the cancel listener clears it, which makes
	 * isEditEnd report true and makes setText, setColor and setTextSize do nothing.
	 */
	private static boolean mIsExist= true;

	/**
	 * Claims the keyboard for nAdID if it is free and returns whether nAdID holds it. For example,
	 * with mLock at -1, Lock(5) builds the dialog and returns true, a repeat Lock(5) returns true
	 * without rebuilding, and Lock(7) returns false. The build is posted to the main handler
	 * because views must be created on the UI thread.
	 */
	static boolean Lock(final long nAdID) {
		if (mLock < 0) {
			mLock = nAdID;
			mIsExist = true;
			// Cleared so a result from the previous session cannot be read back before the new
			// dialog is cancelled.
			mText = "";
			
			mIsBuildPosted = Util.getMainHandler().post(new Runnable() {
				@Override
				public void run() {

									mBox = new MyEditText(Util.getMainActivity());
									mBox.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
									editTextSet();
									alert = new AlertDialog.Builder(
											Util.getMainActivity()).setTitle(null)
											.setView(mBox)
											.setPositiveButton(null, null)
											.create();
									WindowManager.LayoutParams lp = alert.getWindow()
											.getAttributes();
									 // Anchors the dialog to the top of the window so the soft
									 // keyboard rising from the bottom leaves it clear.
									 lp.gravity = Gravity.TOP;
									alert.getWindow().setAttributes(lp);
								
									alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											
											// Back closes the dialog through cancel, so the cancel
											// listener saves the text; returning true keeps the
											// key from reaching the activity.
											if(keyCode == KeyEvent.KEYCODE_BACK)
									        {
												try {
													Thread.sleep(10);
												} catch (InterruptedException e) {
												}
									        	alert.cancel(); 
									        	return true;
									        }
											return false;
										}
									});
									
									alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											// Every closing path in this class goes through
											// cancel, so this is where a session ends: it
											// snapshots the box text, marks the dialog gone and
											// schedules the box's removal.
											Editable editText = mBox.getText();
											mText = new String(editText.toString());
											mIsExist = false;
											 release();
										}
									});
									
									alert.setOnShowListener(new DialogInterface.OnShowListener() {
										@Override
										public void onShow(DialogInterface dialog) {
											
											// On tablets the box is widened to two thirds of the
											// screen and its text is enlarged; for example, an
											// 1800 pixel wide display gives a 1200 pixel minimum
											// width.
											if (Util.IsTablet()) {
												Display dis = Util.getMainActivity()
														.getWindowManager()
														.getDefaultDisplay();
												DisplayMetrics dm = new DisplayMetrics();
												dis.getMetrics(dm);
												mBox.setMinWidth(dm.widthPixels * 2 / 3);
												mBox.setTextSize(50);
											}

											InputMethodManager imm = (InputMethodManager) alert
												.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										
											imm.showSoftInput(mBox, 0);

											if (!imm.isAcceptingText()) { // verify if the soft keyboard is open 
													// If the first request did not take, a second
													// attempt is posted to run on a later pass of the
													// main loop.
													Util.getMainHandler().post(new Runnable(){
												         public void run() {
												        		InputMethodManager imm2 = (InputMethodManager) alert
																	.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
													     		imm2.showSoftInput(mBox, 0);
												         }
												      });
											}
										}
									});

									alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
										}
									});

									mBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
										@Override
										public void onFocusChange(View v, boolean hasFocus) {
											 // Forces the soft keyboard to stay visible whenever
											 // the box gains focus.
											 if(hasFocus){
												 alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
											 }
										}
									});
									
									mBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
										public boolean onEditorAction(TextView v,
												int actionId, KeyEvent event) {
											// Ignores editor actions that arrive after the dialog
											// has already been cancelled.
											if (mIsExist) {

												Editable editText = mBox.getText();
												mText = new String(editText.toString());

												// A null event means the IME action button fired
												// rather than a hardware key; only then is the
												// keyboard hidden and the dialog cancelled.
												if (event == null) {
													InputMethodManager imm = (InputMethodManager) alert
															.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

													imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
													try {
														Thread.sleep(30);
													} catch (InterruptedException e) {
													}
													alert.cancel();
												}
											}
											
											return true; // consume.
										}
									});
									alert.show();
									editTextSet();
								
							
				}
			});
		}

		if (mLock != nAdID) {
			return false;
		} 
		return true;
	}

	/**
	 * Only the id that holds the lock can free it; other ids are ignored. The dialog is not closed
	 * here; release only schedules work on the box.
	 */
	static void Unlock(final long nAdID) {
		if (mLock == nAdID) {
			mLock = -1;
			release();
		}
	}

	/**
	 * Sets both the live result and the initial text the box is loaded with; it has no effect once
	 * the dialog has been cancelled.
	 */
	public static void setText(final String textString) {
		if (!mIsExist)
			return;
		mText = new String(textString);
		mTextInit = new String(textString);
	}

	private static void editTextSet() {

		if (Util.IsTablet()) {
			mBox.setText(mTextInit.toCharArray(), 0, mTextInit.length());
		} else {
			mBox.setText(mTextInit.toCharArray(), 0, mTextInit.length());

		}

	}

	public static String getString() {
		return new String(mText);
	}

	/**
	 * Returns at once when no box exists; otherwise the removal and the nulling of mBox run later
	 * on the main thread, so mBox stays non-null until that posted work runs.
	 */
	private static void release() {
		if (mBox == null)
			return;
		final RelativeLayout layout = Util.getMainLayout();
		Util.getMainHandler().post(new Runnable() {
			public void run() {
				layout.removeView(mBox);
				mBox = null;
				
			}
		});
	}
		
	private static boolean isSoftInputShowLast = false;

	/**
	 * Meant to be polled. It remembers whether the IME was in fullscreen mode on the previous
	 * call, and cancels the dialog on the call where fullscreen turns from on to off while the box
	 * still accepts text, then restores mText to the initial text.
	 */
	public static void returnWhenSoftInputHide() {
		
		if(isWorking()) {
			InputMethodManager imm = (InputMethodManager) alert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			boolean temp_isSoftInputShowLast = isSoftInputShowLast;
			isSoftInputShowLast = imm.isFullscreenMode();
			
			
			if(imm.isActive() && imm.isAcceptingText()) {
				// cancel the dialog once the fullscreen input has just closed
				if (temp_isSoftInputShowLast && !isSoftInputShowLast) {
					alert.cancel();
					// Posted behind the cancel listener, which copies the box text into mText.
					Util.getMainHandler().post(new Runnable() {
						public void run() {
							mText = mTextInit;
						}
					});
				}
			}
		} else {
			// Reset while no dialog is active, so a stale fullscreen flag cannot trigger a cancel
			// in the next session.
			isSoftInputShowLast = false;
		}
		
	}
	
	/**
	 * Requires a built dialog, because alert is dereferenced immediately. The keyboard request
	 * goes through a new thread that posts to the main handler; the anonymous Runnable's imm2
	 * field is initialized when that Runnable is constructed, on the new thread.
	 */
	public static void reShowDialog() {
		
		InputMethodManager imm = (InputMethodManager) alert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		isSoftInputShowLast = imm.isFullscreenMode();
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Util.getMainHandler().post(new Runnable() {
					InputMethodManager imm2 = (InputMethodManager) alert
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					@Override
					public void run() {
						imm2.showSoftInput(mBox, 0);
					}
				});
				
			}
		});
		thread.start();
	}

	/**
	 * Returns false only while nAdID holds the lock and the dialog is still open; for any other id
	 * it returns true.
	 */
	public static boolean isEditEnd(long nAdID) {
		if (nAdID == mLock && mIsExist) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * True once the dialog and box exist and some id holds the lock; it is false between Lock and
	 * the posted build, and after release has run.
	 */
	public static boolean isWorking() {
		if(alert != null && mBox != null && mLock != -1) {
			return true;
		} else {
			return false;
		}
	}

	static class MyEditText extends EditText {

		public MyEditText(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public static void setColor(int color) {
		if (!mIsExist)
			return;

		mColor = color;
	}

	public static void setTextSize(float fontsize) {
		if (!mIsExist)
			return;

		mFontSize = fontsize;
	}

	/**
	 * Creates the receiver once, bound to the main handler; later calls keep the existing
	 * instance.
	 */
	public static void init_IMEReceiver() {
		if (mIMEReceiver == null) {
			
			mIMEReceiver = new SoftKeyBoardReceiver(Util.getMainHandler());
		}
		
	}
	public static class SoftKeyBoardReceiver extends ResultReceiver{

		public SoftKeyBoardReceiver(Handler handler) {
			super(handler);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
		}
	}

	/**
	 * Records whether Handler.post accepted the build Runnable in the most recent Lock that
	 * claimed the keyboard.
	 */
	private static boolean mIsBuildPosted = true;
	
}
