/*
 * Checks the red-packet list in MyRedActivity against the test server. It registers a sender and a
 * receiver and stores the receiver's id in preferences so the screen loads that user's packets. It
 * then sends eleven packets worth 1 to 11. The first page holds ten, and the newest one opens on
 * its own in a dialog. Pulling up loads the eleventh and disables further paging. Tapping that
 * packet opens it, and pulling down reloads the first page. The last two buttons must start
 * SignActivity and AwardActivity.
 */
package com.selveno.activity;

import static com.selveno.activity.CreditActivityTest.pullDown;
import static com.selveno.activity.CreditActivityTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.selveno.ServerTest;
import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyRedActivityTest extends ServerTest {

	@Test
	public void opensPacketsAndPagesThroughThem() throws Exception {
		int from = register("13971000002", "123456");
		int id = register("13971000001", "123456");
		// The screen reads this id to decide whose packets to list, so it must be written before
		// the activity is built.
		prefs().edit().putInt("id", id).commit();
		// Costs run from 1 to 11, so the last one sent is worth 11 and is the one the opening
		// dialog names.
		for (int i = 0; i < 11; i++) {
			post("sendgift", "sid", "" + from, "phone", "13971000001", "cost", "" + (i + 1), "type", "0");
		}
		final MyRedActivity a = Robolectric.buildActivity(MyRedActivity.class).setup().get();
		// the newest packet opens by itself after the load
		waitUntil(() -> a.adapter.list.size() == 10 && a.adapter.list.get(0).getStatus() == 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("领取到来自13971000002的11里程红包", ((TextView) d.findViewById(R.id.content)).getText().toString());
		// The right button closes the opened-packet dialog; the next line checks that it is gone.
		d.findViewById(R.id.btn_right).performClick();
		assertTrue(!d.isShowing());

		// pullUp comes from CreditActivityTest; it triggers loading the next page.
		pullUp(a.pullToRefreshListView);
		waitUntil(() -> a.adapter.list.size() == 11);
		// Once all eleven are loaded, only pulling from the start remains, so there is no further
		// page.
		assertEquals(Mode.PULL_FROM_START, a.pullToRefreshListView.getMode());
		// tapping the last (1-mileage) packet opens it; list positions run one ahead
		a.pullToRefreshListView.getRefreshableView().performItemClick(null, 11, 0);
		waitUntil(() -> a.adapter.list.get(10).getStatus() == 1);
		// The account is read straight from the server to confirm the opening was recorded, not
		// just shown in the list.
		assertTrue(post("getaccount", "userid", "" + id).contains("\"shareddraft\":112"));
		// Pulling down reloads from the first page, so the list drops back to ten entries.
		pullDown(a.pullToRefreshListView);
		waitUntil(() -> a.adapter.list.size() == 10);

		a.findViewById(R.id.btn_dayred).performClick();
		assertEquals(SignActivity.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_sendred).performClick();
		assertEquals(AwardActivity.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
