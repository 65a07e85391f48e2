package com.ice.tweaks.QSTiles;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;

@TargetApi(24)
public class LocationMode extends TileService {

    private boolean mListening = false;

    public static int toggle(int Toggle) {

        switch (Toggle) {
            case 0:
                Toggle = 1;
                break;
            case 1:
                Toggle = 2;
                break;
            case 2:
                Toggle = 3;
                break;
            case 3:
                Toggle = 0;
                break;
        }
        return Toggle;
    }

    public String returnlabel(int Toggle) {
        String Return = null;
        switch (Toggle) {
            case 0:
                Return = String.valueOf(getString(R.string.Off));
                break;
            case 1:
                Return = String.valueOf(getString(R.string.device_only));
                break;
            case 2:
                Return = String.valueOf(getString(R.string.battery_saving));
                break;
            case 3:
                Return = String.valueOf(getString(R.string.high_accuracy));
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
                .getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE, 0);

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

        int CurInt = 0;
        CurInt = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                Settings.Secure.LOCATION_MODE, 0);

        String Label = returnlabel(CurInt);

        tile.setLabel(Label);

        int state = CurInt >= 1 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_SECURE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            String shellcommand = getString(R.string.special_perms_command);
            if (RootUtils.rootAccess()) {
                RootUtils.runCommand(shellcommand);
            } else {
                state = Tile.STATE_UNAVAILABLE;
                Toast toast = Toast.makeText(LocationMode.this, getString(R.string.special_perms_required) + shellcommand, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        tile.setState(state);
        tile.updateTile();
    }
}
