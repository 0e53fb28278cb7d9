/*
 * Drives the app headlessly under Robolectric's native graphics. start() seeds the passcode if one
 * is given and launches the calculator screen. For each character of the keys property, it finds
 * the visible text with that label, clicks its nearest clickable ancestor, and lets follow() build
 * whatever screens were started in turn. settle() alternates real sleeps with main-looper time so
 * background work completes. find() and print() walk the view tree and skip invisible subtrees,
 * and the last screen is printed and drawn into a PNG.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvomex.hidephoto.devicestub.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches CalculatorActivity as the launcher would, presses the
 * keys in -Dkeys, follows the screens that get started, prints what the last one shows and saves
 * a screenshot to target/screen.png. -Dpasscode saves a passcode first, as an earlier run would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registers the stub under the "media" authority so content queries made while the app
		// runs resolve to MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The empty default means no passcode is seeded.
		String passcode = System.getProperty("passcode", "");
		if (passcode.length() > 0) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("password", passcode).commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), CalculatorActivity.class);
		Activity screen = follow(Robolectric.buildActivity(CalculatorActivity.class, launch).setup().get());
		for (char key : System.getProperty("keys", "").toCharArray()) {
			// Maps the ASCII '-', '*' and '/' to the signs shown on the keys so they can be typed
			// on a command line; other characters are looked up as they are.
			String label = String.valueOf(key).replace('-', '−').replace('*', '×').replace('/', '÷');
			View view = find(screen.getWindow().getDecorView(), label);
			if (view == null) {
				System.out.println("No key \"" + label + "\" on " + screen.getClass().getSimpleName());
				continue;
			}
			// A label may be a TextView inside a clickable row, so parents are climbed until one
			// handles clicks.
			while (!view.isClickable()) {
				view = (View) view.getParent();
			}
			view.performClick();
			screen = follow(screen);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " — " + screen.getTitle());
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// Both sizes are clamped to at least 1 because createBitmap rejects a zero width or
		// height, which a root that was never laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening fails if the target directory
		// does not exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
	}

	/** Shows each screen that the current one starts, as the system would. */
	static Activity follow(Activity screen) throws InterruptedException {
		settle();
		// Each started intent with an explicit component is built into a set-up activity and
		// becomes the current screen. The loop ends at no intent or an intent without a component,
		// and returns the last screen built.
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null && next.getComponent() != null) {
			try {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			settle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		return screen;
	}

	/** Lets background loads finish and delayed posts run. */
	static void settle() throws InterruptedException {
		// Ten rounds of 100 ms real sleep plus 100 ms of looper time, about one second of each,
		// give background threads wall time and bring delayed posts due.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	static View find(View view, String text) {
		// A hidden view hides its whole subtree, so only visible text can be pressed; the first
		// depth-first match wins.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints each non-empty visible text indented, in tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
