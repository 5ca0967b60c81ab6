/*
 * Checks both password flows against the test server: reset through an SMS code on
 * ForgetPassActivity, and change while logged in on ModifyPassActivity. Each invalid input is
 * entered in a fixed order, and the expected toast for each step is awaited before the next field
 * changes. After each flow, LoginActivity must accept the new password and reject the old one.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ServerTest {

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits for the latest toast to equal the expected text; consecutive expected toasts differ,
	 * so each wait cannot be satisfied by the previous step's toast.
	 */
	private static void click(Activity a, int id, final String toast) throws Exception {
		a.findViewById(id).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a fresh login screen and resets the toast count, so any toast now means the login was
	 * refused. It returns true only when the screen finished, meaning the login succeeded.
	 */
	private static boolean logsIn(String phone, String password) throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(a, R.id.txt_phonenum, phone);
		set(a, R.id.txt_password, password);
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> a.isFinishing() || ShadowToast.shownToastCount() > 0);
		return a.isFinishing();
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		final String phone = "13943000001";
		register(phone, "123456");
		// The code held before the request; the wait below detects that a new code was sent by
		// watching the server's stored code change.
		final String used = server.smsCode(phone);
		ForgetPassActivity a = Robolectric.buildActivity(ForgetPassActivity.class,
				new Intent(context, ForgetPassActivity.class).putExtra("phone", phone)).setup().get();
		assertEquals(phone, ((TextView) a.findViewById(R.id.forget_phone)).getText().toString());
		a.findViewById(R.id.btn_get_vcode).performClick();
		assertFalse(a.findViewById(R.id.btn_get_vcode).isClickable());
		waitUntil(() -> !used.equals(server.smsCode(phone)));

		set(a, R.id.forget_vcode, "12345");
		// A five-character code is refused by the screen itself.
		click(a, R.id.btn_verify, "请正确输入验证码");
		set(a, R.id.forget_vcode, used);
		set(a, R.id.forget_new_pass, "abcde");
		click(a, R.id.btn_verify, "请输入6-20位新密码");
		set(a, R.id.forget_new_pass, "abcdef");
		click(a, R.id.btn_verify, "请输入6-20位确认密码");
		set(a, R.id.forget_sure_pass, "abcdeg");
		click(a, R.id.btn_verify, "两次密码不同");
		set(a, R.id.forget_sure_pass, "abcdef");
		// The old code has a valid form and all password checks pass, so the refusal here comes
		// from comparing the code with the new one.
		click(a, R.id.btn_verify, "验证码错误");
		set(a, R.id.forget_vcode, server.smsCode(phone));
		click(a, R.id.btn_verify, "已重置密码");
		assertTrue(a.isFinishing());

		assertTrue(logsIn(phone, "abcdef"));
		assertFalse(logsIn(phone, "123456"));
	}

	@Test
	public void changedPasswordIsCheckedAndSendsUserToLogin() throws Exception {
		String phone = "13943000002";
		int id = register(phone, "123456");
		prefs().edit().putInt("id", id).putString("phone", phone).putString("password", "123456").commit();
		ModifyPassActivity a = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
		click(a, R.id.btn_commit, "请输入原始密码");
		set(a, R.id.txt_oldpass, "123456");
		click(a, R.id.btn_commit, "请输入新密码");
		set(a, R.id.txt_newpass, "123456");
		click(a, R.id.btn_commit, "新密码不能与旧密码相同");
		set(a, R.id.txt_newpass, "abcdef");
		click(a, R.id.btn_commit, "请输入确认密码");
		set(a, R.id.txt_surepass, "abcdeg");
		click(a, R.id.btn_commit, "两次密码不同");
		set(a, R.id.txt_surepass, "abcdef");
		set(a, R.id.txt_oldpass, "111111");
		click(a, R.id.btn_commit, "原密码错误");
		set(a, R.id.txt_oldpass, "123456");
		click(a, R.id.btn_commit, "修改成功");
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The stored id is set to -1 after the change, so the user is logged out and sent to
		// LoginActivity.
		assertEquals(-1, prefs().getInt("id", 0));

		assertTrue(logsIn(phone, "abcdef"));
		assertFalse(logsIn(phone, "123456"));
	}
}
