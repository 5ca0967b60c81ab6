/*
 * Exercises MainActivity's two publishing forms, its trip list and the re-release path from the
 * history screens against the test server. The static helpers set up state directly: login
 * registers a user, can add and verify a car, and writes id, phone and password to the user
 * preferences, while publish posts a trip as the forms do and returns its id. The tests drive the
 * forms with pick, which clicks a field and feeds a position back as the picker's result, and with
 * toastAfterClick, which reads the toast a button raises. Several checks read MainActivity's
 * static views and its static mycars list, so tests clear that list before they count it.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selveno.ServerTest;
import com.selveno.constants.ConstantValue;
import com.selveno.domain.PositionHolder;
import com.selveno.shundao.R;
import com.selveno.view.PickerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

	/** Logs a user in; a driver also gets a verified car of the given displacement. */
	static int login(String phone, String output) throws Exception {
		int id = register(phone, "123456");
		if (output != null) {
			// The plate is built from the phone digits after index 6, so 13950000003 gives
			// 浙A00003. seriesid is 201 for output 1.5 and 202 for any other output.
			post("add_carinfo", "userid", "" + id, "carnum", "浙A" + phone.substring(6), "enginecode", "E1", "carlog", "logo/a.png", "output", output,
					"brandid", "2", "seriesid", output.equals("1.5") ? "201" : "202");
			server.verifyCars(id);
		}
		// Writes the user straight into the preferences file, so MainActivity starts logged in
		// without going through the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).edit().putInt("id", id).putString("phone", phone)
				.putString("password", "123456").commit();
		return id;
	}

	/** Publishes a trip with the driver's car, or (carless) a ride request, as the forms do. */
	static long publish(int userid, String from, String to, String area, int seats, String output) throws Exception {
		// query_carinfo is posted in every case, but its reply is used only when output is null.
		// In that case the id is read after the "list" key, which gives the first car's id rather
		// than any earlier id, and that car is sent with release_car. A non-null output sends
		// release_person with an empty carid instead.
		String car = post("query_carinfo", "userid", "" + userid), carid = output == null ? "" + id(car.substring(car.indexOf("list"))) : "";
		return id(post(output == null ? "release_car" : "release_person", "userid", "" + userid, "carid", carid, "output", output == null ? "" : output,
				"startaddr", from, "startlatitude", "30.25", "startlongitude", "120.10", "endaddr", to, "endlatitude", "30.35", "endlongitude", "120.30",
				"areaid", area, "startdate", "" + System.currentTimeMillis(), "seatnum", "" + seats, "kilometer", "12.5", "ralacost", "42", "money", "29"));
	}

	/**
	 * Returns the first "id" number in the reply; a reply with no id makes group throw
	 * IllegalStateException.
	 */
	static long id(String reply) {
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(reply);
		m.find();
		return Long.parseLong(m.group(1));
	}

	static Intent place(String name, double lat, double lon) {
		PositionHolder h = new PositionHolder();
		h.addrName = name;
		h.latitude = lat;
		h.longitude = lon;
		return new Intent().putExtra("position", h);
	}

	/**
	 * Clicks the field, then hands the activity that click started back to the screen as a
	 * RESULT_OK result carrying the given data, as if the picker had returned.
	 */
	static void pick(Activity a, int viewId, Intent result) {
		a.findViewById(viewId).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	static String toastAfterClick(Activity a, int viewId) {
		// Resets the shadow first, so a toast raised earlier is not returned when the click raises
		// none.
		ShadowToast.reset();
		a.findViewById(viewId).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passengerPublishesRequestAndFormChecksEachField() throws Exception {
		login("13950000001", null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("发布行程", MainActivity.btn_join_car.getText().toString());
		assertEquals("139****0001", text(a, R.id.my_name_info));
		// The publish button is refused until each missing field is filled, in this order: city,
		// then start and end, then usable coordinates, then seats.
		assertEquals("请选择城市", toastAfterClick(a, R.id.btn_join_car));
		a.findViewById(R.id.release_car_area).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PositionActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(ConstantValue.SELECT_CITY, pick.getIntExtra("type", -1));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("areaid", "0571").putExtra("areaname", "杭州"));
		assertEquals("杭州", MainActivity.release_car_area.getText().toString());
		assertEquals("请选择出发地和目的地", toastAfterClick(a, R.id.btn_join_car));
		// Using DEFAULTLATI for both coordinates makes the start count as having no position,
		// which the form refuses. Picking the start again with real coordinates replaces it.
		pick(a, R.id.btn_car_start, place("西湖", ConstantValue.DEFAULTLATI, ConstantValue.DEFAULTLATI));
		pick(a, R.id.btn_car_end, place("灵隐寺", 30.2415, 120.1013));
		assertEquals("无法获取起止点经纬度", toastAfterClick(a, R.id.btn_join_car));
		pick(a, R.id.btn_car_start, place("西湖", 30.2590, 120.1300));
		assertEquals("西湖", text(a, R.id.btn_car_start));
		assertEquals("请选择座位数", toastAfterClick(a, R.id.btn_join_car));
		((PickerView) a.findViewById(R.id.car_seat_picker)).setSelected(2);
		((PickerView) a.findViewById(R.id.car_type_picker)).setSelected(1);
		// The estimate is worked out from the two picked points, which are about 3 km apart, so
		// only the whole-kilometre digit is fixed.
		assertTrue(text(a, R.id.txt_car_cost).matches("预计3\\.\\d公里.*"));
		toastAfterClick(a, R.id.btn_join_car);
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		String list = post("personlist", "areaid", "0571");
		// The seat pick of 2 and the type pick of 1 are expected to reach the server as seatnum 2
		// and output "1.0,1.5".
		assertTrue(list, list.contains("\"startaddr\":\"西湖\"") && list.contains("\"output\":\"1.0,1.5\"") && list.contains("\"seatnum\":2"));
	}

	@Test
	public void driverPublishesTripOnceCarIsVerified() throws Exception {
		// mycars is static and outlives a single test, so it is cleared before this user's cars
		// are counted.
		MainActivity.mycars.clear();
		int id = login("13950000002", null);
		post("add_carinfo", "userid", "" + id, "carnum", "浙A50002", "enginecode", "E1", "carlog", "logo/a.png", "output", "1.5", "brandid", "2",
				"seriesid", "201");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.tab_person).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.page_person).getVisibility());
		assertEquals("发布车程", MainActivity.btn_join_person.getText().toString());
		MainActivity.release_person_area.setTag("020");
		pick(a, R.id.btn_person_start, place("天河", 23.1353, 113.3210));
		pick(a, R.id.btn_person_end, place("白云机场", 23.3924, 113.2988));
		((PickerView) a.findViewById(R.id.person_seat_picker)).setSelected(3);
		// The car has been added but not verified, so publishing is refused.
		assertEquals("您还没有认证通过的车辆", toastAfterClick(a, R.id.btn_join_person));
		// Delays the next query_carinfo reply by 1000 ms. The resume sends that query, and waiting
		// for the setting to disappear keeps the verification from happening before the query is
		// taken.
		server.settings.setProperty("delay.query_carinfo", "1000");
		c.pause().resume();
		waitUntil(() -> !server.settings.containsKey("delay.query_carinfo"));
		server.verifyCars(id);
		// A second resume queries again after verification, and its reply yields one car.
		c.pause().resume();
		waitUntil(() -> MainActivity.mycars.size() == 1);
		long late = System.currentTimeMillis() + 1500; // the reply sent before the review comes late and is dropped
		waitUntil(() -> System.currentTimeMillis() > late);
		assertEquals(1, MainActivity.mycars.size());
		toastAfterClick(a, R.id.btn_join_person);
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		String list = post("carlist", "areaid", "020");
		assertTrue(list, list.contains("\"startaddr\":\"天河\"") && list.contains("\"carnum\":\"浙A50002\"") && list.contains("\"seatnum\":3"));
	}

	@Test
	public void loggedOutPublishOpensLogin() throws Exception {
		prefs().edit().putInt("id", -1).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("登录", MainActivity.btn_join_car.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btn_current_orders).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_my_login).getVisibility());
		a.findViewById(R.id.btn_join_person).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listedTripOpensItsDetail() throws Exception {
		int driver = login("13950000003", "2.0");
		long trip = publish(driver, "外滩", "虹桥", "021", 2, null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_car)).getRefreshableView();
		// Waits for at least one data row beyond the header and footer views, then clicks the
		// first data row, which sits right after the headers.
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getAdapter().getItemId(first));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchCarInfoActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen receives the listed trip's id as a long extra.
		assertEquals(trip, open.getLongExtra("id", -1));
	}

	/** Ends the message, then presses 重新发布 on its history screen, which brings MainActivity back. */
	static void reRelease(ActivityController<MainActivity> c, Class<? extends Activity> history, int userid, long id) throws Exception {
		// Ends the message on the server first, so the history screen offers the re-release label.
		// MainActivity is paused while that screen is on top and resumed afterwards, and at that
		// point it is expected to have filled in its form.
		post("modify_news_status", "userid", "" + userid, "messageid", "" + id);
		c.pause();
		Activity h = Robolectric.buildActivity(history, new Intent().putExtra("id", id)).setup().get();
		TextView btn = (TextView) h.findViewById(R.id.btn_cancel_release);
		waitUntil(() -> "重新发布".equals(btn.getText().toString()));
		btn.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		c.resume();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void reReleaseFillsTheMatchingForm() throws Exception {
		MainActivity.mycars.clear();
		int id = login("13950000004", "1.5");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(R.id.tab_my).performClick();
		reRelease(c, PersonHistoryInfo.class, id, publish(id, "国贸", "首都机场", "010", 2, "1.0,1.5"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.page_car).getVisibility());
		// Area 010 is expected to show as 北京, and area 0755 further down as 深圳.
		assertEquals("北京", text(a, R.id.release_car_area));
		assertEquals("国贸", text(a, R.id.btn_car_start));
		assertEquals("首都机场", text(a, R.id.btn_car_end));
		assertEquals("2", ((PickerView) a.findViewById(R.id.car_seat_picker)).getValue());
		// Output "1.0,1.5" maps back to type position 1, the same pick that produced it in the
		// passenger test.
		assertEquals(1, ((PickerView) a.findViewById(R.id.car_type_picker)).getPosition());
		// The cost text comes from the kilometer value 12.5 and the ralacost value 42 that publish
		// sends, not from a new estimate.
		assertTrue(text(a, R.id.txt_car_cost).startsWith("预计12.5公里，共42里程"));
		toastAfterClick(a, R.id.btn_join_car);
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("personlist", "areaid", "010").contains("\"startaddr\":\"国贸\""));
		reRelease(c, DriverHistoryInfo.class, id, publish(id, "南山", "福田", "0755", 3, null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.page_person).getVisibility());
		assertEquals("深圳", text(a, R.id.release_person_area));
		assertEquals("南山", text(a, R.id.btn_person_start));
		assertEquals("3", ((PickerView) a.findViewById(R.id.person_seat_picker)).getValue());
		assertTrue(text(a, R.id.txt_person_cost).startsWith("预计12.5公里，共42里程"));
		// Publishing as a driver needs the verified car to be loaded into mycars first.
		waitUntil(() -> MainActivity.mycars.size() == 1);
		toastAfterClick(a, R.id.btn_join_person);
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("carlist", "areaid", "0755").contains("\"startaddr\":\"南山\""));
	}
}
