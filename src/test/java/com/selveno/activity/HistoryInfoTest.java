/*
 * Tests the trip history detail screens against trips set up by TripServerTest, which supplies
 * trip, login, next, text, data and the driver, passenger, car, order and message ids. Each test
 * opens a detail screen and follows its only order row to the order screen. It then cancels and
 * republishes, which returns to MainActivity with the publishing form prefilled through
 * MainActivity's static fields.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryInfoTest extends TripServerTest {

	/** Cancels the publication, then re-publishes it, which leads back to MainActivity. */
	private static void cancelAndRepublish(final android.app.Activity a) throws Exception {
		final Button b = (Button) a.findViewById(R.id.btn_cancel_release);
		assertEquals("取消发布", b.getText().toString());
		b.performClick();
		// The cancellation is asynchronous; the button's text changes to 重新发布 once the server
		// confirms.
		waitUntil(() -> b.getText().toString().equals("重新发布"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// The same button now republishes.
		b.performClick();
		Intent main = next(a);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Only the CLEAR_TOP bit is checked, masked out of the intent's flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("西湖", MainActivity.startaddr);
	}

	@Test
	public void driverTripShowsItsOrderCancelsAndRepublishes() throws Exception {
		trip("13966000001", "13966000002", 120);
		login(driver, "d", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_my_history).performClick();
		final HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, next(main)).setup().get();
		final ListView lv = h.ingListView.getRefreshableView();
		waitUntil(() -> h.ingLAdapter.list.size() == 1);
		// Position 1 rather than 0, because the position counts the list's header view.
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		Intent i = next(h);
		assertEquals(DriverHistoryInfo.class.getName(), i.getComponent().getClassName());

		final DriverHistoryInfo d = Robolectric.buildActivity(DriverHistoryInfo.class, i).setup().get();
		waitUntil(() -> d.views.size() == 1);
		assertEquals("西湖", text(d, R.id.txt_startaddr));
		// The row shows the passenger's phone with its middle four digits masked.
		assertEquals("139****0002", text(d.views.get(0), R.id.txt_dirvername));
		d.views.get(0).performClick();
		i = next(d);
		assertEquals(OrderPersonActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getLongExtra("orderid", -1));

		cancelAndRepublish(d);
		// A driver's republish sets type 1, while the passenger test expects 0.
		assertEquals(1, MainActivity.re_Releasetype);
		assertEquals("杭州", MainActivity.release_person_area.getText().toString());
		// Reads the published message back from the server after the cancel and republish.
		assertEquals(1, data(post("searchcarinfo", "id", "" + message)).getInt("status"));
	}

	@Test
	public void passengerRequestShowsItsOrderCancelsAndRepublishes() throws Exception {
		trip("13966000003", "13966000004", 120);
		// The request is published directly on the server, starting 7200000 ms (two hours) from
		// now.
		int request = data(post("release_person", "userid", "" + passenger, "startaddr", "西湖", "startlatitude", "30.25", "startlongitude",
				"120.15", "endaddr", "火车东站", "endlatitude", "30.29", "endlongitude", "120.21", "areaid", "0571", "startdate",
				"" + (System.currentTimeMillis() + 7200000L), "seatnum", "1", "output", "1.0,1.5", "kilometer", "8.0", "ralacost", "28",
				"money", "25.0")).getInt("id");
		// The driver takes the request, which creates the order the detail screen lists.
		int taken = data(post("driverorder", "userid", "" + driver, "messageid", "" + request, "output", "1.5", "carid", "" + car)).getInt("orderid");
		login(passenger, "p", false);
		// Built only for its side effects; its static fields are read after republishing.
		Robolectric.buildActivity(MainActivity.class).setup();
		final PersonHistoryInfo p = Robolectric.buildActivity(PersonHistoryInfo.class,
				new Intent(context, PersonHistoryInfo.class).putExtra("id", (long) request)).setup().get();
		waitUntil(() -> p.views.size() == 1);
		assertEquals("火车东站", text(p, R.id.txt_endaddr));
		// The order's output of 1.5 is shown as 舒适.
		assertEquals("舒适", text(p.views.get(0), R.id.txt_output));
		p.views.get(0).performClick();
		Intent i = next(p);
		assertEquals(OrderCarActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(taken, i.getLongExtra("orderid", -1));

		cancelAndRepublish(p);
		assertEquals(0, MainActivity.re_Releasetype);
		assertEquals("杭州", MainActivity.release_car_area.getText().toString());
	}
}
