// Stand-in for ColorOMatic's OnColorSelectedListener (es.dmoral), which is not served here: a
// small replacement written for this project.
package es.dmoral.coloromatic;

public interface OnColorSelectedListener {
    /** Called with the chosen colour as ARGB, fully opaque. */
    void onColorSelected(int color);
}
