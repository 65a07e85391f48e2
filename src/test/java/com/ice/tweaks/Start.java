package com.ice.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in Robolectric as a phone with an app store and
 * without root starts it from the launcher, and saves a screenshot of the main window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// A phone has its app store: the billing stand-in answers the billing bind intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"),
				new BillingServiceStandIn());
		TweaksMain main = Screens.start();
		View decor = main.getWindow().getDecorView();
		// The qualifiers fix the screen at 411×731 dp, which is 822×1462 px at xhdpi's factor of
		// 2. NATIVE graphics mode makes draw() paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Without a buildDir property the file goes to "target", relative to the working
		// directory. The path is made absolute so the printed path can be opened.
		File file = new File(System.getProperty("buildDir", "target"), "start-main.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main window screenshot: " + file);
	}
}
