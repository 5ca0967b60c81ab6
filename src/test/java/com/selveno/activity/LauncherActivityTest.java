/*
 * Drives LauncherActivity through the first-run guide, later runs with automatic login, version
 * checks, forced updates and network failure. The shared server's settings control the versions it
 * reports and can add a delay to login; @After puts the versions back. Because the launcher's work
 * is asynchronous, next waits for a started activity before taking it.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.db.DBManager;
import com.selveno.domain.CarBrandVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherActivityTest extends ServerTest {

	@After
	public void resetVersions() {
		// The server is shared between tests, so version changes would otherwise carry into later
		// tests.
		server.settings.setProperty("androidversion", "1.0.0");
		server.settings.setProperty("androidlimitversion", "1.0.0");
	}

	private LauncherActivity launch() {
		return Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	private Intent next(final Activity a) throws Exception {
		// Peeks first, so that waiting does not use up the intent that is then taken.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private void laterRun() {
		// With firstin false, the launcher shows a single welcome page instead of the guide.
		prefs().edit().putBoolean("firstin", false).commit();
	}

	@Test
	public void firstRunShowsGuidePagesAndEnterChecksVersionFillsCatalogueAndOpensMain() throws Exception {
		LauncherActivity activity = launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.laucher_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dots).getVisibility());
		pager.setCurrentItem(2);
		RadioGroup dots = (RadioGroup) activity.findViewById(R.id.dots);
		// The dots follow the pager: page 2 checks the third dot and unchecks the first.
		assertTrue(((RadioButton) dots.getChildAt(2)).isChecked() && !((RadioButton) dots.getChildAt(0)).isChecked());
		View enter = pager.findViewById(R.id.btn_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		// Nothing starts on its own during first run until enter is tapped.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		enter.performClick();
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertFalse(prefs().getBoolean("firstin", true));
		// The catalogue's updatetime is stored after the brand and car tables are filled.
		assertEquals(server.settings.getProperty("updatetime"), prefs().getString("updatetime", ""));
		List<CarBrandVo> brands = DBManager.getBrandVos(context);
		assertFalse(brands.isEmpty());
		assertFalse(DBManager.getCarByBrand(context, brands.get(0).getId()).isEmpty());
	}

	@Test
	public void laterRunShowsWelcomeAndLogsStoredUserInAgain() throws Exception {
		int id = register("13940000001", "123456");
		laterRun();
		prefs().edit().putInt("id", id).putString("phone", "13940000001").putString("password", "123456").commit();
		LauncherActivity activity = launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.laucher_pager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.dots).getVisibility());
		assertEquals(R.drawable.bg_welcome, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertEquals(id, prefs().getInt("id", -1));
		// Logging the stored user in again saves a token.
		assertFalse(prefs().getString("token", "").isEmpty());

		// With a wrong stored password, MainActivity still opens, but a toast appears and the id
		// is reset to -1.
		prefs().edit().putString("password", "654321").commit();
		activity = launch();
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, prefs().getInt("id", 0));
	}

	@Test
	public void newerVersionOffersUpdateAndLaterLogsStoredUserIn() throws Exception {
		server.settings.setProperty("androidversion", "1.0.1");
		int id = register("13940000002", "123456");
		laterRun();
		prefs().edit().putInt("id", id).putString("phone", "13940000002").putString("password", "123456")
				.putString("updatetime", server.settings.getProperty("updatetime")).commit();
		// A 300 ms delay keeps the login pending while the dismissal of the dialog is handled.
		server.settings.setProperty("delay.login", "300"); // the login is still on its way when the dialog's dismissal is handled
		final LauncherActivity activity = launch();
		waitUntil(() -> activity.updateDialog != null && activity.updateDialog.isShowing());
		TextView later = (TextView) activity.updateDialog.findViewById(R.id.btn_left);
		assertEquals("稍后更新", later.getText().toString());
		later.performClick();
		assertFalse(activity.updateDialog.isShowing());
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertFalse(prefs().getString("token", "").isEmpty());
	}

	@Test
	public void versionPartsMissingOnOneSideCountAsZero() {
		assertTrue(LauncherActivity.isBig("1.0.0.1", "1.0.0"));
		assertFalse(LauncherActivity.isBig("1.0.0.0", "1.0.0"));
	}

	@Test
	public void newerLimitVersionForcesUpdateAndNeverInstallsAnUnsignedApk() throws Exception {
		server.settings.setProperty("androidlimitversion", "1.0.1");
		laterRun();
		final LauncherActivity closed = launch();
		waitUntil(() -> closed.updateDialog != null && closed.updateDialog.isShowing());
		// A forced update cannot be cancelled, and its left button closes the launcher.
		assertFalse(shadowOf(closed.updateDialog).isCancelable());
		closed.updateDialog.findViewById(R.id.btn_left).performClick();
		assertTrue(closed.isFinishing());

		final LauncherActivity activity = launch();
		waitUntil(() -> activity.updateDialog != null && activity.updateDialog.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory() + "/shundao", "shundao.apk");
		activity.updateDialog.findViewById(R.id.btn_right).performClick();
		// The file is downloaded, yet the activity reports 下载失败！ and starts no installer.
		waitUntil(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(apk.isFile());
		assertFalse(activity.updateDialog.isShowing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(prefs().getBoolean("firstin", false));
	}

	@Test
	public void networkFailureShowsRetryDialog() throws Exception {
		// Binds a free port and then releases it, so connections to that address are refused.
		ServerSocket socket = new ServerSocket(0);
		HttpUtils.SERVERIP = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		laterRun();
		final LauncherActivity closed = launch();
		waitUntil(() -> closed.remindDialog.isShowing());
		assertEquals("网络错误", ((TextView) closed.remindDialog.findViewById(R.id.content)).getText().toString());
		assertEquals("重试", ((TextView) closed.remindDialog.findViewById(R.id.btn_right)).getText().toString());
		TextView close = (TextView) closed.remindDialog.findViewById(R.id.btn_left);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		assertTrue(closed.isFinishing());

		final LauncherActivity activity = launch();
		waitUntil(() -> activity.remindDialog.isShowing());
		// The real server is restored before retrying, so the retry goes on to MainActivity.
		HttpUtils.SERVERIP = server.url();
		activity.remindDialog.findViewById(R.id.btn_right).performClick();
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
	}
}
