// Stand-in for WoWoViewPager's Chameleon (com.nightonke), which is not served here: a small
// replacement written for this project. The ways a colour animation blends its two colours.
package com.nightonke.wowoviewpager.Enum;

public enum Chameleon {
    /** Each of the alpha, red, green and blue channels moves in a straight line. */
    RGB;

    /**
     * The colour at the given fraction (0 to 1) of the way from one colour to the other.
     */
    public int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
