/*
 * Builds the whole picker in code, with no layout file: a vertical LinearLayout holds the swatch
 * and four labelled SeekBars and is put into the AlertDialog with setView. The bars are the only
 * state. getColor() rebuilds the ARGB int from their progress each time it is called, and
 * showColor() repaints the swatch. The listener may get many colorUpdate calls while the user
 * drags; colorChanged comes only from OK, and Cancel closes the dialog with no callback.
 */
package com.ice.tweaks.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ice.tweaks.R;

/**
 * A colour picker: one slider for each of alpha, red, green and blue, starting from the given
 * colour, and a swatch showing the colour. Each move of a slider reports the colour through
 * colorUpdate; OK reports the final choice through colorChanged.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorChangedListener {
        void colorUpdate(int color);

        void colorChanged(int color);
    }

    /**
     * Receives both the live updates and the final choice.
     */
    private final OnColorChangedListener mListener;
    private final TextView mSwatch;
    /**
     * Indexed 0 alpha, 1 red, 2 green, 3 blue; getColor() and the labels and values arrays all
     * depend on this order.
     */
    private final SeekBar[] mBars = new SeekBar[4];

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, e.g. 32 px at density 2.0; the swatch's minimum height reuses it three
        // times, which is 48dp.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mSwatch = new TextView(context);
        mSwatch.setGravity(Gravity.CENTER);
        mSwatch.setMinHeight(padding * 3);
        layout.addView(mSwatch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int[] labels = { R.string.color_alpha, R.string.color_red, R.string.color_green,
                R.string.color_blue };
        // Each channel of initialColor in 0..255, e.g. 0x80FF0000 gives 128, 255, 0, 0.
        int[] values = { Color.alpha(initialColor), Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor) };
        for (int i = 0; i < 4; i++) {
            TextView label = new TextView(context);
            label.setText(labels[i]);
            layout.addView(label);
            mBars[i] = new SeekBar(context);
            // A 0..255 range matches one colour channel, so each bar's progress is used directly
            // as the channel value.
            mBars[i].setMax(255);
            mBars[i].setProgress(values[i]);
            layout.addView(mBars[i], new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Painted here by hand: the setProgress calls above ran before any listener was attached,
        // so they triggered no repaint.
        showColor(getColor());

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for programmatic changes, because fromUser is not checked.
                int color = getColor();
                showColor(color);
                mListener.colorUpdate(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar bar : mBars) {
            bar.setOnSeekBarChangeListener(barListener);
        }

        setTitle(R.string.color_picker_title);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the bars as they stand at the moment OK is pressed.
                        mListener.colorChanged(getColor());
                    }
                });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    private int getColor() {
        return Color.argb(mBars[0].getProgress(), mBars[1].getProgress(),
                mBars[2].getProgress(), mBars[3].getProgress());
    }

    private void showColor(int color) {
        mSwatch.setBackgroundColor(color);
        // Eight hex digits with alpha first, e.g. #80FF0000.
        mSwatch.setText(String.format("#%08X", color));
        // Dark text on light colours, light text on dark ones.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        // The weighted luma runs from 0 to 255. Pure opaque red gives 255*299/1000 = 76, which is
        // not above 128, so the text is white. Any colour with alpha below 128 gets black text,
        // whatever its luma.
        mSwatch.setTextColor(brightness > 128 || Color.alpha(color) < 128 ? Color.BLACK
                : Color.WHITE);
    }
}
