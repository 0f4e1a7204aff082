// Stand-in for ColorOMatic's ColorOMaticDialog (es.dmoral), which is not served here: a small
// replacement written for this project.
package es.dmoral.coloromatic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import es.dmoral.coloromatic.colormode.ColorMode;

/**
 * A colour picker: a swatch, the colour in text, and one slider per RGB channel. OK hands the
 * colour to the listener. Only ColorMode.RGB and IndicatorMode.HEX exist here.
 */
public class ColorOMaticDialog extends DialogFragment {
    private static final String KEY_COLOR = "color";
    private static final int[] SHIFTS = {16, 8, 0};

    private OnColorSelectedListener listener;
    private int color;
    private View swatch;
    private TextView indicator;

    public static class Builder {
        private int initialColor = Color.GRAY;
        private OnColorSelectedListener listener;

        public Builder initialColor(int color) {
            this.initialColor = color;
            return this;
        }

        /** RGB, the only mode here, is always used. */
        public Builder colorMode(ColorMode colorMode) {
            return this;
        }

        /** HEX, the only mode here, is always used. */
        public Builder indicatorMode(IndicatorMode indicatorMode) {
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorOMaticDialog create() {
            ColorOMaticDialog dialog = new ColorOMaticDialog();
            Bundle args = new Bundle();
            args.putInt(KEY_COLOR, initialColor);
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }

    /**
     * The listener is not kept across recreation, so after it OK only closes the picker.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        color = 0xff000000 | state.getInt(KEY_COLOR, Color.GRAY);
        Context context = getActivity();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);
        swatch = new View(context);
        root.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(indicator);
        for (final int shift : SHIFTS) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((color >> shift) & 0xff);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xff << shift)) | (progress << shift);
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(bar);
        }
        showColor();

        return new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onColorSelected(color);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_COLOR, color);
    }

    private void showColor() {
        swatch.setBackgroundColor(color);
        indicator.setText(String.format("#%06X", color & 0xffffff));
    }
}
