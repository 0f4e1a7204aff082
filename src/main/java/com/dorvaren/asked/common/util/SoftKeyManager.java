/*
 * Shows, hides and detects the on-screen keyboard, and clears focus from text fields. Show and
 * hide requests run 200 ms later through UIHandler and then reach InputMethodManager via the
 * application context. Hiding and focus clearing walk the view tree and act only on EditText
 * instances. Keyboard visibility is inferred by comparing the root view's height with the window's
 * visible frame, which a listener added through registSoftKeyboardDetecter can check on each
 * layout pass.
 */
package com.dorvaren.asked.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvaren.asked.AKApplication;

public class SoftKeyManager {
	
	/**
	 * Passes the decor view, so focus is requested on the window's root view.
	 */
	public static void showSoftKey(Activity activity){
		showSoftKey(activity.getWindow().getDecorView());
	}

	/**
	 * Returns at once; the focus request and show call happen 200 ms later, so the view should
	 * still be attached by then.
	 */
	public static void showSoftKey(final View view) {
		UIHandler.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				showSoftKeyNormal(AKApplication.getContext(), view);
			}
		}, 200);

	}

	public static void showSoftKeyForced(final View view) {
		UIHandler.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				showSoftKeyForced(AKApplication.getContext(), view);
			}
		}, 200);

	}

	/**
	 * SHOW_IMPLICIT is a request the system may decline, while the forced variant below uses
	 * SHOW_FORCED.
	 */
	private static void showSoftKeyNormal(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private static void showSoftKeyForced(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static void hideSoftKey(Activity activity){
		hideSoftKey(activity.getWindow().getDecorView());
	}
	
	public static void hideSoftKey(final View v) {
		UIHandler.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				hideSoftKey(AKApplication.getContext(), v);
			}
		}, 200);
	}

	/**
	 * Each EditText reached by the recursive walk triggers a hide on its window token. Other leaf
	 * views are skipped, so a tree with no EditText does nothing.
	 */
	public static void hideSoftKey(Context context, View view) {
		if (view instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				hideSoftKey(context, ((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * The same listener instance must later be passed to removeSoftKeyboardDetecter to unregister
	 * it.
	 */
	public static void registSoftKeyboardDetecter(View rootView, ViewTreeObserver.OnGlobalLayoutListener detectListener) {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(detectListener);
	}

	public static void removeSoftKeyboardDetecter(View rootView, ViewTreeObserver.OnGlobalLayoutListener detectListener) {
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(detectListener);
	}

	/**
	 * Example: a root height of 1920 and a visible frame from 0 to 1200 give 720, which is above
	 * 100, so the result is true.
	 */
	public static boolean isShowSoftKeyboard(View rootView) {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		// if more than 100 pixels, its probably a keyboard...
		if (rootView.getRootView().getHeight() - (r.bottom - r.top) > 100) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isShowSoftKeyboard(View rootView, Context context) {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		// without a permanent menu key the on-screen navigation bar also takes height, so a larger threshold is used
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		// Example: a difference of 150 gives true when a permanent menu key exists and false
		// otherwise.
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

		if (!hasMenuKey) {
			return heightDiff > 300;
		} else {
			return heightDiff > 100;
		}
	}

	public static void clearAllFoucs(Activity activity) {
		clearFocus(activity.getWindow().getDecorView());
	}

	public static void clearAllFoucs(View view) {
		clearFocus(view);
	}

	/**
	 * Only EditText views lose focus; containers are searched recursively, and other views are
	 * left as they are.
	 */
	private static void clearFocus(View view) {
		if (view instanceof EditText) {
			view.clearFocus();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearFocus(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
