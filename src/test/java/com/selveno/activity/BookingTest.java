/*
 * Tests booking from both sides against the stub server. A trip or request is published through
 * MainActivityTest helpers, another user is logged in, and SearchCarInfoActivity or
 * SearchPersonInfoActivity is opened on its id; open waits for a chosen view to show loaded text,
 * and confirm presses the success dialog's right button and returns the order screen's intent.
 * Orders are then checked by posting straight to the server.
 */
package com.selveno.activity;

import static com.selveno.activity.MainActivityTest.login;
import static com.selveno.activity.MainActivityTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;
import com.selveno.view.RemindDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends ServerTest {

	static Activity open(Class<? extends Activity> screen, long id, int loadedView, String loadedText) throws Exception {
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		// Details load asynchronously, so the screen is only returned once the given view shows
		// loadedText.
		waitUntil(() -> loadedText.equals(((TextView) a.findViewById(loadedView)).getText().toString()));
		return a;
	}

	/** Confirms the order in the success dialog and returns the order screen it opens. */
	static Intent confirm(Activity a) throws Exception {
		// The type and visibility checks keep an older dialog from passing the wait.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// Confirming finishes the screen as well as starting the order screen.
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void passengerGrabsSeatsOfATrip() throws Exception {
		long trip = publish(login("13950000101", "2.0"), "武林门", "萧山机场", "0571", 2, null);
		login("13950000102", null);
		Activity a = open(SearchCarInfoActivity.class, trip, R.id.txt_startaddr, "武林门");
		CheckBox second = (CheckBox) a.findViewById(R.id.check_two);
		assertTrue(second.isChecked());
		second.setChecked(false);
		// With both seat boxes cleared the refusal toast is checked at once, with no wait, so it
		// appears without a server round trip.
		a.findViewById(R.id.btn_order).performClick();
		assertEquals("请至少选择一个座位", ShadowToast.getTextOfLatestToast());
		second.setChecked(true);
		a.findViewById(R.id.check_one).performClick();
		// Both boxes checked gives 共2人, and the order below records seatnum 2.
		assertTrue(((TextView) a.findViewById(R.id.txt_totalnum)).getText().toString().equals("共2人"));
		a.findViewById(R.id.txt_endaddr).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// The route screen gets the trip's end coordinates from the loaded details.
		assertEquals(30.35, route.getDoubleExtra("endLatitude", 0), 1e-9);
		a.findViewById(R.id.btn_order).performClick();
		Intent order = confirm(a);
		assertEquals(OrderCarActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("已抢单", ((TextView) a.findViewById(R.id.btn_order)).getText().toString());
		String detail = post("car_orderinfo", "userid", "" + prefs().getInt("id", -1), "orderid", "" + order.getLongExtra("orderid", -1));
		assertTrue(detail, detail.contains("\"code\":0") && detail.contains("\"seatnum\":2"));
	}

	@Test
	public void grabRefusedWhenLoggedOutOrCoordinatesUnknown() throws Exception {
		long trip = publish(login("13950000103", "1.5"), "黄龙", "滨江", "0571", 1, null);
		// An id of -1 stands for no login, so ordering ends in a toast and a start of
		// LoginActivity.
		prefs().edit().putInt("id", -1).commit();
		Activity a = open(SearchCarInfoActivity.class, trip, R.id.txt_startaddr, "黄龙");
		a.findViewById(R.id.btn_order).performClick();
		waitUntil(() -> "未登录或登录已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// An unknown id leaves txt_startaddr empty, so open returns at once and the toast wait is
		// what waits for the reply.
		a = open(SearchCarInfoActivity.class, 99999, R.id.txt_startaddr, "");
		waitUntil(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Without loaded coordinates the tap only toasts and starts nothing.
		a.findViewById(R.id.txt_startaddr).performClick();
		assertEquals("获取无法获取起止点经纬度", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void driverTakesARequestWithAFittingCar() throws Exception {
		CarInfoActivityTest.fillCatalogue(context);
		// The request accepts 1.0 and 1.5, so a driver logged in with "2.0" is refused, while one
		// with "1.5" gets 本田飞度 1.5L 舒适型, 1.5 matching 舒适型 in StringUtil.outputStr.
		long request = publish(login("13950000104", null), "西溪", "东站", "0571", 2, "1.0,1.5");
		login("13950000105", "2.0");
		Activity a = open(SearchPersonInfoActivity.class, request, R.id.btn_order, "您没有符合乘客要求的车辆,无法接单");
		login("13950000106", "1.5");
		a = open(SearchPersonInfoActivity.class, request, R.id.txt_carid, "本田飞度 1.5L 舒适型");
		a.findViewById(R.id.btn_order).performClick();
		Intent order = confirm(a);
		assertEquals(OrderPersonActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("已接单", ((TextView) a.findViewById(R.id.btn_order)).getText().toString());
		assertTrue(post("person_orderinfo", "userid", "" + prefs().getInt("id", -1), "orderid", "" + order.getLongExtra("orderid", -1)).contains("\"code\":0"));
	}

	@Test
	public void largestFittingCarIsPreselected() throws Exception {
		CarInfoActivityTest.fillCatalogue(context);
		long request = publish(login("13950000107", null), "西溪", "东站", "0571", 1, "1.5,2.0");
		int driver = login("13950000108", "2.0");
		// The driver now has a 2.0 and a 1.5 car, both accepted by the request, and the screen
		// picks the 2.0 one, shown as 商务型.
		post("add_carinfo", "userid", "" + driver, "carnum", "浙A00109", "enginecode", "E1", "carlog", "logo/a.png", "output", "1.5", "brandid", "2",
				"seriesid", "201");
		server.verifyCars(driver);
		Activity a = open(SearchPersonInfoActivity.class, request, R.id.txt_carid, "本田雅阁 2.0L 商务型");
		String cost = ((TextView) a.findViewById(R.id.txt_cost)).getText().toString();
		assertTrue(cost, cost.contains("预计收入52里程"));
	}
}
