// Stand-in for ColorOMatic's ColorMode (es.dmoral), which is not served here: a small replacement
// written for this project. The channels the picker offers.
package es.dmoral.coloromatic.colormode;

public enum ColorMode {
    /** One slider each for red, green and blue, 0 to 255. */
    RGB
}
