/*
 * Shows short messages through one static Toast that is created on the first call and reused
 * afterwards, so a new message replaces the visible one instead of queueing another. Each show
 * overload funnels into the four-argument show. showToast does the same work but can keep the
 * toast's default placement. Both skip the call when the context is null or the text is empty.
 */
package com.dorvaren.asked.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvaren.asked.AKApplication;

public class AKToast {
    
    /**
     * Shared by show, showToast and cancel. Its gravity is set only when it is first created, so
     * gravity passed on later calls has no effect.
     */
    private static Toast toast;
    
    /**
     * Uses the application context, so it can be called without an Activity at hand.
     */
    public static Toast show(int resId){
        return show(AKApplication.getContext(), AKApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
    }
    
    public static Toast show(CharSequence text){
        return show(AKApplication.getContext(), text, Toast.LENGTH_SHORT);
    }
    
    public static Toast show(Context context, CharSequence text) {
        return show(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, int resId) {
        return show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, int resId, Object... args) {
        return show(context, context.getString(resId, args), Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, CharSequence text, int duratioin) {
        return show(context, text, duratioin, Gravity.CENTER_VERTICAL);
    }
    
    /**
     * Returns the shared toast, which is still null if no toast has been created yet.
     */
    public static Toast show(Context context, CharSequence text, int duratioin, int gravity) {
        if (context != null && StringUtil.notEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(context, text, duratioin);
                toast.setGravity(gravity, 0, 0);
            }
            else {
                toast.setText(text);
                toast.setDuration(duratioin);
            }
            toast.show();
        }
        return toast;
    }
    
    public static void cancel() {
        if (toast != null){
            toast.cancel();
        }
    }

    public static void showToast(Context context, CharSequence string, int duratioin) {
        showToast(context, string, duratioin, -1);
    }
    
    public static void showToast(Context context, CharSequence string, int duratioin, int gravity) {
        if (context != null && StringUtil.notEmpty(string)) {
            if (toast == null) {
                toast = Toast.makeText(context, string, duratioin);

                int x = toast.getXOffset();
                int y = toast.getYOffset();

                // -1 keeps the toast's default gravity
                if (gravity == -1) {
                    gravity = toast.getGravity();
                }
                toast.setGravity(gravity, x, y);
            }
            else {
                toast.setText(string);
                toast.setDuration(duratioin);
            }
            toast.show();
        }
    }

}
