/*
 * Drives AwardActivity against the stub server: each test registers a recipient and a sender,
 * stores the sender's id under "id" so the screen acts as that user, and waits for the loaded
 * balance. Each send waits for its toast, since replies arrive on the main looper.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AwardActivityTest extends ServerTest {
	AwardActivity a;

	void send(String phone, String money, final String toast) throws Exception {
		// Clearing the toast stops an identical message from an earlier send from satisfying the
		// wait.
		ShadowToast.reset();
		EditText field = (EditText) a.findViewById(R.id.txt_phone), amount = (EditText) a.findViewById(R.id.txt_money);
		assertTrue("phone field shown", field.isShown());
		field.setText(phone);
		// A null money means the amount field must be hidden, as in system-packet mode.
		assertEquals(money != null, amount.isShown());
		if (money != null) {
			amount.setText(money);
		}
		a.findViewById(R.id.btn_top_right).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendsMileageAndSystemPackets() throws Exception {
		int to = register("13973000002", "123456");
		prefs().edit().putInt("id", register("13973000001", "123456")).commit();
		a = Robolectric.buildActivity(AwardActivity.class).setup().get();
		final TextView available = (TextView) a.findViewById(R.id.txt_available);
		waitUntil(() -> available.getText().toString().equals("共有100里程"));
		assertEquals("3", ((TextView) a.findViewById(R.id.rest_red)).getText().toString());

		// Spaces in the number are accepted, and 100 minus 25 leaves the 75 awaited below.
		send("139 7300 0002", "25", "成功发送25里程");
		assertEquals("", ((EditText) a.findViewById(R.id.txt_phone)).getText().toString());
		assertEquals("10", ((TextView) a.findViewById(R.id.txt_big)).getText().toString());
		waitUntil(() -> available.getText().toString().equals("共有75里程"));

		// System mode shows 30, sends that fixed amount without an amount field, and takes
		// rest_red from 3 to 2.
		a.findViewById(R.id.system_radio).performClick();
		assertEquals("30", ((TextView) a.findViewById(R.id.txt_big)).getText().toString());
		send("13973000002", null, "成功发送30里程");
		waitUntil(() -> ((TextView) a.findViewById(R.id.rest_red)).getText().toString().equals("2"));
		assertTrue(post("querygift", "userid", "" + to).contains("\"totalnum\":2"));

		a.findViewById(R.id.btn_select_phone).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void refusesWrongPhoneAmountAndTooLittleMileage() throws Exception {
		register("13973000004", "123456");
		prefs().edit().putInt("id", register("13973000003", "123456")).commit();
		a = Robolectric.buildActivity(AwardActivity.class).setup().get();
		// Waiting for money to reach 100 makes the 101 case below compare against the loaded
		// balance.
		waitUntil(() -> a.money == 100);
		send("", "5", "请输入正确格式的手机号");
		send("1397300000", "5", "请输入正确格式的手机号");
		send("13973000004", "", "请输入里程数");
		send("13973000004", "0", "最低1里程");
		send("13973000004", "101", "可用里程不足");
		send("13973000004", "12345678901", "可用里程不足"); // the field holds 9 digits
		// This number was never registered, so only the server's reply can refuse it.
		send("13973000009", "5", "该手机号未注册");
	}
}
