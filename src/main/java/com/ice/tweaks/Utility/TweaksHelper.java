/*
 * Groups small UI and customization helpers around one Context: short and long toasts, three
 * auto-cancelling notifications that share one channel, a yes/no dialog that leads to
 * BillingActivity, and static reads of the device's ACC values through HtcCustomizationManager.
 * returnSwitch turns an on/off string into its opposite, so a caller can flip a setting without
 * knowing which form it uses.
 */
package com.ice.tweaks.Utility;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.htc.customization.HtcCustomizationManager;
import com.ice.tweaks.BillingActivity;
import com.ice.tweaks.R;

/**
 * Toasts, the restart notifications, the payment dialog, and reads of the device's ACC values.
 */
public class TweaksHelper {

    /**
     * All three notifications use this one channel. On API 26 and up, creating a channel again
     * with an id that already exists does not add a second channel.
     */
    private static final String CHANNEL_ID = "tweaks_restart";
    /**
     * Each kind has its own fixed id, so posting it again replaces its earlier notification
     * instead of stacking. The three kinds can still show at the same time.
     */
    private static final int REBOOT_NOTIFICATION = 1;
    private static final int PRISM_NOTIFICATION = 2;
    private static final int SYSTEMUI_NOTIFICATION = 3;

    /**
     * AlertDialogPayment needs an Activity context to show its dialog; the toasts and
     * notifications work with any context.
     */
    private final Context context;

    public TweaksHelper(Context context) {
        this.context = context;
    }

    public void MakeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void MakeToastLong(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void createRebootNotification() {
        createNotification(REBOOT_NOTIFICATION, R.string.notification_reboot_title,
                R.string.notification_reboot_text);
    }

    public void createPrismNotification() {
        createNotification(PRISM_NOTIFICATION, R.string.notification_prism_title,
                R.string.notification_prism_text);
    }

    public void createSystemUINotification() {
        createNotification(SYSTEMUI_NOTIFICATION, R.string.notification_systemui_title,
                R.string.notification_systemui_text);
    }

    private void createNotification(int id, int title, int text) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 (API 26) and later need a channel before anything can be posted; older
        // versions use the builder that takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when it is tapped. No content intent is set, so a
        // tap only dismisses it.
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }

    /**
     * The dialog a locked option shows to the free version; it offers to open BillingActivity.
     */
    public void AlertDialogPayment() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.payment_title)
                .setMessage(R.string.payment_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the purchase screen; the No button only dismisses the dialog.
                        context.startActivity(new Intent(context, BillingActivity.class));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * @param section the ACC reader's name, e.g. "system", "SystemUI", "Android_App_Framework"
     * @return the device's ACC integer, 0 when the device has none
     */
    public static int readAccInteger(String section, String key) {
        // Returns 0 both when the key is missing and when it holds 0, so a caller cannot tell the
        // two cases apart.
        return HtcCustomizationManager.getInstance()
                .getCustomizationReader(section, HtcCustomizationManager.CUSTOMIZE_TYPE_DEVICE, false)
                .readInteger(key, 0);
    }

    /**
     * @return the device's ACC boolean, false when the device has none
     */
    public static boolean readAccBoolean(String section, String key) {
        // As with readAccInteger, a stored false and a missing key give the same result.
        return HtcCustomizationManager.getInstance()
                .getCustomizationReader(section, HtcCustomizationManager.CUSTOMIZE_TYPE_DEVICE, false)
                .readBoolean(key, false);
    }

    /**
     * The opposite of an on/off value, in the same form: "1"/"0", "true"/"false", "Y"/"N". Any
     * other value, such as an unset property (""), counts as off and gives "1".
     */
    public static String returnSwitch(String value) {
        // The match is exact and case-sensitive. For example, "Y" gives "N", but "TRUE", "0" and
        // "off" all fall to the default and give "1". Switching on a null string throws
        // NullPointerException, so callers must pass a non-null value.
        switch (value) {
            case "1":
                return "0";
            case "true":
                return "false";
            case "false":
                return "true";
            case "Y":
                return "N";
            case "N":
                return "Y";
            default:
                return "1";
        }
    }
}
