package com.selveno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host does: Robolectric creates the manifest's launcher activity, here against an in-process
 * stand-in server, and every screen the start reaches is printed. Not a test (surefire skips the name); run with
 * mvn -q test -Dtest=AppRun [-Dlogin=PHONE:PASSWORD] (a stored login of a user registered first; it also skips the guide).
 */
public class AppRun extends ServerTest {

	@Test
	public void start() throws Exception {
		String[] login = System.getProperty("login", "").split(":");
		if (login.length == 2) {
			int id = register(login[0], login[1]);
			prefs().edit().putBoolean("firstin", false).putInt("id", id).putString("phone", login[0]).putString("password", login[1]).commit();
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (int i = 0; intent != null && i < 5; i++) {
			final Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			try {
				waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
			} catch (AssertionError e) {
				break;
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println("  [image " + (id > 0 ? view.getResources().getResourceEntryName(id) : "") + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
