package com.ice.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ice.tweaks.Fragments.About;
import com.stericson.RootTools.RootTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class BillingShotScratchTest {
	private void shot(String name) throws Exception {
		About about = Screens.open(About.class);
		about.onPreferenceClick(about.findPreference("buy_premium"));
		Intent intent = shadowOf(about.getActivity()).getNextStartedActivity();
		BillingActivity a = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
		View decor = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/build-billing/" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
	@Test
	public void dark() throws Exception { RootTools.reset(); shot("billing-dark"); }
	@Test
	public void light() throws Exception {
		RootTools.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
			.putBoolean("isPremium2", true).putInt("THEMEID", R.style.ThemeLight).apply();
		shot("billing-light");
	}
}
