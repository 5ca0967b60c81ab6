/*
 * Checks the settlement screens for both sides of a trip, using TripServerTest for the trip, moves
 * and mileage. A completed ride shows distance, mileage, fare and masked names, and the driver's
 * complaint button leads to ReportActivity for the passenger. For no-shows, a report is posted and
 * then server.judge is applied; the status and the passenger's mileage must show who was held at
 * fault.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettlementActivityTest extends TripServerTest {

	/**
	 * Logs in with the driver flag set only for the driver's id, then waits for a non-empty status
	 * as the sign that the order has loaded.
	 */
	private <T extends Activity> T open(Class<T> c, int userid) throws Exception {
		login(userid, "u", userid == driver);
		final T a = Robolectric.buildActivity(c, new Intent(context, c).putExtra("orderid", (long) order)).setup().get();
		waitUntil(() -> text(a, R.id.txt_status).length() > 0);
		return a;
	}

	@Test
	public void settledRideShowsTheSettlementAndLeadsToAComplaint() throws Exception {
		trip("13964000001", "13964000002", 10);
		move(passenger, order, 1);
		move(driver, order, 14);
		PersonSettlementActivity p = open(PersonSettlementActivity.class, passenger);
		assertEquals("已结算", text(p, R.id.txt_status));
		assertEquals("行程：12.0公里", text(p, R.id.txt_kilometer));
		assertEquals("里程：40", text(p, R.id.txt_ralacost));
		assertEquals("打车约：35.0元", text(p, R.id.txt_money));
		// Only the first three and last four digits of the other party's phone appear in the name
		// line, while the phone line shows the number in full.
		assertEquals("车主：139****0001", text(p, R.id.txt_username));
		assertEquals("电话：13964000001", text(p, R.id.txt_phone));

		DriverSettlementActivity d = open(DriverSettlementActivity.class, driver);
		assertEquals("乘客：139****0002", text(d, R.id.txt_username));
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_complain).getVisibility());
		d.findViewById(R.id.btn_complain).performClick();
		Intent complain = next(d);
		// The complaint names the passenger's user id as an int extra, and that intent is replayed
		// into ReportActivity.
		assertEquals(passenger, complain.getIntExtra("complainedid", -1));

		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, complain).setup().get();
		r.findViewById(R.id.btn_top_right).performClick();
		// An empty complaint is refused locally, so the toast is asserted immediately; the
		// non-empty one is awaited from the server.
		assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.txt_report)).setText("乘客态度恶劣");
		r.findViewById(R.id.btn_top_right).performClick();
		waitUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void judgedNoShowShowsWhoWasAtFault() throws Exception {
		trip("13964000003", "13964000004", 10);
		post("miss", "userid", "" + driver, "orderid", "" + order, "content", "没来", "imgurl", "");
		// A ruling of 13 after the driver's report gives the passenger-at-fault status and leaves
		// the passenger at 80.
		server.judge(order, 13);
		assertEquals("乘客爽约", text(open(DriverSettlementActivity.class, driver), R.id.txt_status));
		assertEquals(80, mileage(passenger));

		trip("13964000005", "13964000006", 10);
		post("miss", "userid", "" + passenger, "orderid", "" + order, "content", "没来", "imgurl", "");
		// A ruling of 12 after the passenger's report gives the driver-at-fault status and leaves
		// the passenger at 120.
		server.judge(order, 12);
		assertEquals("司机爽约", text(open(PersonSettlementActivity.class, passenger), R.id.txt_status));
		assertEquals(120, mileage(passenger));
	}
}
