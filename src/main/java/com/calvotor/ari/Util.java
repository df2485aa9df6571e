/*
 * Holds process-wide UI references, namely the first activity and layout registered and a Handler,
 * which other classes such as Keyboard use to post work. It also reads and writes whole files
 * under the app's files directory, renders text into an alpha-only byte buffer, opens pages in
 * GameWebView, picks a locale-dependent privacy policy page, and clears a log folder on external
 * storage. initMainActivity must run before any method that touches the activity.
 */
package com.calvotor.ari;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvotor.vtc.GameWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Vector;

public class Util {
	
	
	/**
	 * Created during class initialization, so it binds to the Looper of the thread that first
	 * loads Util.
	 */
	private static final Handler mHandler = new Handler(); 
	private static Activity mMainActivity= null;
	private static RelativeLayout mLayout = null;
	final static String LOG_DIRFILE_NAME = "/Vendor/VRTennics_log";
	final static String LOG_FILE_NAME = "/Vendor/VRTennics_log.txt";

	private static int logFileCount = 0;
	private static int bufferLogCount = 0;
	private static int logFileLinesAll = 0;    
	//パラメータ設定（ＳＤカードにログを吐くタイプについて）
	//記録するＳＤカード上の最大ログ数
	private final static int MAX_FILE_LINES = 10000;
	private final static boolean DIV_LOG_FILES = true;
	private final static int BUFFER_FILE_LINES = 100;
	private final static boolean IS_BUFFER_FLUSH = true;
	
	/**
	 * Initial capacity is BUFFER_FILE_LINES / 2, that is 50 entries.
	 */
	private static Vector<String> vContent = new Vector<String>(BUFFER_FILE_LINES / 2);

	public static void WriteStringToSDCard(String content) {
	}

	/**
	 * Starts GameWebView with the address in the "URL" extra; mMainActivity must already be set.
	 */
	public static void OpenURL(String url) {
		Intent intent = new Intent();
		intent.setClass(mMainActivity, GameWebView.class);
		intent.putExtra("URL",url);
		mMainActivity.startActivity(intent);
	}

	public static void visit_PrivacyPolicy() {
		Log.v("SYS", "visit_PrivacyPolicy()");
		String url;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();		
		// Japanese locales get one page, and every other language gets the other.
		if (language.equals(Locale.JAPAN.getLanguage())) 
		{
			url = "http://jp.policy.example/privacypolicy/";
		}
		else 
		{
			url = "http://www.policy.example/mprivacy";
		}
		OpenURL(url);
	}
	
	private static int WC = -2;

	private static ByteBuffer mBitMapBuff;
	
	/**
	 * True only when Build.MODEL exactly equals one of the six listed model strings.
	 */
	public static boolean isPhoneDeviceOfXperia() {
		String phoneModel = Build.MODEL;
		if ("SO-01D".equals(phoneModel) || "R800i".equals(phoneModel) ||
			"R800a".equals(phoneModel) || "R800x".equals(phoneModel) || 
			"R800at".equals(phoneModel)|| "Z1i".equals(phoneModel)) {
				return true;
			}
		return false;
	}
	
	
	/**
	 * Only the first activity and layout are kept; later calls leave them unchanged but still make
	 * sure the IME receiver exists.
	 */
	public static void initMainActivity(Activity context,RelativeLayout layout){
		if(mMainActivity == null) {
			mMainActivity = context;
			mLayout = layout;
		}

		Keyboard.init_IMEReceiver();
	}
	
	public static void toast(final String info, final int duration) {
		// Null text is ignored; the toast is shown on the UI thread, so callers on any thread may
		// use this.
		if(info == null) return;
		getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(getMainActivity(), info, duration).show();
            }
        });
	}
	
	public static Activity getMainActivity() {
		return mMainActivity;
	}
	public static Handler getMainHandler() {
		return mHandler;
	}
	public static RelativeLayout getMainLayout() {
		return mLayout;
	}
	
	public static boolean IsTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		// Physical width in inches is widthPixels / xdpi; for example, 1600 pixels at 240 dpi is
		// about 6.7 inches and counts as a tablet, while the xdpi check keeps a zero or negative
		// density from counting.
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// screen wider than about 5.9 inches
		return dm.xdpi > 0 && dm.widthPixels / dm.xdpi > 5.9f;
	}
	public static String GetFilesPath() {
		return mMainActivity.getFilesDir().getPath() + "/";
	}

	/**
	 * Returns null when the file is missing or any exception occurs. The whole file is copied into
	 * a direct buffer that is not flipped, so its position ends at the file length and readers
	 * must rewind it or use absolute gets.
	 */
	public static  ByteBuffer CreateFileSrc(String filename){
			
		 try {
			 String path = GetFilesPath() +filename;
			 
			 File dir = new File(path);
             if(!dir.exists()) return null;

			 FileInputStream file=new FileInputStream(dir);
			 
			 ByteBuffer out =  ByteBuffer.allocateDirect((int) dir.length());
			 
			 byte[] mTmpArrary = new byte[(int) dir.length()];
			 file.read(mTmpArrary);
			 out.put(mTmpArrary);
			 file.close();
			 
			 return out;
        } catch (Exception e) {
        	LogMes.e("VT4","CreateFileSrc : "+e.getMessage());
        }
        return null;
	}
	/**
	 * Creates any missing parent folders and the file, then writes temp.capacity() bytes read from
	 * temp's current position. temp must have that many bytes remaining, or get throws
	 * BufferUnderflowException, which this method does not catch. Returns false when a folder or
	 * the file cannot be created or an IOException occurs.
	 */
	static public boolean WriteFileSrc(String filename, ByteBuffer temp) {
			
        try {
            String path = GetFilesPath() +filename;
            File dir = new File(path);
            File dop = dir.getParentFile();
            if(!dop.exists()) {
            	if(!dop.mkdirs()) {
            		return false;
            	}
            }
            if(!dir.exists()) {
            	if(!dir.createNewFile()) {
            		return false;
            	}
            }
          
           FileOutputStream mOutput = new FileOutputStream(dir);
           byte[] mTmpArrary = new byte[temp.capacity()];
           try {
               temp.get(mTmpArrary);
               mOutput.write(mTmpArrary);
           } finally {
               mOutput.close();
           }
           LogMes.i("VT4","WriteFileSrc "+temp.capacity()+"Bytes");
           return true;
        } catch (IOException e) {
        	
        	LogMes.e("VT4","WriteFileSrc : "+e.getMessage());
        }
        return false;
	}
	
	/**
	 * Draws trimText in white anti-aliased paint and returns its alpha channel as a direct
	 * little-endian buffer: width and height as ints, then width*height alpha bytes in row order.
	 * For example, width 10 and height 12 give 8 + 120 = 128 bytes.
	 */
	public static ByteBuffer MakeBitmapFont(String text,int size,String trimText){
		
		Paint bft = new Paint();
		bft.setTextSize(size);
		bft.setARGB(255, 255, 255, 255);
		bft.setAntiAlias(true);
		
		Paint.FontMetrics fm = bft.getFontMetrics();
		int width = (int) bft.measureText(trimText);
		int height = (int) (Math.abs(fm.top)+Math.abs(fm.bottom)+0.5f);
		Bitmap bitfont =  Bitmap.createBitmap(width+1, height+1,
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bitfont);
	
		// Placing the baseline at |ascent| puts the tops of the tallest glyphs at row 0.
		cv.drawText(trimText,0,Math.abs(fm.ascent), bft);
		
		int nFontA, c;
		
		// 8-byte header: width and height
		int nFontDataBegin=8;
		int FontDataSize = width*height + 8;
				
		// mBitMapBuff is reassigned on every call, so it always refers to the most recently
		// rendered text.
		mBitMapBuff = ByteBuffer.allocateDirect(FontDataSize);
		mBitMapBuff.order(ByteOrder.LITTLE_ENDIAN);
		mBitMapBuff.putInt(0, width);
		mBitMapBuff.putInt(4, height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				c = bitfont.getPixel(j, i);
				nFontA = Color.alpha(c);
				// Absolute puts leave the buffer's position at 0, so the caller reads from the
				// start; the bitmap's extra row and column are not copied.
				mBitMapBuff.put(nFontDataBegin, (byte) nFontA);
				nFontDataBegin++;
			}
		}
		bitfont.recycle();
		
		return mBitMapBuff;
	}
	/**
	 * Does nothing unless external storage is mounted. Otherwise it deletes each file in the log
	 * folder and then the folder, ignores any exception, and resets the buffered log lines and
	 * counters.
	 */
	public static void deleteLogFileOfSDCard() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		} else {
			try {
				String fileRoot = Environment.getExternalStorageDirectory()
						.getPath();
				fileRoot += LOG_DIRFILE_NAME;
				File dir = new File(fileRoot);

				if (dir.isDirectory()) {
					dir.mkdir();
					// A folder is deleted only once it is empty.
					for (File log : dir.listFiles()) {
						log.delete();
					}
					dir.delete();
				}
				if (dir.exists()) {
					dir.delete();

				}
			} catch (Exception ex) {

			}
			if (vContent.size() > 0) {
				vContent.removeAllElements();
			}
			bufferLogCount = 0;
			logFileCount = 0;
			logFileLinesAll = 0;
		}
	}
}
