/*
 * Tests the identity form and the driving-licence form of RegistPassWordActivity, opened from
 * IdentifyTabActivity. Images come in two ways: photo writes the camera's fixed output file and
 * then delivers RESULT_OK, while pick registers JPEG bytes under a content Uri. The Media provider
 * stands in for the device's media store, so no file path can be found for a picture and the bytes
 * must come through the content resolver. Each upload ends by tagging the ImageView with a
 * "/upload/" path. enter clicks submit and waits for the expected toast.
 */
package com.selveno.activity;

import static com.selveno.activity.CarInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.ServerTest;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.view.PickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class IdentifyTest extends ServerTest {
	RegistPassWordActivity a;

	/** The device's media store, which scans the camera's output file (nothing to scan here) and, like a cloud gallery, knows no file path for a picture. */
	public static class Media extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns an empty Bundle for any call, such as a request to scan the camera file.
		 */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) { return new android.os.Bundle(); }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// One row of nulls, one for each requested column, so any lookup of a file path column
			// yields null.
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			c.addRow(new Object[p.length]);
			return c;
		}
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the image, takes a photo (the camera writes its file) and waits for the upload to tag the image. */
	void photo(final int id) throws Exception {
		a.findViewById(id).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_photo).getVisibility());
		a.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The fixed path the activity reads after the camera result, so it must be written before
		// the result is delivered.
		File f = new File(Environment.getExternalStorageDirectory() + "/shundao/tempimg.jpg");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A small 8x8 JPEG is enough for the upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The camera's result carries no data, so the activity has to read the file itself.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> a.findViewById(id).getTag() != null);
		assertTrue(a.findViewById(id).getTag().toString().startsWith("/upload/"));
		// The mask hides once the upload is done.
		assertEquals(View.GONE, a.findViewById(R.id.mask_layout).getVisibility());
	}

	/** Picks a picture from the gallery, which hands over its bytes, and waits for the upload to tag the image. */
	void pick(final int id) throws Exception {
		a.findViewById(id).performClick();
		a.findViewById(R.id.btn_select_photo).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		// Robolectric's content resolver serves these bytes whenever the picture's Uri is opened.
		shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		waitUntil(() -> a.findViewById(id).getTag() != null);
		assertTrue(a.findViewById(id).getTag().toString().startsWith("/upload/"));
	}

	void enter(final String toast) throws Exception {
		// Clears the old toasts so that an earlier identical message cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(R.id.btn_enter).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	void open(String phone) {
		// The storage is reported as mounted so the activity can use the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Media.class).create("media");
		prefs().edit().putString("phone", phone).putString("password", "123456").commit();
		IdentifyTabActivity tab = Robolectric.buildActivity(IdentifyTabActivity.class).setup().get();
		tab.findViewById(R.id.btn_identify_car).performClick();
		// The car button only has its started intent checked; CarInfoActivity is not built.
		assertEquals(CarInfoActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.btn_identify_person).performClick();
		a = Robolectric.buildActivity(RegistPassWordActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// The phone number comes from the preferences stored above.
		assertEquals(phone, text(a.getWindow().getDecorView(), R.id.txt_phonenum));
	}

	@Test
	public void submitsPersonalDataWithHeadImageAndChecksIdNumber() throws Exception {
		prefs().edit().putInt("id", register("13977000001", "123456")).commit();
		open("13977000001");
		assertEquals("提交", text(a.getWindow().getDecorView(), R.id.btn_enter));
		photo(R.id.img_head);
		((EditText) a.findViewById(R.id.txt_password)).setText("123456");
		((EditText) a.findViewById(R.id.txt_surname)).setText("张");
		((EditText) a.findViewById(R.id.txt_name)).setText("三");
		((EditText) a.findViewById(R.id.txt_cardno)).setText("11010119900101123");
		// Seventeen characters are refused; the 18-character number ending in X is accepted.
		enter("请输入正确的身份证");
		((EditText) a.findViewById(R.id.txt_cardno)).setText("11010119900101123X");
		a.findViewById(R.id.btn_enter).performClick();
		// After a successful submit the button's label changes to 进入.
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.btn_enter).equals("进入"));
		assertEquals("获赠30里程", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		// The ID number can no longer be edited once it is accepted.
		assertTrue(!a.findViewById(R.id.txt_cardno).isEnabled());
		String login = post("login", "phone", "13977000001", "password", "123456");
		// The server now reports the user as isuser, with an uploaded head image.
		assertTrue(login.contains("\"isuser\":true") && login.contains("\"headurl\":\"/upload/"));
	}

	@Test
	public void completesDrivingLicenceAndCars() throws Exception {
		// Records the image URIs that get requested, so logo loads can be awaited by full URL.
		final List<String> uris = CarInfoActivityTest.recordImageUris(context);
		CarInfoActivityTest.fillCatalogue(context);
		int id = register("13977000002", "123456");
		// Registered with a name and an empty ID number; the preferences below then mark this user
		// as isuser.
		post("regist", "umobile", "13977000002", "password", "123456", "surname", "李", "name", "四", "cardno", "");
		post("add_carinfo", "userid", "" + id, "carnum", "粤B77002", "enginecode", "E2", "output", "2.0", "brandid", "2", "seriesid", "202", "carlog",
				"logo/honda.png");
		prefs().edit().putInt("id", id).putBoolean("isuser", true).commit();
		open("13977000002");
		final LinearLayout cars = (LinearLayout) a.findViewById(R.id.linear_my_cars);
		// The existing car is listed, still pending review.
		waitUntil(() -> cars.getChildCount() == 1);
		assertEquals("本田雅阁 2.0L", text(cars.getChildAt(0), R.id.item_carinfo_type));
		assertEquals("审核中", text(cars.getChildAt(0), R.id.item_carinfo_status));
		waitUntil(() -> uris.contains(HttpUtils.SERVERIP + "/logo/honda.png"));

		a.findViewById(R.id.show_drive).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_drive).getVisibility());
		assertEquals("完善", text(a.getWindow().getDecorView(), R.id.btn_enter));
		// Each submit reports the first missing field in order: the licence date, then the licence
		// images.
		enter("请选择领证日期");
		a.findViewById(R.id.btn_driver_date).performClick();
		PickerView year = (PickerView) a.findViewById(R.id.year_picker);
		// Integer.MAX_VALUE selects the last year the picker offers.
		year.setSelected(Integer.MAX_VALUE); // the last year offered is this one
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", year.getValue());
		// Index 28 with month index 1 (zero-based, so February) gives the date 2010-02-01 shown on
		// the button.
		year.setSelected(28);
		((PickerView) a.findViewById(R.id.month_picker)).setSelected(1);
		a.findViewById(R.id.btn_sure_date).performClick();
		assertEquals("2010-02-01", text(a.getWindow().getDecorView(), R.id.btn_driver_date));
		enter("请上传行驶证图片");
		photo(R.id.img_driver_01);
		// One licence image is still not enough; both are needed.
		enter("请上传行驶证图片");
		pick(R.id.img_driver_02);
		enter("信息已提交，请耐心等待认证");

		a.findViewById(R.id.show_cars).performClick();
		a.findViewById(R.id.new_car_type).performClick();
		((PickerView) a.findViewById(R.id.brand_picker)).setSelected(0);
		a.findViewById(R.id.btn_sure_car).performClick();
		assertEquals("奥迪A4L 35TFSI", text(a.getWindow().getDecorView(), R.id.new_car_type));
		// Choosing a car type loads that brand's logo.
		waitUntil(() -> uris.contains(HttpUtils.SERVERIP + "/logo/audi.png"));
		((EditText) a.findViewById(R.id.new_cardnum)).setText("粤B77003");
		((EditText) a.findViewById(R.id.new_enginecode)).setText("E3");
		a.findViewById(R.id.btn_add_new_car).performClick();
		// The new car is added after the existing one.
		waitUntil(() -> cars.getChildCount() == 2);
		assertEquals("奥迪A4L 35TFSI", text(cars.getChildAt(1), R.id.item_carinfo_type));
	}
}
