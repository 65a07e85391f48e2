package com.ice.tweaks.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ice.tweaks.BillingActivity;
import com.ice.tweaks.R;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * Rebuilt before every test, so no dialog, toast target or started intent leaks from one test
     * into the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // RootTools keeps its state in statics, so without this a root grant or recorded commands
        // from an earlier test would change this test's outcome.
        RootTools.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void returnSwitchGivesTheOppositeInTheSameForm() {
        assertEquals("0", TweaksHelper.returnSwitch("1"));
        assertEquals("1", TweaksHelper.returnSwitch("0"));
        assertEquals("false", TweaksHelper.returnSwitch("true"));
        assertEquals("true", TweaksHelper.returnSwitch("false"));
        assertEquals("N", TweaksHelper.returnSwitch("Y"));
        assertEquals("Y", TweaksHelper.returnSwitch("N"));
        // An unset property counts as off.
        assertEquals("1", TweaksHelper.returnSwitch(""));
    }

    @Test
    public void accReadsGoThroughTheCustomizationManagerAndAnswerTheDefaultWithoutFiles() {
        // With no ACC files on the test machine, the expected answers are the defaults, 0 for an
        // integer and false for a boolean.
        assertEquals(0, TweaksHelper.readAccInteger("system", "vibration_duration"));
        assertFalse(TweaksHelper.readAccBoolean("SystemUI", "show_4g_for_lte"));
    }

    @Test
    public void setAccRewritesTheItemOfTheAccFileAsRoot() {
        try {
            RootUtils.setAcc("boolean", "show_4g_for_lte", "false", "true");
            fail("without root the rewrite must fail");
        } catch (RuntimeException expected) {
        }
        // Only root shells record lines, so an empty history shows that nothing was run as root
        // after the refusal.
        assertTrue(RootTools.getHistory().isEmpty());

        // Both present and granted are needed, because isAccessGiven requires the two together.
        RootTools.setRoot(true, true);
        RootUtils.setAcc("integer", "vibration_duration", "30", "40");
        RootUtils.setProp("ro.config.tweak", "1");
        // The history keeps every line in order, so this shows setAcc wrapping its sed edit in a
        // read-write remount followed by a read-only remount, with setProp's command after it.
        assertEquals(Arrays.asList(
                "mount -o remount,rw /system",
                "sed -i 's|<item type=\"integer\" name=\"vibration_duration\">30</item>|"
                        + "<item type=\"integer\" name=\"vibration_duration\">40</item>|' "
                        + "/system/customize/ACC/default.xml",
                "mount -o remount,ro /system",
                "setprop ro.config.tweak 1"), RootTools.getHistory());
    }

    @Test
    public void seekDialogShowsItsViewsAndTitle() {
        AlertDialog dialog = new SeekDialog(activity).getSeekDialog(SeekDialog.SeekEnum.eVibration);
        dialog.show();
        assertNotNull((SeekBar) dialog.findViewById(R.id.seekbar1));
        assertNotNull(dialog.findViewById(R.id.seek1Value));
        assertNotNull(dialog.findViewById(R.id.minus1));
        assertNotNull(dialog.findViewById(R.id.add1));
        assertNotNull(dialog.findViewById(R.id.apply));
        assertEquals(activity.getString(R.string.seek_vibration),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void colourChoiceReachesTheListener() {
        final List<Integer> updates = new ArrayList<Integer>();
        // A one-element array lets the anonymous listener store a value that the test reads
        // afterwards.
        final int[] chosen = { 0 };
        ColorPickerDialog dialog = new ColorPickerDialog(activity,
                new ColorPickerDialog.OnColorChangedListener() {
                    public void colorUpdate(int color) {
                        updates.add(color);
                    }

                    public void colorChanged(int color) {
                        chosen[0] = color;
                    }
                }, Color.WHITE);
        dialog.show();
        // The red slider is the second of the four (alpha, red, green, blue).
        List<SeekBar> bars = new ArrayList<SeekBar>();
        // The search is depth-first in layout order, so index 1 picks the red slider only while
        // the sliders stay in that order.
        collectSeekBars((ViewGroup) dialog.getWindow().getDecorView(), bars);
        bars.get(1).setProgress(0);
        // White is 0xFFFFFFFF, and taking red to 0 leaves 0xFF00FFFF, which is Color.CYAN; the
        // list must hold exactly one entry, so this single change should send exactly one update.
        assertEquals(Arrays.asList(Color.CYAN), updates);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen colour is checked only after this, so any work the click queued on the main
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.CYAN, chosen[0]);
    }

    @Test
    public void paymentDialogOpensBilling() {
        new TweaksHelper(activity).AlertDialogPayment();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void toastsAndRestartNotifications() {
        TweaksHelper helper = new TweaksHelper(activity);
        helper.MakeToast("done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());
        helper.createRebootNotification();
        helper.createSystemUINotification();
        NotificationManager nm = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly two are expected, one per call, and the first is checked against the reboot
        // title because it was created first.
        assertEquals(2, posted.size());
        assertEquals(activity.getString(R.string.notification_reboot_title),
                shadowOf(posted.get(0)).getContentTitle().toString());
    }

    /**
     * Recurses into each child ViewGroup, adding SeekBars in the order they are met and skipping
     * every other kind of view.
     */
    private static void collectSeekBars(ViewGroup group, List<SeekBar> bars) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SeekBar) {
                bars.add((SeekBar) group.getChildAt(i));
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                collectSeekBars((ViewGroup) group.getChildAt(i), bars);
            }
        }
    }
}
