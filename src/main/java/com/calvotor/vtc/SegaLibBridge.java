/*
 * Declares the JNI entry points into the native library "VT4", which is loaded when the class
 * initializes. The entry points cover game lifecycle, touch, key and accelerometer input,
 * Bluetooth results, sound, and reward and premium notices. detectLocale reads the default Locale
 * and picks exit-dialog strings into a public static field. It then sends a numeric language id to
 * native code through the private localeFromJava.
 */
package com.calvotor.vtc;

import java.util.Locale;

class SegaLibBridge {
	public static final int ANDROID_TYPE_NORMAL = 0;
	public static final int ANDROID_TYPE_SNAPDRAGON = 1;
	public static final int APPLICATION_OPENGL_VERSION = 2;
	
	/**
	 * Language ids sent to native code by detectLocale. Dutch and traditional Chinese have ids but
	 * no strings of their own, so those locales keep the English strings set at the start of
	 * detectLocale.
	 */
	private static final int LANGUAGE_ENGLISH = 0;
	private static final int LANGUAGE_JAPANESE = 1;
	private static final int LANGUAGE_GERMAN = 2;
	private static final int LANGUAGE_FRENCH = 3;
	private static final int LANGUAGE_SPANISH = 4;
	private static final int LANGUAGE_ITALIAN = 5;
	private static final int LANGUAGE_DUTCH = 6;
	private static final int LANGUAGE_KOREAN = 7;
	private static final int LANGUAGE_TRADITIONAL_CHINESE = 8;
	private static final int LANGUAGE_SIMPLIFIED_CHINESE = 9;
	private static final int LANGUAGE_RUSSIAN = 10;
	private static final int LANGUAGE_GREATE_BRITAIN = 11;
	private static final int LANGUAGE_UNKNOWN = 12;

	static {
		// Runs once at class initialization, so every native method below needs this load to have
		// succeeded. A missing library makes initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("VT4");
	}

	/**
	 * Each array holds four entries in this order: title, message, positive label, negative label.
	 * The GB and EN arrays carry the same text.
	 */
	private static final String[] EXIT_DIALOG_GB = { "Exit Game", "Are you sure you want to quit?", "Yes", "No", };
	private static final String[] EXIT_DIALOG_EN = { "Exit Game", "Are you sure you want to quit?", "Yes", "No", };
	private static final String[] EXIT_DIALOG_DE = { "Spiel verlassen", "Wirklich beenden?", "Ja", "Nein", };
	private static final String[] EXIT_DIALOG_ES = { "Salir del juego", "¿Estás seguro de que quieres salir?", "Sí",
			"No", };
	private static final String[] EXIT_DIALOG_FR = { "Quitter le jeu", "Veux-tu vraiment quitter ?", "Oui", "Non", };
	private static final String[] EXIT_DIALOG_IT = { "Esci dal gioco", "Sicuro di voler abbandonare?", "Sì", "No", };
	private static final String[] EXIT_DIALOG_JA = { "ゲーム終了", "ゲームを終了してよろしいですか？", "はい", "いいえ", };
	private static final String[] EXIT_DIALOG_ZH = { "退出游戏", "您确定要退出游戏？", "是", "否", };
	private static final String[] EXIT_DIALOG_RU = { "Выход из игры", "Вы уверены, что желаете выйти?", "ДА", "НЕТ", };
	private static final String[] EXIT_DIALOG_KO = { "게임 종료", "게임을 종료하시겠습니까?", "예", "아니오", };

	/**
	 * Stays null until detectLocale has run.
	 */
	public static String[] mExitComfirmDialogInfos;

	public static native void initLib();

	public static native void startup(int pw, int ph, String updateText);

	public static native void shutdown();

	public static native void mainLoop();

	public static native void pauseGame();

	public static native int getGamePlayState();

	public static native void updateTouchEventFromJava(int mode, int id, int x, int y);
	public static native void updateKeyEventFromJava(int mode, int key);

	public static native void setAccelerometerValue(float x, float y, float z);

	public static native void enabledBluetoothCallback();
	public static native void deniedBluetoothCallback();
	public static native void deniedDiscoverableCallback();
	public static native void foundHostCallback(String address, String name);
	public static native void connectCallback(String address, String name);
	public static native void acceptCallback(String address, String name);
	public static native void onLostCallback();
	public static native void onRestoreCallback();

	public static native void pauseAppRunning();

	public static native void resumeAppRunning();

	public static native void pauseSound();

	public static native void resumeSound();

	public static native void stopSoundExclusive();

	public static native void restartSoundExclusive();
	
	public static native void setAndroidType(int version_type);

	public static native void disconnect();

	public static native void setPremiumUserInfo();

	public static native void offerRewardCallback(int reward, float currency);

	public static native void ActiveGame(boolean valid);

	private static native void localeFromJava(int localeId);

	/**
	 * The language tests run one after another with no else, and a later match overwrites an
	 * earlier one. For example, ja_JP gives the JA strings and id 1, en_GB gives the GB strings
	 * and id 11, and zh_CN gives the ZH strings and id 9.
	 */
	public static void detectLocale() {
		// Every path below assigns a value, so -1 is never sent.
		int locale = -1;
		final Locale languages = Locale.getDefault();
		// Default, so a language with no match of its own still gets English strings.
		mExitComfirmDialogInfos = EXIT_DIALOG_EN;
		if (languages.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			if (languages.getCountry().equals(Locale.UK.getCountry())) {
				mExitComfirmDialogInfos = EXIT_DIALOG_GB;
				locale = LANGUAGE_GREATE_BRITAIN;
			} else {
				mExitComfirmDialogInfos = EXIT_DIALOG_EN;
				locale = LANGUAGE_ENGLISH;
			}
		} else {
			// Marks any non-English language as unknown; the checks below overwrite this id when
			// they match.
			locale = LANGUAGE_UNKNOWN;
		}
		if (languages.getLanguage().equals(Locale.JAPAN.getLanguage())) {
			mExitComfirmDialogInfos = EXIT_DIALOG_JA;
			locale = LANGUAGE_JAPANESE;
		}
		if (languages.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			mExitComfirmDialogInfos = EXIT_DIALOG_DE;
			locale = LANGUAGE_GERMAN;
		}
		if (languages.getLanguage().equals(Locale.FRENCH.getLanguage())) {
			mExitComfirmDialogInfos = EXIT_DIALOG_FR;
			locale = LANGUAGE_FRENCH;
		}
		if (languages.getLanguage().equals("es")) {
			mExitComfirmDialogInfos = EXIT_DIALOG_ES;
			locale = LANGUAGE_SPANISH;
		}
		if (languages.getLanguage().equals(Locale.ITALY.getLanguage())) {
			mExitComfirmDialogInfos = EXIT_DIALOG_IT;
			locale = LANGUAGE_ITALIAN;
		}
		if (languages.getLanguage().equals("nl")) {
			locale = LANGUAGE_DUTCH;
		}
		if (languages.getLanguage().equals(Locale.KOREAN.getLanguage())) {
			mExitComfirmDialogInfos = EXIT_DIALOG_KO;
			locale = LANGUAGE_KOREAN;
		}
		if (languages.getLanguage().equals("ru")) {
			mExitComfirmDialogInfos = EXIT_DIALOG_RU;
			locale = LANGUAGE_RUSSIAN;
		}

		// Locale.equals compares language, country and variant. So zh_TW matches here, but zh_HK
		// or a bare zh stays LANGUAGE_UNKNOWN with English strings.
		if (Locale.TRADITIONAL_CHINESE.equals(languages)) {
			locale = LANGUAGE_TRADITIONAL_CHINESE;
		}
		if (Locale.SIMPLIFIED_CHINESE.equals(languages)) {
			mExitComfirmDialogInfos = EXIT_DIALOG_ZH;
			locale = LANGUAGE_SIMPLIFIED_CHINESE;
		}
		localeFromJava(locale);
	}
	
}
