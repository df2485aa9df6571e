/*
 * Static helpers bound to one Activity and a Handler, both stored by setActivity, which must run
 * before the other helpers. showAlert, initVib and suspend post their work to that Handler, so
 * dialogs and the Vibrator lookup run on its thread whatever thread calls them. initVib fetches
 * the Vibrator asynchronously; until that posted task runs, startVibrator and stopVibrator only
 * log a warning. getTimeSec and FlurryLog are standalone: one converts a yyyyMMdd integer to epoch
 * seconds, the other parses an event string and only writes it to the log.
 */
package com.calvotor.vtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import com.calvotor.ari.LogMes;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Util {
	private static final boolean IS_EXIT_CONFIRM = true;

	private static Activity mActivity;// アクティビティ
	private static Handler mHandler;// ハンドラ
	private static Vibrator mVib;
	private static boolean mIsInitVib;

	// @MEMO:初期化処理
	public static void setActivity(Activity activity) {

		LogMes.i("SEGADEBUG", "setActivityIDE");
		mActivity = activity;
		// The no-argument Handler binds to the calling thread's Looper. Call this from the UI
		// thread so the posted dialog code runs there; a thread with no Looper throws.
		mHandler = new Handler();
	}

	// @MEMO: エラー時にアラートを出す。
	public static void showAlert(final String fmess) {
		LogMes.i("SEGADEBUG", "showAlert" + fmess);
		// Posting lets callers on any thread raise the dialog, but mHandler is null if setActivity
		// was never called.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity); // アラートダイアログの作成
				alert.setMessage(fmess); // 表示メッセージ
				alert.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) /* 何もしないOKボタン */{
					}
				});
				alert.create().show();// ダイアログ表示
			}
		});
		// @MEMO スレッドの中からUIスレッドに処理をさせる
	}

	// @MEMO:yyyyMMdd形式の日付を秒に変換
	public static long getTimeSec(int a_i_time) {

		// @MEMO:00:日
		int day = a_i_time % 100;
		// @MEMO:00:月
		int mounth = a_i_time / 100 % 100;
		// @MEMO:0000:年
		int year = a_i_time / 10000;
		// @MEMO:CalenderviewObjectの生成
		Calendar calender = Calendar.getInstance();
		// @MEMO:日付の設定 年 月-1(0-11) 日
		calender.set(year, mounth - 1, day, 0, 0, 0);
		// @MEMO:1970年からのミリ秒を秒に変換
		return calender.getTime().getTime() / 1000;
	}

	// @MEMO:Vibrator初期化
	public static void initVib() {
		LogMes.i("SEGADEBUG", "initVib");
		// The flag is set before the Vibrator is actually fetched, so repeated calls start only
		// one lookup. Until the posted task runs, mVib stays null.
		if (mIsInitVib) {
			return;
		}
		mIsInitVib = true;
		// The new thread only posts back to the Handler; the system-service lookup itself runs on
		// the Handler's thread.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// バイブレーターの取得
						mVib = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
					}
				});
			}
		});
		th.start();
	}

	// @MEMO:バイブ開始
	public static void startVibrator(long millSec) {

		LogMes.i("SEGADEBUG", "startVib");
		if (mVib == null) {
			LogMes.w("SEGADEBUG", "startVib : dont call initVib");
			return;
		}
		// Duration is in milliseconds.
		mVib.vibrate(millSec);
	}

	// @MEMO:バイブ終了
	public static void stopVibrator() {

		LogMes.i("SEGADEBUG", "stopVib");
		if (mVib == null) {
			LogMes.w("SEGADEBUG", "stopVib : dont call initVib");
			return;
		}
		mVib.cancel();
	}

	// 終了確認ダイアログを表示する
	public static void suspend() {
		VTCActivity.MYlog("~~~~~~~~~ suspend()   ~~~~~~~~~~~~~~~~~~~~");
		
		// Shows the exit-confirmation dialog on the Handler's thread, using entries 1, 2 and 3 as
		// message, yes label and no label; entry 0, the title, is not used.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Alert SHOW
						String[] dialogInfos = VTCActivity.getExitDialogInfo();
						new android.app.AlertDialog.Builder(Util.mActivity).setTitle(null)
								.setMessage(dialogInfos[1]).setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										Log.v("SYS", "EXIT:" + keyCode);
										// Returning true consumes the X, Y, search and menu keys.
										// Other keys, such as back, get the dialog's default
										// handling.
										if (keyCode == KeyEvent.KEYCODE_BUTTON_X
												|| keyCode == KeyEvent.KEYCODE_BUTTON_Y
												|| keyCode == KeyEvent.KEYCODE_SEARCH
												|| keyCode == KeyEvent.KEYCODE_MENU) {
										return true;}
										return false;
									}
								})
								.setPositiveButton(dialogInfos[2], new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Ends the whole process at once, without finishing the
										// Activity.
										System.exit(0);
									}
								})
								.setNegativeButton(dialogInfos[3], new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					}
				});
			}
		});

		th.start();
	}

	// @MEMO:Flurry TEST
	public static void FlurryLog(String log) {

		String attr_set;
		String[] string;

		// Expects "id##key$$val||key$$val||". For example, "ev##mode$$0||url$$x||" logs id "ev"
		// with mode=0 and url=x. Pairs with an empty key or value are skipped, and a repeated key
		// keeps its last value.
		Map<String, String> parameters = new HashMap<String, String>();
		// segka##FlurryTest||mode$$0||url$$/aa/bb/||id$$xxx||

		string = log.split("##");
		// An empty id before "##" aborts with nothing logged.
		if (string[0].length() < 1) {
			return;
		}

		if (string.length > 1) {
			attr_set = string[1];
			String[] ary = attr_set.split("\\|\\|");
			if (ary.length > 0) {
				for (int i = 0; i < ary.length; i++) {
					String[] key_val = ary[i].split("\\$\\$");
					if (key_val.length >= 2 && key_val[0].length() > 0 && key_val[1].length() > 0) {
						parameters.remove(key_val[0]);
						parameters.put(key_val[0], key_val[1]);
					}
				}
				if (!parameters.isEmpty()) {
					LogMes.i("FlurryEcho", "send:" + log);
					LogMes.i("FlurryEcho", "logEvent(id,map)");
					LogMes.i("FlurryEcho", "  id:" + string[0]);
					for (Map.Entry<String, String> entry : parameters.entrySet()) {
						LogMes.i("FlurryEcho", "    key:" + entry.getKey() + " val:" + entry.getValue());
					}
					// Returns so a logged parameter map is not followed by the id-only form below.
					return;
				}
			}
		} else if (string.length != 1) {
			return;
		}

		// Reached when there is no "##", or when no valid key/value pair was found. For example,
		// "ev##bad" is logged as id "ev" alone.
		LogMes.i("FlurryEcho", "send:" + log);
		LogMes.i("FlurryEcho", "logEvent(id)");
		LogMes.i("FlurryEcho", "  id:" + string[0]);
	}

}
