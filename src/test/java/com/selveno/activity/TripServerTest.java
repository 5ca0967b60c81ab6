/*
 * Base for trip tests. trip() builds the shared scenario by posting a driver registration, a car,
 * the car's verification, a published trip and a passenger's one-seat order, and leaves the
 * resulting ids in protected fields for subclasses. The static helpers then read or change that
 * state by endpoint name: order status, status moves and mileage. Other helpers drive Robolectric
 * screens: storing a login, running the main looper past a poll, reading text views and reading
 * the next started activity.
 */
package com.selveno.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selveno.ServerTest;

import java.time.Duration;

import org.json.JSONObject;

/** Sets up a driver's trip and a passenger's order on it through the stand-in server. */
public abstract class TripServerTest extends ServerTest {
	protected static final String PW = "123456";
	/**
	 * Filled in by trip(): message is the published trip's id and order is the passenger's order
	 * on it, so these hold meaningful values only after trip() has run.
	 */
	protected int driver, passenger, message, order, car;

	/** Registers a driver with a verified 1.5 car and a passenger; the driver's trip starts minutes from now, the passenger holds one seat. */
	protected void trip(String driverPhone, String passengerPhone, int minutes) throws Exception {
		driver = register(driverPhone, PW);
		// The plate is "浙A" plus the phone from its fourth digit on, so 13972000001 gives
		// 浙A72000001. Phones that differ after the third digit therefore get distinct plates.
		post("add_carinfo", "userid", "" + driver, "carnum", "浙A" + driverPhone.substring(3), "enginecode", "E1", "carlog", "logo/1.png",
				"output", "1.5", "brandid", "1", "seriesid", "1");
		// The car must be verified before release_car accepts it; here that is done directly on
		// the server object rather than over HTTP.
		server.verifyCars(driver);
		// Takes the first listed car, which is the one just added, since this driver has no
		// others.
		car = new JSONObject(post("query_carinfo", "userid", "" + driver)).getJSONArray("list").getJSONObject(0).getInt("id");
		message = data(post("release_car", "userid", "" + driver, "carid", "" + car, "startaddr", "西湖", "startlatitude", "30.25",
				"startlongitude", "120.15", "endaddr", "萧山机场", "endlatitude", "30.23", "endlongitude", "120.43", "areaid", "0571", "startdate",
				"" + (System.currentTimeMillis() + minutes * 60000L), "seatnum", "2", "output", "1.5", "kilometer", "12.0", "ralacost", "40",
				"money", "35.0")).getInt("id");
		passenger = register(passengerPhone, PW);
		// The order's id is read from the data object's orderid field, whereas the trip's id came
		// from its id field.
		order = data(post("passengerorder", "userid", "" + passenger, "messageid", "" + message, "output", "1.5", "seatnum", "1")).getInt("orderid");
	}

	protected void login(int id, String phone, boolean isdriver) {
		prefs().edit().putInt("id", id).putString("phone", phone).putString("password", PW).putBoolean("isdriver", isdriver).commit();
	}

	protected static JSONObject data(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("data");
	}

	protected static int status(int orderid) throws Exception {
		return data(post("pollingorderstatus", "orderid", "" + orderid)).getInt("status");
	}

	protected static void move(int userid, int orderid, int status) throws Exception {
		post("modify_orderstatus", "userid", "" + userid, "orderid", "" + orderid, "status", "" + status);
	}

	protected static int mileage(int userid) throws Exception {
		return data(post("getaccount", "userid", "" + userid)).getInt("shareddraft");
	}

	/** Lets the screens' 3-second polls run once. */
	protected static void poll() {
		// 3100 ms is just over the 3-second period, so each call advances the main looper far
		// enough for one poll tick to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
