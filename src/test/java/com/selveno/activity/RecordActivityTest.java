/*
 * Checks which screen a tapped row opens in RecordActivity and RecordClosedActivity as one trip
 * moves forward. The passenger and driver are each checked as the order goes from booked, to in
 * progress after move(passenger, order, 1), to closed after move(driver, order, 14). A fresh
 * screen is built after each move so its lists are loaded from the updated order. Extras are read
 * with the same int or long type the target screen expects; a mismatch would return the -1
 * default.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordActivityTest extends TripServerTest {

	/** Waits for the list's first row and taps it. */
	private static Intent tap(Activity a, final PullToRefreshListView list) throws Exception {
		// Item clicks go to the ListView that PullToRefreshListView wraps, not to the wrapper.
		final ListView lv = list.getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count also includes the list's extra non-data entries, so a value above 2 is
				// taken to mean a data row is present.
				return lv.getAdapter().getCount() > 2;
			}
		});
		// Position 1 is the first data row, since position 0 is not a data entry.
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		return next(a);
	}

	@Test
	public void passengerRowsOpenTheOrderTheMapOrTheSettlement() throws Exception {
		trip("13965000001", "13965000002", 10);
		login(passenger, "p", false);
		RecordActivity r = Robolectric.buildActivity(RecordActivity.class).setup().get();
		Intent i = tap(r, r.travelListView);
		assertEquals(OrderCarActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getLongExtra("orderid", -1));

		// Once the passenger has moved the order, the same row opens the map screen with the
		// message id instead of the order screen.
		move(passenger, order, 1);
		r = Robolectric.buildActivity(RecordActivity.class).setup().get();
		i = tap(r, r.travelListView);
		assertEquals(PersonJiChengMapActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(message, i.getIntExtra("messageid", -1));

		move(driver, order, 14);
		// Closed orders are listed on RecordClosedActivity, not on RecordActivity.
		RecordClosedActivity c = Robolectric.buildActivity(RecordClosedActivity.class).setup().get();
		i = tap(c, c.travelListView);
		assertEquals(PersonSettlementActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getLongExtra("orderid", -1));
	}

	@Test
	public void driverRowsOpenTheMapOnTheTappedOrderAndThePublishedTrip() throws Exception {
		trip("13965000003", "13965000004", 10);
		login(driver, "d", true);
		RecordActivity r = Robolectric.buildActivity(RecordActivity.class).setup().get();
		Intent i = tap(r, r.carryListView);
		assertEquals(OrderPersonActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getLongExtra("orderid", -1));
		// The published trip shows in the separate ingListView and opens DriverHistoryInfo keyed
		// by the message id as a long.
		i = tap(r, r.ingListView);
		assertEquals(DriverHistoryInfo.class.getName(), i.getComponent().getClassName());
		assertEquals(message, i.getLongExtra("id", -1));

		move(passenger, order, 1);
		r = Robolectric.buildActivity(RecordActivity.class).setup().get();
		i = tap(r, r.carryListView);
		assertEquals(DriverJiChengMapActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getIntExtra("orderid", -1));
		assertEquals(message, i.getIntExtra("messageid", -1));

		move(driver, order, 14);
		RecordClosedActivity c = Robolectric.buildActivity(RecordClosedActivity.class).setup().get();
		i = tap(c, c.carryListView);
		assertEquals(DriverSettlementActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order, i.getLongExtra("orderid", -1));
	}
}
