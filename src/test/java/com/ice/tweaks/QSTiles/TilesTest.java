/*
 * Starts each quick settings tile service in Robolectric, calls onStartListening so the tile reads
 * the current setting, then taps it with onClick and checks the stored setting and the tile's
 * label and state. Each test writes its starting value through the shared resolver first, since
 * the tile reads it on listening; RootTools is reset before each test so root is off unless a test
 * turns it on.
 */
package com.ice.tweaks.QSTiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		RootTools.reset();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void adbTileTogglesUsbDebugging() {
		// Starting at 0 makes the single tap turn debugging on.
		Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
		AdbTile tile = Robolectric.setupService(AdbTile.class);
		// The label and state are only set once listening starts, so this call must come before
		// the checks.
		tile.onStartListening();
		assertEquals("USB debugging off", tile.getQsTile().getLabel());
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
		tile.onClick();
		assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0));
		assertEquals("USB debugging on", tile.getQsTile().getLabel());
		assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
	}

	@Test
	public void hapticTileTogglesHapticFeedback() {
		// Starting at 1 makes the tap turn haptic feedback off.
		Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		HapticFeedback tile = Robolectric.setupService(HapticFeedback.class);
		tile.onStartListening();
		assertEquals("Haptic on", tile.getQsTile().getLabel());
		tile.onClick();
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
		assertEquals("Haptic off", tile.getQsTile().getLabel());
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
	}

	@Test
	public void buttonLightTileNeedsPermissionOrRoot() {
		// No permission is granted and root is off, so the tile is unavailable and its toast ends
		// with the pm grant command a user could run.
		ButtonLight tile = Robolectric.setupService(ButtonLight.class);
		tile.onStartListening();
		assertEquals("When pressed", tile.getQsTile().getLabel());
		assertEquals(Tile.STATE_UNAVAILABLE, tile.getQsTile().getState());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(
				"pm grant com.ice.tweaks android.permission.WRITE_SECURE_SETTINGS"));

		// With root on, the tap grants the permission through a root command and then writes the
		// setting.
		RootTools.setRoot(true, true);
		tile.onClick();
		// The key is read with default 0, so 1 proves the tap wrote it.
		assertEquals(1, Settings.System.getInt(resolver, "HTC_VIRTUAL_KEY_POWER_MODE", 0));
		assertEquals("Always on", tile.getQsTile().getLabel());
		assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
		assertTrue(RootTools.getHistory().contains(
				"pm grant com.ice.tweaks android.permission.WRITE_SECURE_SETTINGS"));
	}

	@Test
	public void locationTileCyclesFourModes() {
		// Granting the permission lets each tap write the secure location setting.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, 0);
		LocationMode tile = Robolectric.setupService(LocationMode.class);
		tile.onStartListening();
		// Five labels for five rounds: the modes run 0, 1, 2, 3 and the fourth tap wraps back to
		// 0, so Off appears first and last.
		String[] labels = { "Off", "Device only", "Battery saving", "High accuracy", "Off" };
		for (int mode = 0; mode < labels.length; mode++) {
			assertEquals(labels[mode], tile.getQsTile().getLabel());
			// Only mode 0, seen as 0 and 4, counts as inactive; the other three are active.
			assertEquals(mode % 4 == 0 ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE,
					tile.getQsTile().getState());
			tile.onClick();
		}
	}
}
