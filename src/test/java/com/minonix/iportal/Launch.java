/*
 * Launches the package's launcher activity, then builds whatever activity that activity started
 * next. It treats the result as the main screen, lets the main looper settle, prints the visible
 * texts of its view tree and renders it to a PNG. start builds an activity from any intent by
 * resolving the component's class name, and print walks the views depth-first.
 */
package com.minonix.iportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (bin/start): Robolectric has created the manifest's
 * Application; this launches the LAUNCHER activity, follows it to the screen it opens, prints that
 * screen's texts and saves target/main-screen.png. Not a test: the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = start(intent);
		// This requires the welcome activity to have started another activity during its setup;
		// otherwise the next started intent is null.
		Activity main = start(shadowOf(welcome).getNextStartedActivity());
		// A condition that is already true still idles the main looper once, so posted work runs
		// before the screen is drawn.
		TestSupport.pumpUntil(2000, () -> true);
		View decor = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getName());
		print(decor);
		// The decor view's size comes from the layout pass done during setup. NATIVE graphics mode
		// lets draw produce real pixels in the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The cast is unchecked: the class named by the intent's component is assumed to be an
		// Activity subclass.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void print(View v) {
		// An invisible or gone view is skipped together with its whole subtree, so hidden texts
		// are never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
