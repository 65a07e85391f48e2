/*
 * Quick Settings tile that toggles a button-light system setting between 0 and 1 on each click,
 * with labels for the light coming on when pressed or staying always on. updateTile re-reads the
 * setting, then checks for WRITE_SECURE_SETTINGS. With root access it runs a shell command taken
 * from resources; without root it marks the tile unavailable and shows that command in a toast.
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
public class ButtonLight extends TileService {

    private boolean mListening = false;

    /**
     * Maps 0 to 1 and 1 to 0; any other stored value is returned and written back unchanged.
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
     * 0 maps to the when-pressed label and 1 to always on; any other value gives a null label.
     */
    public String returnlabel(int Toggle) {
        String Return = null;
        switch (Toggle) {
            case 0:
                Return = getString(R.string.when_pressed);
                break;
            case 1:
                Return = getString(R.string.always_on);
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
                .getInt(getApplicationContext().getContentResolver(), "HTC_VIRTUAL_KEY_POWER_MODE", 0);

        Settings.System.putInt(getApplicationContext().getContentResolver(),
                "HTC_VIRTUAL_KEY_POWER_MODE", toggle(CurrentInt));
        updateTile();
        super.onClick();
    }

    // Update the tile.
    private void updateTile() {
        final Tile tile = getQsTile();

        int CurInt = Settings.System.getInt(getApplicationContext().getContentResolver(),
                "HTC_VIRTUAL_KEY_POWER_MODE", 0);
        String Label = returnlabel(CurInt);

        tile.setLabel(Label);

        // The state is computed first so the permission branch below can replace it with
        // unavailable.
        int state = CurInt >= 1 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;

        // This check runs on every refresh, including when the tile starts or stops listening, so
        // the toast can appear each time without root.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_SECURE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            String shellcommand = getString(R.string.special_perms_command);
            // With root the command runs and the tile keeps its computed state; permission is not
            // checked again within this call.
            if (RootUtils.rootAccess()) {
                RootUtils.runCommand(shellcommand);
            } else {
                // Without root the tile shows as unavailable, and the toast message is the
                // localized text followed directly by the command.
                state = Tile.STATE_UNAVAILABLE;
                Toast toast = Toast.makeText(ButtonLight.this, getString(R.string.special_perms_required) + shellcommand, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        tile.setState(state);
        tile.updateTile();
    }
}
