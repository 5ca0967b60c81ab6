/*
 * Tests adding and deleting a car on CarInfoActivity against the stub server. fillCatalogue copies
 * the server's query_car list into the local database, recordImageUris swaps in an image
 * downloader that logs each fetched URI, and add fills the plate and engine fields, presses add
 * and waits for the expected toast.
 */
package com.selveno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selveno.ServerTest;
import com.selveno.db.DBManager;
import com.selveno.domain.CarBrandVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.view.PickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarInfoActivityTest extends ServerTest {

	/** Fills the local car catalogue from query_car, as the launcher does. */
	static void fillCatalogue(Context context) throws Exception {
		JSONArray a = new JSONObject(post("query_car")).getJSONArray("list");
		List<CarBrandVo> list = new ArrayList<CarBrandVo>();
		for (int i = 0; i < a.length(); i++) {
			list.add(new CarBrandVo(a.getJSONObject(i)));
		}
		DBManager.initBrand(context, list);
	}

	/** Re-inits the image loader so that every image URI it fetches is recorded. */
	static List<String> recordImageUris(Context context) {
		// Synchronized because downloads run on the loader's own threads while the test reads the
		// list.
		final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
		// Destroying first lets init take the new configuration, since the singleton may already
		// be set up at application start.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context) {
			@Override
			protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
				uris.add(uri);
				return super.getStreamFromNetwork(uri, extra);
			}
		}).build());
		return uris;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	CarInfoActivity a;

	void add(String plate, String engine, final String toast) throws Exception {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.new_cardnum)).setText(plate);
		((EditText) a.findViewById(R.id.new_enginecode)).setText(engine);
		a.findViewById(R.id.btn_add_new_car).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addsACarFromTheCatalogueAndDeletesIt() throws Exception {
		fillCatalogue(context);
		final List<String> uris = recordImageUris(context);
		prefs().edit().putInt("id", register("13976000001", "123456")).commit();
		a = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
		final LinearLayout cars = (LinearLayout) a.findViewById(R.id.linear_my_cars);
		// No car type is chosen yet, so even a well-formed plate is refused.
		add("粤B76001", "E1", "请选择车辆");

		a.findViewById(R.id.linear_new_car_type).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.mask_layout).getVisibility());
		((PickerView) a.findViewById(R.id.brand_head_picker)).setSelected(1);
		assertEquals("本田", ((PickerView) a.findViewById(R.id.brand_picker)).getValue());
		((PickerView) a.findViewById(R.id.brand_head_picker)).setSelected(2); // C has no brands: the brand wheel keeps 本田
		((PickerView) a.findViewById(R.id.name_picker)).setSelected(1);
		a.findViewById(R.id.btn_sure_car).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.mask_layout).getVisibility());
		assertEquals("本田雅阁 2.0L", text(a.getWindow().getDecorView(), R.id.new_car_type));
		assertEquals("商务型", text(a.getWindow().getDecorView(), R.id.new_car_output));
		// Picking a brand fetches its logo from the stub server, which arrives asynchronously.
		waitUntil(() -> uris.contains(HttpUtils.SERVERIP + "/logo/honda.png"));

		add("", "E1", "请输入车牌号");
		// Without the province character the plate fails the format check.
		add("B76001", "E1", "车牌号格式错误");
		// The lower-case b passes the format check and reaches the engine check, and the saved row
		// below shows 粤B76001.
		add("粤b76001", "", "请输入发动机号");
		((EditText) a.findViewById(R.id.new_enginecode)).setText("E1");
		// Cleared so the wait below only counts fetches made after the car is added.
		uris.clear();
		a.findViewById(R.id.btn_add_new_car).performClick();
		waitUntil(() -> cars.getChildCount() == 1);
		View row = cars.getChildAt(0);
		assertEquals("粤B76001", text(row, R.id.item_carinfo_carnum));
		assertEquals("本田雅阁 2.0L", text(row, R.id.item_carinfo_type));
		// A newly added car is listed as under review, and the form's car type is cleared.
		assertEquals("审核中", text(row, R.id.item_carinfo_status));
		assertEquals("", text(a.getWindow().getDecorView(), R.id.new_car_type));
		waitUntil(() -> uris.contains(HttpUtils.SERVERIP + "/logo/honda.png"));

		row.findViewById(R.id.btn_delete_my_car).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除这辆车？", text(d.getWindow().getDecorView(), R.id.content));
		d.findViewById(R.id.btn_right).performClick();
		// The row leaving and the dialog closing are both awaited before the server's list is
		// checked for emptiness.
		waitUntil(() -> cars.getChildCount() == 0 && !d.isShowing());
		assertTrue(post("query_carinfo", "userid", "" + prefs().getInt("id", -1)).contains("\"list\":[]"));
	}
}
