package com.ice.tweaks.Utility;

import static org.junit.Assert.*;
import android.content.Context;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.stericson.RootTools.RootTools;

@RunWith(RobolectricTestRunner.class)
public class ScratchTmpTest {
    public static class A extends AppCompatPreferenceActivity {
        @Override public void onCreate(android.os.Bundle b) { setTheme(com.ice.tweaks.R.style.ThemeDarkSettings); super.onCreate(b); }
    }
    @Test public void t() {
        Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(0);
        A a = Robolectric.buildActivity(A.class).setup().get();
        assertNotNull(a.getSupportActionBar());
        a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        System.out.println("UNAME=" + Tools.readCommandOutput("uname -a"));
        System.out.println("BB=[" + RootTools.getBusyBoxVersion() + "] one=" + Tools.readOneLine("/proc/version"));
        RootTools.setRoot(true, true);
        System.out.println("RF=[" + Tools.readFile("/etc/hostname", true) + "] " + RootTools.getHistory());
    }
}
