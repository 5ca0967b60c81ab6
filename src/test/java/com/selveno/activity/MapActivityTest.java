/*
 * Tests the passenger and driver map screens for an order, and the driver history pager, against a
 * server set up by TripServerTest's trip helper, which supplies the passenger, driver, message and
 * order ids. passengerMap and driverMap log in as one side and open the screen for the message.
 * The tests then press the order buttons, confirm dialogs, and check the order status the server
 * reports. Moves on the server side and poll change the order between screens, and waits cover
 * replies that arrive after a click.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.selveno.shundao.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MapActivityTest extends TripServerTest {

	private PersonJiChengMapActivity passengerMap() {
		login(passenger, "p", false);
		return Robolectric.buildActivity(PersonJiChengMapActivity.class,
				new Intent(context, PersonJiChengMapActivity.class).putExtra("messageid", message)).setup().get();
	}

	/**
	 * The driver screen gets both the tapped order and the message. It builds one page per order
	 * in views, and the tests count those pages to know that loading is done.
	 */
	private DriverJiChengMapActivity driverMap(int orderid) {
		login(driver, "d", true);
		return Robolectric.buildActivity(DriverJiChengMapActivity.class,
				new Intent(context, DriverJiChengMapActivity.class).putExtra("orderid", orderid).putExtra("messageid", message)).setup().get();
	}

	/**
	 * Looks the button up inside the given order page rather than the whole activity, since each
	 * page has its own buttons with the same ids.
	 */
	private static Button pageButton(DriverJiChengMapActivity a, int page, int id) {
		return (Button) a.views.get(page).findViewById(id);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void passengerBoardsAndDriverSetsDown() throws Exception {
		trip("13962000001", "13962000002", 10);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.26);
		here.setLongitude(120.16);
		// The simulated location is set before the screen opens, so the map's own location reads
		// 30.26.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final PersonJiChengMapActivity p = passengerMap();
		final Button left = (Button) p.findViewById(R.id.order_left_btn), right = (Button) p.findViewById(R.id.order_right_btn);
		waitUntil(() -> left.getText().toString().equals("上车"));
		assertEquals("司机爽约", right.getText().toString());
		assertEquals("萧山机场", text(p, R.id.txt_endaddr));
		assertEquals(30.26, ((MapView) p.findViewById(R.id.map)).getMap().getMyLocation().getLatitude(), 1e-6);

		left.performClick();
		assertEquals("您确认已经上车？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil(() -> left.getText().toString().equals("乘坐中"));

		final DriverJiChengMapActivity d = driverMap(order);
		waitUntil(() -> d.views.size() == 1);
		final Button down = pageButton(d, 0, R.id.order_left_btn);
		assertEquals("下车", down.getText().toString());
		assertEquals("投诉举报", pageButton(d, 0, R.id.order_right_btn).getText().toString());
		down.performClick();
		assertEquals("您确认乘客已下车？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil(() -> down.getText().toString().equals("结算详情"));
		// Setting the passenger down is expected to leave the order at status 14.
		assertEquals(14, status(order));
		down.performClick();
		Intent settle = next(d);
		assertEquals(DriverSettlementActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals(order, settle.getLongExtra("orderid", -1));

		// After poll, the passenger screen is expected to pick up the driver's change; only then
		// does its left button turn to settlement.
		poll();
		waitUntil(() -> left.getText().toString().equals("结算详情"));
		left.performClick();
		assertEquals(order, next(p).getLongExtra("orderid", -1));
		right.performClick();
		Intent report = next(p);
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen receives the driver's id as the person being complained about.
		assertEquals(driver, report.getIntExtra("complainedid", -1));
	}

	@Test
	public void driverMapPreselectsTheTappedOrderAndRefusesItsCancel() throws Exception {
		trip("13962000003", "13962000004", 120);
		int first = order, other = register("13962000005", PW);
		// A second passenger books a seat on the same message, so the driver screen has two pages.
		int second = data(post("passengerorder", "userid", "" + other, "messageid", "" + message, "output", "1.5", "seatnum", "1")).getInt("orderid");
		final DriverJiChengMapActivity d = driverMap(first);
		waitUntil(() -> d.views.size() == 2);
		ViewPager pager = (ViewPager) d.findViewById(R.id.orders_pager);
		assertEquals(2, pager.getChildCount());
		int page = pager.getCurrentItem();
		// The pager opens on the page that holds the tapped order, here index 1, and the camera is
		// expected near 30.24, 120.29.
		assertEquals(1, page);
		AMap map = ((MapView) d.findViewById(R.id.map)).getMap();
		assertEquals(30.24, map.getCameraPosition().target.latitude, 0.01);
		assertEquals(120.29, map.getCameraPosition().target.longitude, 0.01);
		assertEquals(first, d.orderVo_list.get(page).getId());
		assertEquals("乘客爽约", pageButton(d, page, R.id.order_right_btn).getText().toString());

		move(passenger, first, 2);
		poll();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("乘客申请取消，是否同意？", dialogText());
		// Refusing the cancel request closes the asking order at status 7 and leaves the other
		// order at 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		waitUntil(() -> pageButton(d, page, R.id.order_right_btn).getText().toString().equals("订单已关闭"));
		assertEquals(7, status(first));
		assertEquals(0, status(second));
	}

	@Test
	public void cancelRequestDialogOpenedWhileLoadingActsOnItsOwnOrder() throws Exception {
		trip("13962000008", "13962000009", 120);
		move(passenger, order, 1); // the tapped order: its passenger is in the car
		int other = register("13962000010", PW);
		int asking = data(post("passengerorder", "userid", "" + other, "messageid", "" + message, "output", "1.5", "seatnum", "1")).getInt("orderid");
		move(other, asking, 2);
		final DriverJiChengMapActivity d = driverMap(order);
		waitUntil(() -> d.views.size() == 2);
		assertEquals(order, d.orderVo_list.get(((ViewPager) d.findViewById(R.id.orders_pager)).getCurrentItem()).getId());
		// The other order's cancel request raises its dialog while the page for the tapped order
		// is shown. Accepting it must move the asking order to 5 and leave the tapped order at 1.
		assertEquals("乘客申请取消，是否同意？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// Waits for either status to change, so an update to the wrong order is caught as well.
		waitUntil(() -> status(asking) != 2 || status(order) != 1);
		assertEquals(5, status(asking));
		assertEquals(1, status(order));
	}

	@Test
	public void buttonsTappedBeforeTheOrdersLoadDoNothing() throws Exception {
		trip("13962000011", "13962000012", 120);
		server.settings.setProperty("delay.news_orders", "10000"); // the map screens take seconds to set up
		PersonJiChengMapActivity p = passengerMap();
		p.findViewById(R.id.btn_top_right).performClick();
		p.findViewById(R.id.btn_call_phone).performClick();
		// Neither the top-right button nor the call button starts anything while the orders are
		// still loading.
		assertNull(next(p));
		// Set again so the driver screen's own load is delayed too.
		server.settings.setProperty("delay.news_orders", "10000");
		DriverJiChengMapActivity d = driverMap(order);
		d.findViewById(R.id.btn_top_right).performClick();
		assertFalse(d.grantDialog.isShowing());
	}

	@Test
	public void ordersBeyondTheThreeDotsCanBeShownOnBothDriverScreens() throws Exception {
		trip("13962000013", "13962000014", 120);
		int[] orders = { order, 0, 0, 0 }, passengers = { passenger, 0, 0, 0 };
		for (int i = 1; i < 4; i++) { // each earlier order is cancelled, which frees its seat for the next passenger
			passengers[i] = register("1396200002" + i, PW);
			orders[i] = data(post("passengerorder", "userid", "" + passengers[i], "messageid", "" + message, "output", "1.5", "seatnum", "1")).getInt("orderid");
			// Moving to 2 and then to 5 repeats the cancel request and its acceptance from the
			// previous test, so the next booking finds a free seat.
			move(passengers[i - 1], orders[i - 1], 2);
			move(driver, orders[i - 1], 5);
		}
		final DriverJiChengMapActivity d = driverMap(orders[0]);
		waitUntil(() -> d.views.size() == 4);
		// Four orders give four pages, and the tapped first order is on the last one.
		assertEquals(3, ((ViewPager) d.findViewById(R.id.orders_pager)).getCurrentItem());

		final DriverHistoryInfo h = Robolectric.buildActivity(DriverHistoryInfo.class,
				new Intent(context, DriverHistoryInfo.class).putExtra("id", (long) message)).setup().get();
		waitUntil(() -> h.views.size() == 4);
		ViewPager pager = (ViewPager) h.findViewById(R.id.orders_pager);
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void noShowAndAppealTakeAScreenshotToTheMissScreen() throws Exception {
		trip("13962000006", "13962000007", 10);
		File shot = new File(Environment.getExternalStorageDirectory() + "/shundao/screenshot.png");
		// Deleted first, so the file existing afterwards shows that the no-show button wrote it.
		shot.delete();
		final DriverJiChengMapActivity d = driverMap(order);
		waitUntil(() -> d.views.size() == 1);
		pageButton(d, 0, R.id.order_right_btn).performClick();
		Intent miss = next(d);
		assertEquals(MissActivity.class.getName(), miss.getComponent().getClassName());
		assertEquals(order, miss.getIntExtra("orderid", -1));
		assertTrue(shot.exists());

		// Files the driver's no-show directly. The passenger screen is then expected to show the
		// appeal button and a notice dialog; the dialog's right button opens the miss screen, and
		// the left order button is hidden.
		post("miss", "userid", "" + driver, "orderid", "" + order, "content", "没来", "imgurl", "");
		final PersonJiChengMapActivity p = passengerMap();
		waitUntil(() -> ((Button) p.findViewById(R.id.order_right_btn)).getText().toString().equals("申诉"));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(dialogText().startsWith("车主申诉您未按时到达预定地点"));
		notice.findViewById(R.id.btn_right).performClick();
		miss = next(p);
		assertEquals(MissActivity.class.getName(), miss.getComponent().getClassName());
		assertEquals(order, miss.getIntExtra("orderid", -1));
		assertEquals(View.GONE, p.findViewById(R.id.order_left_btn).getVisibility());
	}
}
