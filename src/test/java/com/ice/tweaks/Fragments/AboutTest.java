/*
 * Checks the About preference screen: the licence summary built from stored purchase flags, the
 * web links its rows open, the forum link's target depending on the device model, and that the
 * premium row starts BillingActivity in a new task. licence() rewrites the flags and reopens the
 * fragment, so in each test it must run before any tap.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ice.tweaks.BillingActivity;
import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private About fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    private Intent tap(String key) {
        Screens.click(fragment, key);
        // getNextStartedActivity removes the intent it returns, so each tap reads only the intent
        // that its own click started.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    private String licence(String... flags) {
        // clear() drops flags left by an earlier call in the same test, and commit() writes
        // synchronously before the fragment is built and reads them.
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit().clear();
        for (String flag : flags) {
            editor.putBoolean(flag, true);
        }
        editor.commit();
        fragment = Screens.open(About.class);
        return fragment.findPreference("buy_premium").getSummary().toString();
    }

    @Test
    public void linksOpenAndPremiumStartsBilling() {
        // This model picks the device's own forum thread; without it, as in the next test, the
        // link falls back to the member page.
        ShadowBuild.setModel("HTC 10");
        assertEquals("Free licence", licence());
        assertEquals("XDA thread", fragment.findPreference("xda_link").getTitle());
        String[][] links = { { "ice_web", "http://rom-project.example" },
                { "xda_link", "http://forum.example/device-a/thread-1" },
                { "twitter_ice", "https://social.example/dev" },
                { "fb_ice", "https://social.example/rom-page" } };
        for (String[] link : links) {
            Intent intent = tap(link[0]);
            assertEquals(link[0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[0], link[1], intent.getDataString());
        }
        Intent billing = tap("buy_premium");
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertTrue((billing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void forumLinkWithoutAKnownDeviceOpensTheMemberPage() {
        licence();
        assertEquals("http://forum.example/member.php?u=4", tap("xda_link").getDataString());
    }

    @Test
    public void licenceLinesFromStoredPurchases() {
        // isInstalledPro adds no line of its own; one premium flag gives the single thank-you,
        // while three flags add a blank line and the thank-you for multiple purchases.
        assertEquals("Premium 2 detected\nThank you for your support!\n", licence("isInstalledPro", "isPremium2"));
        assertEquals("Premium 5 detected\nPremium 10 detected\nSubscription detected\n\n"
                + "Thank you for your multiple purchases!\n", licence("isPremium5", "isPremium10", "isYearly"));
    }
}
