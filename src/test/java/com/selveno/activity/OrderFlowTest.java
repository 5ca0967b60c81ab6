/*
 * Runs a shared-ride order through both participants' screens, using TripServerTest to create
 * trips, log in as passenger or driver, move an order along and read back status and mileage. The
 * passenger screen is OrderCarActivity and the driver screen is OrderPersonActivity; both are
 * opened with the order id as a long extra and used only once the start address has loaded. In
 * these tests the first phone passed to trip is the driver's. The tests cover cancel requests from
 * either side, the call button, tips, the ready-to-ride button, late server replies after the
 * screens are destroyed, and settlement opening on both sides. poll() is what lets a screen that
 * is already open notice the other side's change.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends TripServerTest {

	/**
	 * The wait for the start address ensures the order has loaded before the caller taps anything;
	 * buttons acted on earlier do nothing (see the late-reply test).
	 */
	private OrderCarActivity passengerScreen() throws Exception {
		login(passenger, "passenger", false);
		final OrderCarActivity a = Robolectric.buildActivity(OrderCarActivity.class,
				new Intent(context, OrderCarActivity.class).putExtra("orderid", (long) order)).setup().get();
		waitUntil(() -> text(a, R.id.txt_startaddr).equals("西湖"));
		return a;
	}

	private OrderPersonActivity driverScreen() throws Exception {
		login(driver, "driver", true);
		final OrderPersonActivity a = Robolectric.buildActivity(OrderPersonActivity.class,
				new Intent(context, OrderPersonActivity.class).putExtra("orderid", (long) order)).setup().get();
		waitUntil(() -> text(a, R.id.txt_startaddr).equals("西湖"));
		return a;
	}

	/**
	 * A trip value of 120 leaves the order cancellable, and its ride button shows the wait text;
	 * compare the value 10 below.
	 */
	@Test
	public void passengerRequestsCancelAndDriverAgrees() throws Exception {
		trip("13961000001", "13961000002", 120);
		final OrderCarActivity car = passengerScreen();
		assertEquals("出发前30分钟可上车", text(car, R.id.btn_pre_up));
		car.findViewById(R.id.btn_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil(() -> text(car, R.id.btn_cancel).equals("等待对方确认取消中"));
		// Status 2 is the server's record of the passenger's pending cancel request.
		assertEquals(2, status(order));

		final OrderPersonActivity person = driverScreen();
		// Opening the driver screen for an order with a pending request shows the consent dialog
		// at once.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("乘客申请取消，是否同意？", ((TextView) ask.findViewById(R.id.content)).getText().toString());
		ask.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> text(person, R.id.btn_cancel).equals("您已同意乘客取消"));
		// The passenger screen was built earlier; without poll it would not pick up the driver's
		// consent.
		poll();
		waitUntil(() -> text(car, R.id.btn_cancel).equals("车主已同意您取消，支付已退还"));
		// 100 is the passenger's mileage once the payment comes back.
		assertEquals(100, mileage(passenger));
	}

	@Test
	public void driverRequestsCancelAndPassengerClaims() throws Exception {
		trip("13961000003", "13961000004", 120);
		final OrderPersonActivity person = driverScreen();
		assertEquals("出发前30分钟可接驾", text(person, R.id.btn_pre_up));
		person.findViewById(R.id.btn_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil(() -> text(person, R.id.btn_cancel).equals("等待对方确认取消中"));

		final OrderCarActivity car = passengerScreen();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_left).performClick();
		waitUntil(() -> text(car, R.id.btn_cancel).equals("您不同意车主取消，支付已退还，获赠10里程"));
		poll();
		waitUntil(() -> text(person, R.id.btn_cancel).equals("乘客不同意您取消，已赔付10里程"));
		// 110 is the 100 after the refund plus the 10 awarded, matching both screens' texts.
		assertEquals(110, mileage(passenger));
	}

	@Test
	public void passengerCallsTipsAndGetsReady() throws Exception {
		// With 10 instead of 120, the ride button is in its ready state and cancelling is
		// disabled.
		trip("13961000005", "13961000006", 10);
		final OrderCarActivity car = passengerScreen();
		assertEquals("准备上车", text(car, R.id.btn_pre_up));
		assertFalse(car.findViewById(R.id.btn_cancel).isClickable());

		car.findViewById(R.id.btn_call_phone).performClick();
		Intent call = next(car);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the first phone number passed to trip, which is the driver's.
		assertEquals("tel:13961000005", call.getDataString());

		car.findViewById(R.id.btn_top_right).performClick();
		final Dialog grant = ShadowDialog.getLatestDialog();
		waitUntil(() -> ((TextView) grant.findViewById(R.id.txt_totalrala)).getText().toString().equals("现有60里程"));
		EditText rala = (EditText) grant.findViewById(R.id.txt_rala);
		// An empty field and zero are rejected with toasts asserted immediately, while the
		// over-balance cases are awaited.
		grant.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入里程数", ShadowToast.getTextOfLatestToast());
		rala.setText("0");
		grant.findViewById(R.id.btn_right).performClick();
		assertEquals("最低1里程", ShadowToast.getTextOfLatestToast());
		rala.setText("61");
		grant.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> "可用里程不足".equals(ShadowToast.getTextOfLatestToast()));
		// The same toast is expected again, so the old one is cleared first; otherwise the wait
		// would pass on the previous toast.
		ShadowToast.reset();
		rala.setText("12345678901"); // the field holds 9 digits
		grant.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> "可用里程不足".equals(ShadowToast.getTextOfLatestToast()));
		rala.setText("5");
		grant.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(grant.isShowing());
		// 55 is the 60 shown in the dialog minus the 5 granted.
		assertEquals(55, mileage(passenger));

		car.findViewById(R.id.btn_pre_up).performClick();
		Intent map = next(car);
		assertEquals(PersonJiChengMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(message, map.getIntExtra("messageid", -1));
		// The passenger screen finishes after it opens the map.
		assertTrue(car.isFinishing());

		OrderPersonActivity person = driverScreen();
		person.findViewById(R.id.btn_pre_up).performClick();
		map = next(person);
		assertEquals(DriverJiChengMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intents carry the ids as int extras, so getIntExtra is used here, unlike the
		// long orderid given to the order screens.
		assertEquals(order, map.getIntExtra("orderid", -1));
		assertEquals(message, map.getIntExtra("messageid", -1));
	}

	@Test
	public void callBeforeTheOrderLoadsDoesNothingAndALateReplyAfterLeavingStartsNoPoll() throws Exception {
		trip("13961000009", "13961000010", 120);
		login(passenger, "passenger", false);
		// The server holds this reply for 3000 ms, so the order is still unloaded when the call
		// button is tapped.
		server.settings.setProperty("delay.car_orderinfo", "3000"); // longer than the screen takes to set up
		ActivityController<OrderCarActivity> car = Robolectric.buildActivity(OrderCarActivity.class,
				new Intent(context, OrderCarActivity.class).putExtra("orderid", (long) order)).setup();
		car.get().findViewById(R.id.btn_call_phone).performClick();
		// No intent is started because the order and its phone number have not loaded yet.
		assertNull(next(car.get()));
		// The screen is torn down while its request is still pending on the server.
		car.pause().stop().destroy();

		login(driver, "driver", true);
		server.settings.setProperty("delay.person_orderinfo", "3000");
		ActivityController<OrderPersonActivity> person = Robolectric.buildActivity(OrderPersonActivity.class,
				new Intent(context, OrderPersonActivity.class).putExtra("orderid", (long) order)).setup();
		person.get().findViewById(R.id.btn_call_phone).performClick();
		assertNull(next(person.get()));
		person.pause().stop().destroy();

		Thread.sleep(3500); // both replies arrive after their screens are gone
		// Running the main looper delivers the late replies to the destroyed screens.
		shadowOf(Looper.getMainLooper()).idle();
		// A queued message 0 on either handler would mean a reply after destroy had restarted
		// polling.
		assertFalse(car.get().handler.hasMessages(0));
		assertFalse(person.get().handler.hasMessages(0));
	}

	@Test
	public void settledOrderOpensSettlementOnBothSides() throws Exception {
		trip("13961000007", "13961000008", 10);
		OrderCarActivity car = passengerScreen();
		OrderPersonActivity person = driverScreen();
		move(passenger, order, 1);
		move(driver, order, 14);
		poll();
		// After the two moves and one poll, both open screens must finish on their own.
		waitUntil(() -> car.isFinishing() && person.isFinishing());
		Intent first = next(car), second = next(person);
		assertEquals(order, first.getLongExtra("orderid", -1));
		assertEquals(order, second.getLongExtra("orderid", -1));
		// The classes are compared as sets, so the check only requires each settlement screen to
		// be opened once between the two sides, without fixing which intent came from which
		// screen.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(PersonSettlementActivity.class.getName(), DriverSettlementActivity.class.getName())),
				new java.util.HashSet<>(java.util.Arrays.asList(first.getComponent().getClassName(), second.getComponent().getClassName())));
	}
}
