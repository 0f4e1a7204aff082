package com.dorvaren.asked.main;

import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.activity.main.MainActivity;

import org.junit.Test;

public class ScratchDumpTest extends AppHarness {
    @Test
    public void dump() {
        signUp("dump");
        AKApplication.setGuideView(context(), true);
        MainActivity main = launch(MainActivity.class);
        settle(2500);
        print(main.getWindow().getDecorView(), "");
    }

    static void print(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "] vis=" + v.getVisibility() + " a=" + v.getAlpha() + " sx=" + v.getScaleX() + " tx=" + v.getTranslationX());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
