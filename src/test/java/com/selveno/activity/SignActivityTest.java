/*
 * Robolectric tests of SignActivity against a backend reached through ServerTest's helpers. A
 * registered user taps sign and gets a result dialog plus a gift whose sender is "系统". A second
 * tap the same day only shows the refusal text. A user whose stored id is -1 is sent to
 * LoginActivity while the screen finishes.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignActivityTest extends ServerTest {

	@Test
	public void signsInOnceADayForARedPacket() throws Exception {
		int id = register("13972000001", "123456");
		// Written before buildActivity because, as the second test shows, the id stored at setup
		// decides whether the screen stays open.
		prefs().edit().putInt("id", id).commit();
		final SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
		a.findViewById(R.id.btn_sign).performClick();
		final TextView txt = (TextView) a.findViewById(R.id.txt_sign);
		// The sign result arrives asynchronously, so the test polls until the label starts with
		// "获得" before it looks for the dialog.
		waitUntil(() -> txt.getText().toString().startsWith("获得"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("签到成功", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals(txt.getText().toString(), ((TextView) d.findViewById(R.id.content)).getText().toString());
		d.findViewById(R.id.btn_right).performClick();
		assertTrue(!d.isShowing());
		// The reward shows up in the user's gift list as an entry whose fromname is "系统".
		assertTrue(post("querygift", "userid", "" + id).contains("\"fromname\":\"系统\""));

		a.findViewById(R.id.btn_sign).performClick();
		// A second sign on the same day is refused, so the test waits for the toast and then
		// checks that the label shows the same refusal.
		waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今天已经签到过了", txt.getText().toString());
	}

	@Test
	public void loggedOutUserGoesToLogin() {
		prefs().edit().putInt("id", -1).commit();
		SignActivity a = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
