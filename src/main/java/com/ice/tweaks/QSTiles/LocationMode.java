/*
 * Quick Settings tile that cycles the secure location mode on each click: off, then sensors only,
 * then battery saving, then high accuracy, then back to off. updateTile re-reads the mode to set
 * the label and state. On every refresh it also checks WRITE_SECURE_SETTINGS; with root it runs a
 * shell command from resources, and without root it marks the tile unavailable and shows a toast.
 * Failures during the write are swallowed, so the tile simply shows whatever mode is stored.
 */
package com.ice.tweaks.QSTiles;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;

@TargetApi(Build.VERSION_CODES.N)
public class LocationMode extends TileService {

    private boolean mListening = false;

    /**
     * Advances one step through the four modes, e.g. battery saving becomes high accuracy and high
     * accuracy wraps to off. Any other value is returned unchanged.
     */
    public static int toggle(int Toggle) {

        switch (Toggle) {
            case Settings.Secure.LOCATION_MODE_OFF:
                Toggle = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                Toggle = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                break;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                Toggle = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                Toggle = Settings.Secure.LOCATION_MODE_OFF;
                break;
        }
        return Toggle;
    }

    /**
     * Each of the four modes has its own label; any value outside them gives null.
     */
    public String returnlabel(int Toggle) {
        String Return = null;
        switch (Toggle) {
            case Settings.Secure.LOCATION_MODE_OFF:
                Return = getString(R.string.Off);
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                Return = getString(R.string.device_only);
                break;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                Return = getString(R.string.battery_saving);
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                Return = getString(R.string.high_accuracy);
                break;
        }
        return Return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onStartListening() {
        updateTile();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        updateTile();
        super.onStopListening();
    }

    @Override
    public void onClick() {
        // Get current value.
        int CurrentInt = Settings
                .Secure
                .getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        // Any exception from the write, such as a SecurityException without the permission, is
        // ignored. updateTile then shows the mode that is actually stored.
        try {
            Settings.Secure.putInt(getApplicationContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE, toggle(CurrentInt));
        } catch (Exception e){}

        updateTile();
        super.onClick();
    }

    // Update the tile.
    private void updateTile() {
        final Tile tile = getQsTile();

        int CurInt = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        String Label = returnlabel(CurInt);

        tile.setLabel(Label);

        // Off is 0 and the other modes are higher, so every mode except off shows as active.
        int state = CurInt >= 1 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;

        // Checked on every refresh, not only on click, so the root command or the toast can recur
        // each time the tile starts or stops listening.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_SECURE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            String shellcommand = getString(R.string.special_perms_command);
            if (RootUtils.rootAccess()) {
                RootUtils.runCommand(shellcommand);
            } else {
                // Without root the tile shows as unavailable whatever the mode, and the toast
                // appends the command text to the localized message.
                state = Tile.STATE_UNAVAILABLE;
                Toast toast = Toast.makeText(LocationMode.this, getString(R.string.special_perms_required) + shellcommand, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        tile.setState(state);
        tile.updateTile();
    }
}
