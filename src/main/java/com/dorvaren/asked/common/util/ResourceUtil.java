package com.dorvaren.asked.common.util;

import android.content.Context;

/**
 * Context 없이 리소스를 읽기 위한 도우미. Application.onCreate 에서 init 한 뒤에 쓴다.
 */
public class ResourceUtil {

    private static Context context;

    public static void init(Context context) {
        ResourceUtil.context = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }
}
