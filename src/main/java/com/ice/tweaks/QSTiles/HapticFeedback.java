/*
 * Quick Settings tile that toggles the system haptic feedback setting between 0 and 1 on each
 * click. updateTile re-reads the setting to pick the label and the active or inactive state, and
 * it runs when the tile starts or stops listening and after every click.
 */
package com.ice.tweaks.QSTiles;

import android.annotation.TargetApi;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.ice.tweaks.R;

@TargetApi(Build.VERSION_CODES.N)
public class HapticFeedback extends TileService {
    private boolean mListening = false;

    /**
     * Maps 0 to 1 and 1 to 0; any other value is returned unchanged and written back as it is.
     */
    public static int toggle(int Toggle) {

        switch (Toggle) {
            case 0:
                Toggle = 1;
                break;
            case 1:
                Toggle = 0;
                break;
        }
        return Toggle;
    }

    /**
     * 0 gives the haptic-off label and 1 the haptic-on label; any other value gives null.
     */
    public String returnlabel(int Toggle) {
        String Return = null;
        switch (Toggle) {
            case 0:
                Return = getString(R.string.haptic_off);
                break;
            case 1:
                Return = getString(R.string.haptic_on);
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
        mListening = true;
        updateTile();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        mListening = false;
        updateTile();
        super.onStopListening();
    }

    @Override
    public void onClick() {
        // Get current value.
        int CurrentInt = Settings
                .System
                .getInt(getApplicationContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED,
                        0);

        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, toggle(CurrentInt));
        updateTile();
        super.onClick();
    }

    // Update the tile.
    private void updateTile() {
        final Tile tile = getQsTile();

        int CurInt = Settings.System.getInt(getApplicationContext().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        String Label = returnlabel(CurInt);

        tile.setLabel(Label);
        // Any value of 1 or more shows as active; 0 shows as inactive.
        tile.setState(CurInt >= 1 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.updateTile();
    }
}
