/*
 * Drives the screens reached from MustReadActivity against the test server that ServerTest
 * provides. Each agreement button must start WebViewActivity, and the same intent is replayed into
 * a real WebViewActivity to check its title and the URL its web view loads. The version check is
 * run three ways by changing the server's version settings: first a toast at equal versions, then
 * a non-cancelable UpdateDialog for a newer version and for a raised minimum. The metering-rules
 * screen is checked separately: its top-left button must return to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.selveno.activity;

import static com.selveno.activity.CarInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.selveno.ServerTest;
import com.selveno.shundao.R;
import com.selveno.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MustReadActivityTest extends ServerTest {
	/**
	 * Shared by opensPage and check; check replaces it with a fresh screen on each call, so
	 * opensPage acts on whatever screen was built last.
	 */
	MustReadActivity a;

	/**
	 * Takes the intent that the click queued and builds WebViewActivity from that same intent, so
	 * the page title and loaded URL come from exactly the extras the button sent.
	 */
	void opensPage(int button, String title, String url) {
		a.findViewById(button).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(url, i.getStringExtra("url"));
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals(title, text(w.getWindow().getDecorView(), R.id.title));
		assertEquals(url, shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Checks the version on a newly opened screen (closing the dialog cancels the screen's requests in the background). */
	void check() throws Exception {
		// Clears dialogs from earlier calls; otherwise the wait below could be satisfied at once
		// by the UpdateDialog left by the previous check.
		ShadowDialog.reset();
		a = Robolectric.buildActivity(MustReadActivity.class).setup().get();
		a.findViewById(R.id.btn_check_version).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("新功能", text(d.getWindow().getDecorView(), R.id.content));
		// This assertion is made both for a newer version and for a raised minimum version, so the
		// dialog is non-cancelable in both cases.
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.btn_left).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void showsAgreementsAboutUsAndChecksTheVersion() throws Exception {
		a = Robolectric.buildActivity(MustReadActivity.class).setup().get();
		opensPage(R.id.btn_contract_one, "《合乘协议》", "file:///android_asset/contract_one.htm");
		opensPage(R.id.btn_contract_two, "《搭车规则》", "file:///android_asset/contract_two.htm");
		opensPage(R.id.btn_contract_three, "《文明公约》", "file:///android_asset/contract_three.htm");
		a.findViewById(R.id.btn_about_us).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("版本 1.0.0", text(about.getWindow().getDecorView(), R.id.txt_version));

		// With the server at its default settings, the advertised version matches the 1.0.0
		// asserted on the about screen, so only the up-to-date toast is expected.
		a.findViewById(R.id.btn_check_version).performClick();
		waitUntil(() -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The finally block restores the three server settings, so a failed assertion does not
		// leave a newer version visible to the tests that follow.
		try {
			server.settings.setProperty("description", "新功能");
			server.settings.setProperty("androidversion", "1.0.1");
			check();
			// Raising the minimum version as well runs the same dialog assertions a second time.
			server.settings.setProperty("androidlimitversion", "1.0.1");
			check();
		} finally {
			server.settings.setProperty("description", "");
			server.settings.setProperty("androidversion", "1.0.0");
			server.settings.setProperty("androidlimitversion", "1.0.0");
		}
	}

	@Test
	public void meteringRulesGoBackHome() {
		JiChenRuleActivity r = Robolectric.buildActivity(JiChenRuleActivity.class).setup().get();
		assertEquals("计程规则", text(r.getWindow().getDecorView(), R.id.title));
		r.findViewById(R.id.btn_top_left).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// The flag is tested with a mask, so other flags on the intent do not affect the result.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
