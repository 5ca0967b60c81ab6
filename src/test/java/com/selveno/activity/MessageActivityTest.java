/*
 * Checks MessageActivity's two message lists, order messages and system messages, each paged
 * through its adapter. One accepted ride request and ten gifts fill the lists, and paging reuses
 * CreditActivityTest's pull and row helpers.
 */
package com.selveno.activity;

import static com.selveno.activity.CreditActivityTest.pullDown;
import static com.selveno.activity.CreditActivityTest.pullUp;
import static com.selveno.activity.CreditActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.selveno.ServerTest;
import com.selveno.shundao.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageActivityTest extends ServerTest {

	/**
	 * Unlike the MainActivityTest helper, this returns the first "id" in the reply as text, ready
	 * to be posted.
	 */
	static String id(String reply) {
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(reply);
		m.find();
		return m.group(1);
	}

	@Test
	public void showsOrderAndSystemMessagesPaged() throws Exception {
		int driver = register("13974000002", "123456");
		int id = register("13974000001", "123456");
		post("add_carinfo", "userid", "" + driver, "carnum", "粤B74000", "enginecode", "E1", "output", "1.5", "carlog", "logo/a.png");
		server.verifyCars(driver);
		String carid = id(post("query_carinfo", "userid", "" + driver));
		String msg = id(post("release_person", "userid", "" + id, "startaddr", "甲", "endaddr", "乙", "startdate", "1", "seatnum", "1", "output", "1.5"));
		post("driverorder", "userid", "" + driver, "messageid", msg, "carid", carid);
		// Ten gifts plus the registration message give eleven system messages, one more than the
		// first page holds.
		for (int i = 0; i < 10; i++) {
			post("sendgift", "sid", "" + driver, "phone", "13974000001", "cost", "1", "type", "0");
		}
		prefs().edit().putInt("id", id).commit();
		final MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitUntil(() -> a.person_adapter.totalnum == 1);
		assertEquals("订单消息\n有车主接了您的需求：甲→乙", row(a.person_listView, 0));
		assertEquals(0, a.system_adapter.totalnum);

		// the second page loads when first selected
		((RadioButton) ((RadioGroup) a.findViewById(R.id.radios)).getChildAt(1)).performClick();
		waitUntil(() -> a.system_adapter.list.size() == 10);
		assertEquals(11, a.system_adapter.totalnum);
		assertEquals("系统消息\n收到来自13974000002的1里程红包", row(a.system_listview, 0));
		// Pulling up loads the eleventh and oldest row. After that the list only allows pulling
		// from the start, since nothing is left to load.
		pullUp(a.system_listview);
		waitUntil(() -> a.system_adapter.list.size() == 11);
		assertEquals("系统消息\n欢迎注册，已获赠100里程", row(a.system_listview, 10));
		assertEquals(Mode.PULL_FROM_START, a.system_listview.getMode());
		// A pull-down reloads the first page, bringing the list back to ten rows.
		pullDown(a.system_listview);
		waitUntil(() -> a.system_adapter.list.size() == 10);

		// Moving the pager back checks that the first radio button follows it.
		a.messagePager.setCurrentItem(0);
		assertTrue(((RadioButton) ((RadioGroup) a.findViewById(R.id.radios)).getChildAt(0)).isChecked());
	}
}
