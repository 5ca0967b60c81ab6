/*
 * Tests RegistActivity against the test server. Requesting a code starts a 60-second countdown on
 * the button, which is stepped with the main looper. Registering with the server's SMS code stores
 * the new user's id, phone and password in preferences and shows a reminder dialog that leads to
 * MainActivity or IdentifyTabActivity. The second test walks the local and server refusals in
 * order and confirms that a refusal leaves no dialog and no stored id.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistActivityTest extends ServerTest {

	private static void set(RegistActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void toast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithSmsCodeShowsUserNumberAndLogsIn() throws Exception {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		set(a, R.id.txt_phonenum, "13941000001");
		Button vcode = (Button) a.findViewById(R.id.btn_get_vcode);
		vcode.performClick();
		// The button shows 60 and is disabled as soon as it is clicked, before any looper step.
		assertEquals("重新发送(60S)", vcode.getText().toString());
		assertFalse(vcode.isClickable());
		// Idling runs the first queued tick at once, so the count drops to 59; each further second
		// of looper time takes off one more.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重新发送(59S)", vcode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(58S)", vcode.getText().toString());
		toast("发送验证码成功");
		// Sixty more seconds is past the remaining 58, so the button returns to its original text
		// and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("发送验证码", vcode.getText().toString());
		assertTrue(vcode.isClickable());

		set(a, R.id.txt_vcode, server.smsCode("13941000001"));
		set(a, R.id.txt_password, "123456");
		a.findViewById(R.id.checkbox_readme).performClick();
		a.findViewById(R.id.btn_verify).performClick();
		// A stored id other than -1 shows that registration succeeded; the dialog and stored
		// credentials are checked only after that.
		waitUntil(() -> prefs().getInt("id", -1) != -1);
		assertTrue(a.remindDialog.isShowing());
		assertFalse(((TextView) a.remindDialog.findViewById(R.id.txt_usernum)).getText().toString().isEmpty());
		assertEquals("13941000001", prefs().getString("phone", ""));
		assertEquals("123456", prefs().getString("password", ""));

		a.remindDialog.findViewById(R.id.btn_left).performClick();
		assertFalse(a.remindDialog.isShowing());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// An exact comparison, so the intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		a.remindDialog.findViewById(R.id.btn_right).performClick();
		assertEquals(IdentifyTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksFieldsAndServerRefusals() throws Exception {
		register("13941000002", "123456");
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Button vcode = (Button) a.findViewById(R.id.btn_get_vcode);
		set(a, R.id.txt_phonenum, "1394100000");
		vcode.performClick();
		// A ten-digit number is refused locally, before any request is made, so the toast is
		// asserted immediately and the button stays enabled.
		assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(vcode.isClickable());

		set(a, R.id.txt_phonenum, "13941000002");
		vcode.performClick();
		// An already registered number is refused by the server, and the countdown is undone: the
		// text is restored and the button is enabled.
		toast("该手机号已注册");
		assertEquals("发送验证码", vcode.getText().toString());
		assertTrue(vcode.isClickable());

		set(a, R.id.txt_phonenum, "13941000003");
		a.findViewById(R.id.btn_verify).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		set(a, R.id.txt_vcode, "000000");
		a.findViewById(R.id.btn_verify).performClick();
		assertEquals("请先阅读条款", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.checkbox_readme).performClick();
		a.findViewById(R.id.btn_verify).performClick();
		// Only with the terms box ticked is the code sent to the server, which refuses the made-up
		// 000000.
		toast("验证码错误");

		vcode.performClick();
		toast("发送验证码成功");
		set(a, R.id.txt_vcode, server.smsCode("13941000003"));
		set(a, R.id.txt_password, "12345");
		a.findViewById(R.id.btn_verify).performClick();
		// The five-character password is refused even though the code is valid, so nothing is
		// stored and the id stays -1.
		toast("请输入6-20位密码");
		assertFalse(a.remindDialog.isShowing());
		assertEquals(-1, prefs().getInt("id", -1));
	}
}
