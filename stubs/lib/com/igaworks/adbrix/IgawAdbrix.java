// Stand-in for the IGAWorks adbrix SDK, which is not served here: a plain stand-in that records nothing.
package com.igaworks.adbrix;

public final class IgawAdbrix {

    private IgawAdbrix() {
    }

    public static void firstTimeExperience(String name) {
    }

    public static void firstTimeExperience(String name, String param) {
    }

    public static void retention(String name, String param) {
    }
}
