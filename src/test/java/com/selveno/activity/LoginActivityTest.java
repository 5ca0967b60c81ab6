/*
 * Drives LoginActivity and MainActivity under Robolectric against the test server inherited from
 * ServerTest. It checks what a login writes to shared preferences, how the main screen's labels
 * follow that, and that the push alias is added on login and removed on logout. The login helper
 * builds a login screen, types the credentials and presses login. next then waits for the activity
 * that the screen starts.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

	/**
	 * Waits until the shadow has a started activity queued, then takes it off the queue, so a
	 * second call sees the following one.
	 */
	private static Intent next(final Activity a) throws Exception {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.txt_phonenum)).setText(phone);
		((TextView) a.findViewById(R.id.txt_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void loginStoresUserAddsPushAliasAndLogoutClearsIt() throws Exception {
		int id = register("13942000001", "123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("登录", MainActivity.btn_join_car.getText().toString());
		// Keeps the agent from the first MainActivity so that both alias checks poll the same
		// object.
		final PushAgent agent = MainActivity.mPushAgent;

		LoginActivity a = login("13942000001", "123456");
		Intent it = next(a);
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(id, prefs().getInt("id", -1));
		assertEquals("13942000001", prefs().getString("phone", ""));
		assertFalse(prefs().getString("token", "").isEmpty());
		// Polled rather than asserted, because the alias is not required to be set by the time the
		// login screen finishes.
		waitUntil(() -> agent.hasAlias("13942000001", "phone"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		assertEquals("发布行程", MainActivity.btn_join_car.getText().toString());
		main.findViewById(R.id.tab_my).performClick();
		main.findViewById(R.id.btn_login_out).performClick();
		// The default of 0 differs from the expected -1, so this passes only if logout writes -1
		// rather than just removing the key.
		assertEquals(-1, prefs().getInt("id", 0));
		assertEquals("登录", MainActivity.btn_join_car.getText().toString());
		assertEquals("登录", MainActivity.btn_join_person.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.btn_login_out).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_my_login).getVisibility());
		waitUntil(() -> !agent.hasAlias("13942000001", "phone"));
	}

	@Test
	public void loginRefusesBadPhoneShortPasswordAndWrongPassword() throws Exception {
		register("13942000002", "123456");
		// A ten-digit number starting with 2, and then a five-character password, are each refused
		// with a toast straight after the click, with no wait.
		login("2394200000", "123456");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		login("13942000002", "12345");
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		LoginActivity a = login("13942000002", "654321");
		// Only the wrong password needs the server, so its toast is awaited; the screen stays open
		// and no id is stored.
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertEquals(-1, prefs().getInt("id", -1));
	}

	@Test
	public void unknownUserReplyReturnsToLogin() throws Exception {
		// Stores an id the server never registered, so MainActivity sends the user to login and
		// resets id to -1.
		prefs().edit().putInt("id", 999999).putString("phone", "13942000003").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals("未登录或登录已失效", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, prefs().getInt("id", 0));
	}
}
