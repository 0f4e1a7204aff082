/*
 * Checks Android API levels and the app's version name, compares dotted version strings, and turns
 * on StrictMode. The hasX methods and SUPPORT_STRICT_MODE read Build.VERSION.SDK_INT, and
 * enableStrictMode uses them to decide which detections to add. The class holds no state besides
 * that constant, and the private constructor keeps it from being instantiated.
 */
package com.dorvaren.asked.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

public class VersionUtil {

	/**
	 * True from API 9 up; enableStrictMode returns early otherwise.
	 */
	public static final boolean SUPPORT_STRICT_MODE = 8 < Build.VERSION.SDK_INT;

	private VersionUtil() {
	}

	/**
	 * 버젼 체크
	 */
	public static boolean checkAvailableVersion(String appVersion, String supportVersion) {
		// Returns true when appVersion is lower than supportVersion, comparing numeric parts from
		// left to right until they differ. "1.2" against "1.3" gives true, "1.10" against "1.9"
		// gives false because parts compare as numbers, and equal versions give false. Missing app
		// parts count as 0, so "1" against "1.0.1" is true, and app parts beyond supportVersion's
		// length are ignored. Empty input gives false, and a non-numeric part throws
		// NumberFormatException.
		boolean result = false;
		if (StringUtil.notEmpty(appVersion) && StringUtil.notEmpty(supportVersion)) {
			String[] appVers = appVersion.split("\\.");
			String[] supportVers = supportVersion.split("\\.");
			for (int i = 0; i < supportVers.length; i++) {
				String supportVer = supportVers[i];
				String currentVer = "";
				currentVer = (appVers.length > i) ? (appVers[i] + "") : ("0");
				int supportVerValue = Integer.valueOf(supportVer);
				int currentVerValue = Integer.valueOf(currentVer);
				if (currentVerValue == supportVerValue) {
					continue;
				} else {
					result = (currentVerValue < supportVerValue);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same as enableStrictMode(null), so no class instance limit is set.
	 */
	public static void enableStrictMode() {
		enableStrictMode(null);
	}

	/**
	 * Thread and VM violations are logged. From API 11, network use on the calling thread also
	 * crashes it, and targetClass, if given, is limited to one live instance. The thread policy
	 * applies only to the calling thread.
	 */
	@TargetApi(11)
	public static void enableStrictMode(Class<?> targetClass) {
		if (VersionUtil.SUPPORT_STRICT_MODE == false)
			return;

		StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
		StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
		if (VersionUtil.hasHoneycomb_11()) {
			threadPolicyBuilder.detectCustomSlowCalls();
			threadPolicyBuilder.penaltyDeathOnNetwork();
			vmPolicyBuilder.detectActivityLeaks();
			vmPolicyBuilder.detectLeakedClosableObjects();
			if (targetClass != null) {
				vmPolicyBuilder.setClassInstanceLimit(targetClass, 1);
			}
		}
		StrictMode.setThreadPolicy(threadPolicyBuilder.build());
		StrictMode.setVmPolicy(vmPolicyBuilder.build());
	}

	/**
	 * Each hasX returns true when the running API level is at least the one in its name; levels 20
	 * to 22 are compared as plain numbers.
	 */
	public static boolean hasFroyo_8() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread_9() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasGingerbreadMR1_10() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static boolean hasHoneycomb_11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1_12() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycombMR2_13() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasIceCreamSandwich_14() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasIceCreamSandwichMR1_15() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static boolean hasJellyBean_16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBeanMR1_17() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasJellyBeanMR2_18() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean hasKitket_19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasKitketWatch_20() {
		return Build.VERSION.SDK_INT >= 20;
	}

	public static boolean hasLollipop_21() {
		return Build.VERSION.SDK_INT >= 21;
	}

	public static boolean hasLollipopMR1_22() {
		return Build.VERSION.SDK_INT >= 22;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the versionName from the package manager, or "" if this package is not found.
	 */
	public static String currentAppVersion(Context context) {
		String appVersion = "";
		PackageInfo infor;
		try {
			infor = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = infor.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

}
