/*
 * Drives ChatActivity under Robolectric against the test server that ServerTest reaches through
 * post, register and waitUntil. Each test seeds users, cars or posts over HTTP, opens the
 * activity, and then waits for its list adapters to show what the server holds. newPost and send
 * act out the user's path: a tap on the title shows a mask holding the new-post button, which
 * starts SendPostActivity. send builds that composer from the recorded intent, submits it, and
 * hands RESULT_OK back to the board so the board reloads. The field a must be set before any
 * helper runs.
 */
package com.selveno.activity;

import static com.selveno.activity.CarInfoActivityTest.text;
import static com.selveno.activity.CreditActivityTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selveno.ServerTest;
import com.selveno.adapter.ChatLAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.shundao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends ServerTest {
	/**
	 * Each test assigns this before calling newPost or send, because both helpers look up views on
	 * it.
	 */
	ChatActivity a;

	/** Opens the new-post button through the title's mask, as the user does. */
	void newPost() {
		a.findViewById(R.id.title).performClick();
		// Fails early when the title tap shows no mask; the FAQ page is one case where it stays
		// hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_mask).getVisibility());
		a.findViewById(R.id.btn_new_post).performClick();
	}

	/** Sends text from the SendPostActivity that the board started, and hands its result back. */
	void send(Intent started, String content) throws Exception {
		// Built from the exact intent the board started, so the composer gets the board's "type"
		// extra and, for replies, the quoted post.
		final SendPostActivity p = Robolectric.buildActivity(SendPostActivity.class, started).setup().get();
		((EditText) p.findViewById(R.id.txt_content)).setText(content);
		p.findViewById(R.id.btn_send).performClick();
		// The send is asynchronous, and the composer finishes itself only after the server accepts
		// the post.
		waitUntil(() -> p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The composer and the board are built separately, so the board's result callback is
		// driven by hand with the same intent.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** Waits for a board's first page, as the server holds it now (boards are shared by all tests). */
	static void loaded(ChatLAdapter board, int type) throws Exception {
		// Asks the server for the board's totalnum instead of counting this test's posts, because
		// other tests post to the same boards.
		int total = new JSONObject(post("chatlist", "type", "" + type)).getInt("totalnum");
		// The first page holds up to PAGE_SIZE rows. With a total of 3 the wait is for 3 rows;
		// with a total above PAGE_SIZE it is for a full page.
		waitUntil(() -> board.list.size() == Math.min(ConstantValue.PAGE_SIZE, total));
	}

	@Test
	public void boardsFilledOnOpenAndPagedByPullUp() throws Exception {
		// Fresh phone numbers keep these accounts apart from the ones other tests register.
		int driver = register("13978000003", "123456"), passenger = register("13978000004", "123456");
		post("add_carinfo", "userid", "" + driver, "carnum", "浙A78003", "enginecode", "E1", "output", "1.5", "carlog", "logo/a.png");
		// The car is verified on the server before the driver posts; a later test shows an
		// unverified driver being refused on the driver board.
		server.verifyCars(driver);
		for (int i = 1; i <= 12; i++) {
			// Posts 1 and 2 go from the driver to the driver board (type 0). Posts 3 to 12 go from
			// the passenger to the passenger board (type 1).
			post("sendchat", "userid", "" + (i <= 2 ? driver : passenger), "type", i <= 2 ? "0" : "1", "content", "帖" + i);
		}
		// With this post the passenger board has 11 posts from this test: ten fill the first page
		// and the oldest, 帖3, moves to the second.
		post("sendchat", "userid", "" + passenger, "type", "1", "content", "最新");
		a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		loaded(a.driverChatLAdapter, ConstantValue.DRIVERCHAT);
		loaded(a.passengerChatLAdapter, ConstantValue.PASSENGERCHAT);
		// 帖2 was the last driver-board post, so newest-first order puts it at index 0.
		assertEquals("帖2", a.driverChatLAdapter.list.get(0).getContain());
		assertEquals("最新", a.passengerChatLAdapter.list.get(0).getContain());
		assertEquals(10, a.passengerChatLAdapter.list.size());
		// pullUp first asserts that the list still offers its footer, which means the activity
		// knew another page remained.
		pullUp(a.passengerListView);
		waitUntil(() -> a.passengerChatLAdapter.list.size() > 10);
		// Page two is appended after the first ten rows, so index 10 holds the oldest of this
		// test's passenger posts.
		assertEquals("帖3", a.passengerChatLAdapter.list.get(10).getContain());
	}

	@Test
	public void postsAndRepliesOnThePassengerBoard() throws Exception {
		// The activity reads the user id and the driver flag from shared preferences.
		prefs().edit().putInt("id", register("13978000001", "123456")).putBoolean("isdriver", false).commit();
		a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		loaded(a.passengerChatLAdapter, ConstantValue.PASSENGERCHAT);
		assertEquals(3, a.viewPager.getAdapter().getCount());
		// the driver board takes posts only from drivers
		newPost();
		// On the starting page the new-post button refuses a non-driver with a toast and starts no
		// composer.
		assertEquals("您尚未认证司机，请尽快认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Tapping the mask hides it, so the next newPost starts from a closed state.
		a.findViewById(R.id.layout_mask).performClick();

		((RadioButton) ((RadioGroup) a.findViewById(R.id.radios)).getChildAt(2)).performClick();
		// The third radio button selects pager page 2, the passenger board.
		assertEquals(2, a.viewPager.getCurrentItem());
		newPost();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ConstantValue.PASSENGERCHAT, started.getIntExtra("type", -1));
		// A second composer, built from the same intent, checks that empty text is refused on the
		// client before anything is sent.
		final SendPostActivity empty = Robolectric.buildActivity(SendPostActivity.class, started).setup().get();
		empty.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		send(started, "明早去市区，有同路的吗");
		// Once the result arrives, the board has hidden the mask.
		assertEquals(View.GONE, a.findViewById(R.id.layout_mask).getVisibility());
		waitUntil(() -> a.passengerChatLAdapter.list.size() > 0 && a.passengerChatLAdapter.list.get(0).getContain().startsWith("明早"));
		ListView lv = a.passengerListView.getRefreshableView();
		// Builds the first data row after the header views that the pull-to-refresh list adds to
		// the ListView.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		// This user registered without a name, and the row shows the phone number in its place.
		assertEquals("13978000001", text(row, R.id.txt_name));
		assertEquals("明早去市区，有同路的吗", text(row, R.id.txt_contain));

		row.findViewById(R.id.btn_reply).performClick();
		started = shadowOf(a).getNextStartedActivity();
		SendPostActivity reply = Robolectric.buildActivity(SendPostActivity.class, started).setup().get();
		assertEquals("回复", text(reply.getWindow().getDecorView(), R.id.title));
		// The reply composer quotes the post as "name：content", using the same full-width colon.
		assertEquals("13978000001：明早去市区，有同路的吗", text(reply.getWindow().getDecorView(), R.id.txt_reply));
		send(started, "我也去");
		waitUntil(() -> a.passengerChatLAdapter.list.size() > 0 && "我也去".equals(a.passengerChatLAdapter.list.get(0).getContain()));
		// Checked in the raw JSON: the server keeps the quoted post's text in the reply's
		// replycontent field.
		assertTrue(post("chatlist", "type", "1").contains("\"replycontent\":\"明早去市区，有同路的吗\""));
	}

	@Test
	public void driverBoardRefusesUnverifiedDriverAndFaqOpensOneAnswer() throws Exception {
		// The driver flag is set, but this user has no car at all.
		prefs().edit().putInt("id", register("13978000002", "123456")).putBoolean("isdriver", true).commit();
		a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		newPost();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ConstantValue.DRIVERCHAT, started.getIntExtra("type", -1));
		SendPostActivity p = Robolectric.buildActivity(SendPostActivity.class, started).setup().get();
		((EditText) p.findViewById(R.id.txt_content)).setText("有人吗");
		p.findViewById(R.id.btn_send).performClick();
		// The refusal comes back from the server asynchronously, so the test waits for the toast;
		// the composer stays open.
		waitUntil(() -> "您尚未认证司机，请尽快认证".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!p.isFinishing());
		a.findViewById(R.id.layout_mask).performClick();

		// Switches pages by calling change_pager directly with the radio view instead of clicking
		// it.
		a.change_pager(((RadioGroup) a.findViewById(R.id.radios)).getChildAt(1));
		LinearLayout faq = (LinearLayout) a.viewPager.findViewById(R.id.linear_qanda);
		View first = faq.getChildAt(0), second = faq.getChildAt(1);
		assertEquals("顺到搭车合法吗？", text(first, R.id.txt_question));
		// The FAQ works as an accordion. Opening one answer closes the one already open, and
		// tapping an open answer's title closes it.
		first.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.child).getVisibility());
		second.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.child).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.child).getVisibility());
		second.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.child).getVisibility());
		// no new-post mask on the FAQ page
		a.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.layout_mask).getVisibility());
	}

	@Test
	public void dealScreenTogglesNewDealAndOpensItsScreens() {
		a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// The top-right button starts DealActivity, which is then built from that intent.
		a.findViewById(R.id.btn_top_right).performClick();
		DealActivity d = Robolectric.buildActivity(DealActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View btn = d.findViewById(R.id.btn_new_deal);
		// The title toggles btn_new_deal: the first tap shows it and a second tap hides it again.
		d.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, btn.getVisibility());
		btn.performClick();
		Activity send = Robolectric.buildActivity(SendDealActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("发布交易", text(send.getWindow().getDecorView(), R.id.title));
		// The top-left button finishes SendDealActivity.
		send.findViewById(R.id.btn_top_left).performClick();
		assertTrue(send.isFinishing());
		d.findViewById(R.id.title).performClick();
		assertEquals(View.GONE, btn.getVisibility());
		// The deal screen's top-right button opens the deal history.
		d.findViewById(R.id.btn_top_right).performClick();
		Activity history = Robolectric.buildActivity(DealHistoryActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("交易记录", text(history.getWindow().getDecorView(), R.id.title));
	}
}
