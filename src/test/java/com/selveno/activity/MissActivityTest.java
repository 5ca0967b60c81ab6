/*
 * Runs the no-show report and appeal flow through MissActivity for both sides of an order,
 * checking the order status the server holds after each step. submit logs the given user in, opens
 * the screen for the order, types the text and presses submit. The screenshot file on external
 * storage decides whether an image is shown.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.selveno.shundao.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MissActivityTest extends TripServerTest {
	private final File shot = new File(Environment.getExternalStorageDirectory() + "/shundao/screenshot.png");

	private MissActivity submit(int userid, String content) {
		// Logs in as the driver only when the user is the order's driver.
		login(userid, "u", userid == driver);
		MissActivity m = Robolectric.buildActivity(MissActivity.class, new Intent(context, MissActivity.class).putExtra("orderid", order)).setup().get();
		((EditText) m.findViewById(R.id.txt_miss)).setText(content);
		m.findViewById(R.id.btn_submit).performClick();
		return m;
	}

	@Test
	public void driverReportsNoShowWithTheScreenshotAndPassengerAppeals() throws Exception {
		trip("13963000001", "13963000002", 10);
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		// A 4×4 PNG is written so the screen has a screenshot to show.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Empty text is refused with a toast before anything is sent.
		MissActivity m = submit(driver, "");
		assertNotNull(((ImageView) m.findViewById(R.id.img_screenshot)).getDrawable());
		assertEquals("请输入说明", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.txt_miss)).setText(new String(new char[201]).replace('\0', '等'));
		m.findViewById(R.id.btn_submit).performClick();
		assertEquals("内容不能超过200个字", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.txt_miss)).setText("乘客没有按时到达");
		m.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> m.isFinishing());
		assertEquals("已提交，等待审核", ShadowToast.getTextOfLatestToast());
		// The driver's report moves the order to 8 and the passenger's appeal moves it to 9. A
		// second appeal is then refused by the server, and the screen stays open.
		assertEquals(8, status(order));

		// Removed so that the appeal goes without a screenshot.
		shot.delete();
		MissActivity appeal = submit(passenger, "我准时到了");
		waitUntil(() -> appeal.isFinishing());
		assertEquals(9, status(order));

		MissActivity again = submit(passenger, "再次申诉");
		waitUntil(() -> "订单当前状态（乘客已申诉）不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void passengerReportsNoShowAndDriverAppeals() throws Exception {
		trip("13963000003", "13963000004", 10);
		shot.delete();
		MissActivity m = submit(passenger, "车主没有来");
		waitUntil(() -> m.isFinishing());
		// A passenger report moves the order to 10, and the driver's appeal then moves it to 11.
		assertEquals(10, status(order));
		MissActivity appeal = submit(driver, "我在约定地点等了");
		waitUntil(() -> appeal.isFinishing());
		assertEquals(11, status(order));
	}
}
