// Stand-in for ColorOMatic's IndicatorMode (es.dmoral), which is not served here: a small
// replacement written for this project. How the picker prints the current colour.
package es.dmoral.coloromatic;

public enum IndicatorMode {
    /** As "#RRGGBB". */
    HEX
}
