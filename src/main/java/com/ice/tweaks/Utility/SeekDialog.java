package com.ice.tweaks.Utility;

import android.app.AlertDialog;
import android.content.Context;

import com.ice.tweaks.R;

/**
 * Builds the slider dialogs of the screens from layout/seek_dialog: once shown, the dialog holds
 * R.id.seekbar1, seek1Value, minus1, add1 and apply; the caller sets their range, value and
 * listeners.
 */
public class SeekDialog {

    /**
     * Each constant only carries the string resource used as its dialog's title.
     */
    public enum SeekEnum {
        eAmbientD(R.string.seek_ambient_duration),
        eAmbientB(R.string.seek_ambient_brightness),
        eAmbientDelay(R.string.seek_ambient_delay),
        eAmbientIn(R.string.seek_ambient_fade_in),
        eAmbientOut(R.string.seek_ambient_fade_out),
        eVibration(R.string.seek_vibration),
        eVibration2(R.string.seek_vibration2),
        eAppBarHeight(R.string.seek_app_bar_height),
        eAppBarWidth(R.string.seek_app_bar_width),
        eAppBarPosition(R.string.seek_app_bar_position),
        eNavSize(R.string.seek_nav_size),
        FPeVibration(R.string.seek_fp_vibration),
        SYeVibration(R.string.seek_sy_vibration),
        eAudioGain(R.string.seek_audio_gain),
        eAudioAnalogGain(R.string.seek_audio_analog_gain),
        eDT2SLSpeed(R.string.seek_dt2sl_speed),
        eBLNSpeed(R.string.seek_bln_speed),
        eBLNTimes(R.string.seek_bln_times),
        eBLNLevel(R.string.seek_bln_level),
        eLEDIntense(R.string.seek_led_intense),
        eGPUBoost(R.string.seek_gpu_boost),
        eBDIMMER(R.string.seek_bdimmer);

        private final int title;

        SeekEnum(int title) {
            this.title = title;
        }
    }

    private final Context context;

    /**
     * AlertDialog needs a context that can show windows, such as an Activity.
     */
    public SeekDialog(Context context) {
        this.context = context;
    }

    /**
     * @return the dialog for that value, not yet shown; its views exist once it is shown
     */
    public AlertDialog getSeekDialog(SeekEnum seekEnum) {
        // A layout id given to setView is inflated only when the dialog is shown, so findViewById
        // for seekbar1 and the others returns null before show().
        return new AlertDialog.Builder(context)
                .setTitle(seekEnum.title)
                .setView(R.layout.seek_dialog)
                .create();
    }
}
