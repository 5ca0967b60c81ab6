/*
 * Drives the app's main window. It has three pages switched by showTab: a car page where a
 * passenger fills a ride-request form above a paged list of drivers' trips, a person page where a
 * driver fills a trip form above a paged list of passengers' requests, and a fragment page.
 * Positions and cities come back from PositionActivity through onActivityResult. Any change to a
 * position or to a seat or car picker recomputes the distance, mileage cost and fare through
 * countCar or countPerson. onResume re-reads the login state, reloads the user's verified cars,
 * and copies any pending re-release from the public static fields into one form before clearing
 * re_Releasetype. Publishing posts the form and then reloads both lists from page 1.
 */
package com.selveno.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.adapter.SearchCarLAdapter;
import com.selveno.constants.ConstantValue;
import com.selveno.constants.PickerData;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.db.DBManager;
import com.selveno.domain.CarVo;
import com.selveno.domain.FindCarMessageVo;
import com.selveno.domain.FindPersonMessageVo;
import com.selveno.domain.OrderVo;
import com.selveno.domain.PositionHolder;
import com.selveno.fragment.MyFragment;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.ImageUtils;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.PickerValue;
import com.selveno.view.PickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub: "找车" (passenger request form + drivers' trips), "找人" (driver trip form + passengers'
 * requests) and "我的" (MyFragment).
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set and enabled in each onCreate; being static, it holds the agent of the most recently
	 * created instance.
	 */
	public static PushAgent mPushAgent;
	/** 1 driver re-release, 0 passenger re-release, -1 none */
	public static int re_Releasetype = -1;
	/**
	 * Re-release prefill for the driver form (re_Releasetype 1); peo_output picks the car in
	 * selectCar, and the kilo, rala and money values are shown as stored rather than recomputed.
	 */
	public static float peo_output = 0, peo_kilo = 0, peo_money = 0;
	/**
	 * peo_num is clamped to 3 when it selects the seat picker.
	 */
	public static int peo_num = 1, peo_rala = 0;
	/**
	 * Re-release prefill for the passenger form (re_Releasetype 0); car_output must equal one of
	 * OUTPUTS exactly to select a car type.
	 */
	public static float car_output = 0, car_kilo = 0, car_money = 0;
	public static int seat_num = 1, car_rala = 0;
	/**
	 * Start and end of the trip being re-released, shared by both kinds of prefill.
	 */
	public static double startlatitude, startlongitude, endlatitude, endlongitude;
	public static String startaddr = "", endaddr = "";
	/**
	 * Static view references assigned in onCreate; they point into the latest created window.
	 */
	public static TextView release_person_area, release_car_area;
	public static Button btn_join_car, btn_join_person;
	/**
	 * The user's verified cars; index i matches position i of the person_car picker, and getMyCars
	 * rebuilds the list.
	 */
	public static List<CarVo> mycars = new ArrayList<CarVo>();

	/**
	 * Displacement choices; car_type position i stands for OUTPUTS[i], and releasePerson sends the
	 * prefix up to the selected index, so the order matters.
	 */
	static final String[] OUTPUTS = { "1.0", "1.5", "2.0", "2.5" };

	Context context;
	SharedPreferences sp;
	/**
	 * Index 0 car page, 1 person page, 2 fragment container, matching showTab's argument.
	 */
	View[] pages;
	PickerView car_day, car_hour, car_min, car_seat, car_type;
	PickerView person_day, person_hour, person_min, person_seat, person_car;
	/**
	 * Each stays null until a position is picked; check refuses to publish while either end of a
	 * form is null.
	 */
	PositionHolder carStart, carEnd, personStart, personEnd;
	/**
	 * Latest estimates, written by countCar/countPerson or by the re-release prefill, and sent
	 * as-is by the release methods.
	 */
	float carKilo, carMoney, personKilo, personMoney;
	int carRala, personRala;
	/**
	 * The city TextView that the next SELECT_CITY result is written into.
	 */
	TextView areaTarget;
	PullToRefreshListView list_car, list_person;
	SearchCarLAdapter carAdapter;
	PersonAdapter personAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		sp = getSharedPreferences("sundao_userinfo", MODE_PRIVATE);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// On recreation the fragment manager restores MyFragment itself, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MyFragment()).commit();
		}
		// The order must match the tab numbers used by do_click.
		pages = new View[] { findViewById(R.id.page_car), findViewById(R.id.page_person), findViewById(R.id.fragment_container) };
		release_car_area = (TextView) findViewById(R.id.release_car_area);
		release_person_area = (TextView) findViewById(R.id.release_person_area);
		btn_join_car = (Button) findViewById(R.id.btn_join_car);
		btn_join_person = (Button) findViewById(R.id.btn_join_person);
		// Only the seat and car pickers feed the cost estimate; the day, hour and minute pickers
		// get no listener because time does not change it.
		PickerView.onSelectListener carListener = new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text, int position) {
				countCar();
			}
		};
		PickerView.onSelectListener personListener = new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text, int position) {
				countPerson();
			}
		};
		car_day = initPicker(R.id.car_day_picker, PickerData.getDayNum(), null);
		car_hour = initPicker(R.id.car_hour_picker, PickerData.getHourNum(), null);
		car_min = initPicker(R.id.car_min_picker, PickerData.getMinuteNum(), null);
		car_seat = initPicker(R.id.car_seat_picker, seatList(), carListener);
		// Each value's position is its OUTPUTS index, which countCar relies on.
		List<PickerValue> types = new ArrayList<PickerValue>();
		for (int i = 0; i < OUTPUTS.length; i++) {
			PickerValue value = new PickerValue();
			value.value = CarVo.getOutputStr(OUTPUTS[i]);
			value.position = i;
			types.add(value);
		}
		car_type = initPicker(R.id.car_type_picker, types, carListener);
		person_day = initPicker(R.id.person_day_picker, PickerData.getDayNum(), null);
		person_hour = initPicker(R.id.person_hour_picker, PickerData.getHourNum(), null);
		person_min = initPicker(R.id.person_min_picker, PickerData.getMinuteNum(), null);
		person_seat = initPicker(R.id.person_seat_picker, seatList(), personListener);
		// Starts empty; getMyCars fills it once the server replies.
		person_car = initPicker(R.id.person_car_picker, new ArrayList<PickerValue>(), personListener);

		list_car = (PullToRefreshListView) findViewById(R.id.list_car);
		carAdapter = new SearchCarLAdapter(context);
		list_car.setAdapter(carAdapter);
		list_car.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(context, SearchCarInfoActivity.class);
				// id is the adapter's getItemId for the tapped row.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		// Pull-down restarts from page 1; pull-up appends the adapter's next pagenum.
		list_car.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadCars();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCars();
			}
		});
		list_person = (PullToRefreshListView) findViewById(R.id.list_person);
		personAdapter = new PersonAdapter(context);
		list_person.setAdapter(personAdapter);
		list_person.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(context, SearchPersonInfoActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		list_person.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reloadPersons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPersons();
			}
		});
		// First pages load with no city tag, so areaid is sent as "". The cost lines start at 0 km
		// and a 10-yuan fare until both points are chosen.
		getCars();
		getPersons();
		countCar();
		countPerson();
	}

	/**
	 * A null listener leaves the picker's selections out of the cost estimate.
	 */
	private PickerView initPicker(int id, List<PickerValue> data, PickerView.onSelectListener listener) {
		PickerView picker = (PickerView) findViewById(id);
		picker.setData(data);
		if (listener != null)
			picker.setOnSelectListener(listener);
		return picker;
	}

	/** "座位" (none chosen) followed by PickerData.getUserNum's 1..3 */
	private List<PickerValue> seatList() {
		List<PickerValue> list = new ArrayList<PickerValue>();
		// This placeholder is not a number, so seats() gives 0 for it and check asks for a seat
		// count.
		PickerValue none = new PickerValue();
		none.value = "座位";
		list.add(none);
		list.addAll(PickerData.getUserNum());
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged in means a stored id other than -1; this runs on every resume, so coming back
		// from LoginActivity refreshes the labels, the buttons and the profile.
		boolean login = sp.getInt("id", -1) != -1;
		btn_join_car.setText(login ? "发布行程" : "登录");
		btn_join_person.setText(login ? "发布车程" : "登录");
		findViewById(R.id.btn_current_orders).setVisibility(login ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_my_history).setVisibility(login ? View.VISIBLE : View.GONE);
		fillProfile(login);
		// The reply arrives asynchronously, so the prefill below may select from the previous
		// mycars list.
		if (login)
			getMyCars();
		// Type 1 fills the driver form and opens tab 1; type 0 fills the passenger form and opens
		// tab 0.
		if (re_Releasetype == 1) {
			personStart = holder(startaddr, startlatitude, startlongitude);
			personEnd = holder(endaddr, endlatitude, endlongitude);
			((Button) findViewById(R.id.btn_person_start)).setText(startaddr);
			((Button) findViewById(R.id.btn_person_end)).setText(endaddr);
			// Position 0 is the placeholder and 1..3 are counts, so e.g. peo_num 5 selects
			// position 3.
			person_seat.setSelected(Math.min(peo_num, 3));
			selectCar();
			// The stored cost is shown, not recomputed; the next picker or position change
			// replaces it.
			personKilo = peo_kilo;
			personRala = peo_rala;
			personMoney = peo_money;
			showCost((TextView) findViewById(R.id.txt_person_cost), personKilo, personRala, personMoney);
			showTab(1);
		} else if (re_Releasetype == 0) {
			carStart = holder(startaddr, startlatitude, startlongitude);
			carEnd = holder(endaddr, endlatitude, endlongitude);
			((Button) findViewById(R.id.btn_car_start)).setText(startaddr);
			((Button) findViewById(R.id.btn_car_end)).setText(endaddr);
			car_seat.setSelected(Math.min(seat_num, 3));
			// Exact float match, e.g. car_output 1.5 selects position 1; no match keeps the
			// current selection.
			for (int i = 0; i < OUTPUTS.length; i++) {
				if (Float.parseFloat(OUTPUTS[i]) == car_output)
					car_type.setSelected(i);
			}
			carKilo = car_kilo;
			carRala = car_rala;
			carMoney = car_money;
			showCost((TextView) findViewById(R.id.txt_car_cost), carKilo, carRala, carMoney);
			showTab(0);
		}
		// Cleared so the prefill applies once and the next resume leaves the forms alone.
		re_Releasetype = -1;
	}

	private PositionHolder holder(String addr, double lati, double longi) {
		PositionHolder holder = new PositionHolder();
		holder.addrName = addr;
		holder.latitude = lati;
		holder.longitude = longi;
		return holder;
	}

	/** MyFragment's profile views (in this window once the fragment is attached) follow the prefs. */
	private void fillProfile(boolean login) {
		// Returns early while the fragment's views are not yet in the window.
		TextView name = (TextView) findViewById(R.id.my_name_info);
		if (name == null)
			return;
		name.setVisibility(login ? View.VISIBLE : View.GONE);
		// Falls back to the shortened phone when surname and name are both empty.
		String realname = sp.getString("surname", "") + sp.getString("name", "");
		name.setText(realname.length() > 0 ? realname : StringUtil.getShortPhone(sp.getString("phone", "")));
		findViewById(R.id.my_isUser).setVisibility(login && sp.getBoolean("isuser", false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.my_isDriver).setVisibility(login && sp.getBoolean("isdriver", false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_login_out).setVisibility(login ? View.VISIBLE : View.GONE);
		View my_login = findViewById(R.id.btn_my_login);
		my_login.setVisibility(login ? View.GONE : View.VISIBLE);
		// Routes to do_click, whose btn_my_login case opens LoginActivity.
		my_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_click(v);
			}
		});
		((TextView) findViewById(R.id.btn_identify)).setText(login ? (sp.getBoolean("isuser", false) ? "已认证" : "未认证") : "");
		ImageView head = (ImageView) findViewById(R.id.my_head_img);
		// headurl is a server-relative path appended to SERVERIP; without it, or when logged out,
		// the default head is shown.
		if (login && sp.getString("headurl", "").length() > 0) {
			ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + sp.getString("headurl", ""), head,
					ImageUtils.getOptions(R.drawable.img_default_head));
		} else {
			head.setImageResource(R.drawable.img_default_head);
		}
	}

	/**
	 * The fragment tab (2) also hides the top bar.
	 */
	private void showTab(int tab) {
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.main_top).setVisibility(tab == 2 ? View.GONE : View.VISIBLE);
	}

	public void do_click(View v) {
		switch (v.getId()) {
		case R.id.tab_car:
			showTab(0);
			break;
		case R.id.tab_person:
			showTab(1);
			break;
		case R.id.tab_my:
			showTab(2);
			break;
		case R.id.btn_current_orders:
			startActivity(new Intent(context, RecordActivity.class));
			break;
		case R.id.btn_my_history:
			startActivity(new Intent(context, HistoryActivity.class));
			break;
		case R.id.btn_my_login:
			startActivity(new Intent(context, LoginActivity.class));
			break;
		// The tapped TextView is remembered so the city result lands on the page it came from.
		case R.id.release_car_area:
		case R.id.release_person_area:
			areaTarget = (TextView) v;
			pick(ConstantValue.SELECT_CITY);
			break;
		case R.id.btn_car_start:
			pick(ConstantValue.CAR_START_POSITION);
			break;
		case R.id.btn_car_end:
			pick(ConstantValue.CAR_END_POSITION);
			break;
		case R.id.btn_person_start:
			pick(ConstantValue.PERSON_START_POSITION);
			break;
		case R.id.btn_person_end:
			pick(ConstantValue.PERSON_END_POSITION);
			break;
		// The car page's button publishes a passenger request, so it goes through releasePerson.
		case R.id.btn_join_car:
			if (check(release_car_area, carStart, carEnd, car_seat))
				releasePerson();
			break;
		case R.id.btn_join_person:
			// Besides the shared checks, a driver trip needs a selected car from mycars.
			if (check(release_person_area, personStart, personEnd, person_seat)) {
				if (myCar() == null)
					ToastUtils.showToast(context, "您还没有认证通过的车辆");
				else
					releaseCar();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The request code is also sent as the "type" extra, and onActivityResult dispatches on it.
	 */
	private void pick(int requestCode) {
		Intent intent = new Intent(context, PositionActivity.class);
		intent.putExtra("type", requestCode);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or one with no data changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == ConstantValue.SELECT_CITY) {
			if (areaTarget != null) {
				// The area id is kept as the view's tag, which check, areaid and releaseParams
				// read.
				areaTarget.setTag(data.getStringExtra("areaid"));
				areaTarget.setText(data.getStringExtra("areaname"));
				// Only the list on the page whose city changed is reloaded.
				if (areaTarget == release_car_area)
					reloadCars();
				else
					reloadPersons();
			}
			return;
		}
		// Every other request code returns a PositionHolder under "position".
		PositionHolder holder = (PositionHolder) data.getSerializableExtra("position");
		if (holder == null)
			return;
		if (requestCode == ConstantValue.CAR_START_POSITION) {
			carStart = holder;
			((Button) findViewById(R.id.btn_car_start)).setText(holder.addrName);
		} else if (requestCode == ConstantValue.CAR_END_POSITION) {
			carEnd = holder;
			((Button) findViewById(R.id.btn_car_end)).setText(holder.addrName);
		} else if (requestCode == ConstantValue.PERSON_START_POSITION) {
			personStart = holder;
			((Button) findViewById(R.id.btn_person_start)).setText(holder.addrName);
		} else if (requestCode == ConstantValue.PERSON_END_POSITION) {
			personEnd = holder;
			((Button) findViewById(R.id.btn_person_end)).setText(holder.addrName);
		}
		// Both estimates are recomputed whichever point changed.
		countCar();
		countPerson();
	}

	/** Shared checks of both forms; false after sending the user to login or showing a toast. */
	private boolean check(TextView area, PositionHolder start, PositionHolder end, PickerView seat) {
		// Checks run in order and the first failure wins: login, city, both addresses, resolved
		// coordinates, then seats.
		if (sp.getInt("id", -1) == -1) {
			startActivity(new Intent(context, LoginActivity.class));
		} else if (area.getTag() == null || area.getTag().toString().length() <= 0) {
			ToastUtils.showToast(context, "请选择城市");
		} else if (start == null || end == null || start.addrName.length() <= 0 || end.addrName.length() <= 0) {
			ToastUtils.showToast(context, "请选择出发地和目的地");
		} else if (start.latitude == ConstantValue.DEFAULTLATI || start.longitude == ConstantValue.DEFAULTLATI
				|| end.latitude == ConstantValue.DEFAULTLATI || end.longitude == ConstantValue.DEFAULTLATI) {
			ToastUtils.showToast(context, "无法获取起止点经纬度");
		} else if (seats(seat) <= 0) {
			ToastUtils.showToast(context, "请选择座位数");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The placeholder row or any other non-number gives 0.
	 */
	private int seats(PickerView picker) {
		try {
			return Integer.valueOf(picker.getValue());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Epoch ms of the chosen day (today + n), hour and minute. */
	private long startdate(PickerView day, PickerView hour, PickerView min) {
		// Day position is the offset from today, and hour position is used directly as the hour.
		// The minute is parsed after stripping its suffix. E.g. day 1, hour 8 and "30分" give
		// tomorrow at 08:30:00.000 local time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day.getPosition());
		c.set(Calendar.HOUR_OF_DAY, hour.getPosition());
		c.set(Calendar.MINUTE, Integer.valueOf(min.getValue().replace("分", "")));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Straight-line (haversine) distance in km, one decimal; 0 while a point is missing. */
	private float kilometer(PositionHolder a, PositionHolder b) {
		// Only latitudes are tested against the sentinel.
		if (a == null || b == null || a.latitude == ConstantValue.DEFAULTLATI || b.latitude == ConstantValue.DEFAULTLATI)
			return 0;
		double dlat = Math.toRadians(b.latitude - a.latitude), dlon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
		// 6371 is the Earth's radius in km; rounding to a tenth turns e.g. 12.34 into 123.4, then
		// 123, then 12.3.
		return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10f;
	}

	/** Taxi fare estimate: 10 yuan for the first 3 km, 2 yuan per further km. */
	private float money(float kilo) {
		// E.g. 12.3 km gives 10 + 9.3 × 2 = 28.6; any distance up to 3 km, including 0, gives 10.
		return Math.round((10 + Math.max(0, kilo - 3) * 2) * 10) / 10f;
	}

	private void showCost(TextView txt, float kilo, int rala, float money) {
		// The three numbers are shown in orange inside an HTML-formatted line.
		txt.setText(Html.fromHtml("预计<font color='#ff9a3f'>" + kilo + "</font>公里，共<font color='#ff9a3f'>" + rala
				+ "</font>里程/打车约<font color='#ff9a3f'>" + money + "</font>元"));
	}

	private void countCar() {
		carKilo = kilometer(carStart, carEnd);
		// Rala comes from OrderVo.countRala on the selected displacement, the seat count (0 for
		// the placeholder) and the distance.
		carRala = OrderVo.countRala(Float.parseFloat(OUTPUTS[car_type.getPosition()]), seats(car_seat), carKilo);
		carMoney = money(carKilo);
		showCost((TextView) findViewById(R.id.txt_car_cost), carKilo, carRala, carMoney);
	}

	private void countPerson() {
		CarVo car = myCar();
		// With no car selected the displacement counts as 0.
		float output = car == null ? 0 : car.getDisplacement();
		personKilo = kilometer(personStart, personEnd);
		personRala = OrderVo.countRala(output, seats(person_seat), personKilo);
		personMoney = money(personKilo);
		showCost((TextView) findViewById(R.id.txt_person_cost), personKilo, personRala, personMoney);
	}

	private CarVo myCar() {
		// Bounds check covers an empty mycars list and a picker position that no longer fits it.
		int i = person_car.getPosition();
		return i >= 0 && i < mycars.size() ? mycars.get(i) : null;
	}

	private RequestParams releaseParams(TextView area, PositionHolder start, PositionHolder end, long startdate, int seatnum) {
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		params.put("startaddr", start.addrName);
		params.put("startlatitude", start.latitude + "");
		params.put("startlongitude", start.longitude + "");
		params.put("endaddr", end.addrName);
		params.put("endlatitude", end.latitude + "");
		params.put("endlongitude", end.longitude + "");
		// check has already guaranteed the tag is non-null.
		params.put("areaid", area.getTag().toString());
		params.put("startdate", startdate + "");
		params.put("seatnum", seatnum);
		return params;
	}

	/** Passenger publishes a ride request accepting every car type up to the chosen one. */
	private void releasePerson() {
		// Recomputed first so the posted figures match the current form.
		countCar();
		RequestParams params = releaseParams(release_car_area, carStart, carEnd, startdate(car_day, car_hour, car_min), seats(car_seat));
		String output = OUTPUTS[0];
		// Accepts every type up to the chosen one, e.g. position 2 sends "1.0,1.5,2.0".
		for (int i = 1; i <= car_type.getPosition(); i++) {
			output += "," + OUTPUTS[i];
		}
		params.put("output", output);
		params.put("kilometer", carKilo + "");
		params.put("ralacost", carRala);
		params.put("money", carMoney + "");
		release("/shundao/release_person", params);
	}

	/** Driver publishes a trip with the chosen verified car. */
	private void releaseCar() {
		countPerson();
		// Non-null here because do_click publishes only after myCar() returned a car.
		CarVo car = myCar();
		RequestParams params = releaseParams(release_person_area, personStart, personEnd, startdate(person_day, person_hour, person_min), seats(person_seat));
		params.put("carid", car.getMycarid());
		params.put("output", car.getDisplacement() + "");
		params.put("kilometer", personKilo + "");
		params.put("ralacost", personRala);
		params.put("money", personMoney + "");
		release("/shundao/release_car", params);
	}

	private void release(String path, RequestParams params) {
		// Code 0 reloads both lists from page 1; code 2 hands off to LoginActivity.loginout; any
		// other code shows the server's message.
		HttpUtils.post(context, HttpUtils.SERVERIP + path, params, new BaseJsonResponse(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						ToastUtils.showToast(context, "发布成功");
						reloadCars();
						reloadPersons();
					} else if (code == 2) {
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					} else {
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Incremented per getMyCars call so that replies to older calls can be recognised and dropped.
	 */
	private int carsRequest;

	/** The user's verified cars (VALID_SUCCESS) for the trip form, parsed as SearchPersonInfoActivity.initcar; only the latest request's reply counts. */
	private void getMyCars() {
		// E.g. two quick resumes send requests 1 and 2; the reply to 1 finds carsRequest at 2 and
		// is ignored.
		final int request = ++carsRequest;
		RequestParams params = new RequestParams();
		params.put("userid", sp.getInt("id", -1));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/query_carinfo", params, new BaseJsonResponse(context, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (request != carsRequest)
					return;
				try {
					int code = response.getInt("code");
					if (code == 0) {
						JSONArray list = response.getJSONArray("list");
						// Cleared only on a code-0 reply; on any other code the previous cars
						// stay.
						mycars.clear();
						for (int i = 0; i < list.length(); i++) {
							JSONObject data = list.getJSONObject(i);
							// Only cars whose status equals the ordinal of VALID_SUCCESS are kept.
							if (data.getInt("status") == ConstantValue.ValidLicenseStatus.VALID_SUCCESS.ordinal()) {
								CarVo carVo = DBManager.getCarById(context, data.getInt("seriesid"));
								carVo.setCarbrand(DBManager.getBrandById(context, data.getInt("brandid")).getName());
								carVo.setCarnum(data.getString("carnum"));
								carVo.setMycarid(data.getInt("id"));
								// The server's output string is parsed only when the local series
								// record has no positive displacement.
								if (carVo.getDisplacement() <= 0)
									carVo.setDisplacement(Float.valueOf(data.getString("output")));
								mycars.add(carVo);
							}
						}
						List<PickerValue> values = new ArrayList<PickerValue>();
						for (int i = 0; i < mycars.size(); i++) {
							PickerValue value = new PickerValue();
							value.value = mycars.get(i).getCarbrand() + mycars.get(i).getModelno() + " "
									+ StringUtil.outputStr(mycars.get(i).getDisplacement());
							value.position = i;
							values.add(value);
						}
						// Picker position i is mycars index i, which myCar relies on.
						person_car.setData(values);
						selectCar();
					} else if (code == 2) {
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					} else {
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Selects the car whose displacement is peo_output (re-release), else the first. */
	private void selectCar() {
		// The last matching car wins; with no match, position 0 is selected, even when the list is
		// empty.
		int index = 0;
		for (int i = 0; i < mycars.size(); i++) {
			if (mycars.get(i).getDisplacement() == peo_output)
				index = i;
		}
		person_car.setSelected(index);
	}

	/**
	 * An empty string is sent while no city has been picked.
	 */
	private String areaid(TextView area) {
		return area.getTag() == null ? "" : area.getTag().toString();
	}

	private void reloadCars() {
		// Clears the rows at once and turns off pull-up until the reply shows more pages.
		carAdapter.pagenum = 1;
		carAdapter.list.clear();
		carAdapter.notifyDataSetChanged();
		list_car.setMode(Mode.PULL_FROM_START);
		getCars();
	}

	private void reloadPersons() {
		personAdapter.pagenum = 1;
		personAdapter.list.clear();
		personAdapter.notifyDataSetChanged();
		list_person.setMode(Mode.PULL_FROM_START);
		getPersons();
	}

	private void getCars() {
		RequestParams params = new RequestParams();
		// pagenum is the next page to fetch. It advances only after a successful reply while rows
		// remain; e.g. a totalnum of 25 with pages of 10 goes 1, 2, 3, and the third reply
		// switches back to pull-down only.
		params.put("pagesize", carAdapter.pagesize);
		params.put("pagenum", carAdapter.pagenum);
		params.put("areaid", areaid(release_car_area));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/carlist", params, new BaseJsonResponse(context, list_car) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Ends the pull indicator on every reply, including error codes.
				list_car.onRefreshComplete();
				try {
					int code = response.getInt("code");
					if (code == 0) {
						carAdapter.totalnum = response.getInt("totalnum");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							carAdapter.list.add(new FindCarMessageVo(array.getJSONObject(i)));
						}
						carAdapter.notifyDataSetChanged();
						if (carAdapter.totalnum > carAdapter.list.size()) {
							carAdapter.pagenum++;
							list_car.setMode(Mode.BOTH);
						} else {
							list_car.setMode(Mode.PULL_FROM_START);
						}
					} else if (code == 2) {
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					} else {
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getPersons() {
		RequestParams params = new RequestParams();
		// Same paging rules as getCars, against the passengers' request list.
		params.put("pagesize", personAdapter.pagesize);
		params.put("pagenum", personAdapter.pagenum);
		params.put("areaid", areaid(release_person_area));
		HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/personlist", params, new BaseJsonResponse(context, list_person) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Ends the pull indicator whatever the reply code.
				list_person.onRefreshComplete();
				try {
					int code = response.getInt("code");
					if (code == 0) {
						personAdapter.totalnum = response.getInt("totalnum");
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							personAdapter.list.add(new FindPersonMessageVo(array.getJSONObject(i)));
						}
						personAdapter.notifyDataSetChanged();
						if (personAdapter.totalnum > personAdapter.list.size()) {
							personAdapter.pagenum++;
							list_person.setMode(Mode.BOTH);
						} else {
							list_person.setMode(Mode.PULL_FROM_START);
						}
					} else if (code == 2) {
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					} else {
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Rows of passengers' requests (item_list_search_person). */
	static class PersonAdapter extends BaseAdapter {
		/**
		 * Shares getCars' paging fields; list only grows until reloadPersons clears it.
		 */
		List<FindPersonMessageVo> list = new ArrayList<FindPersonMessageVo>();
		int pagesize = ConstantValue.PAGE_SIZE, pagenum = 1, totalnum = 0;
		Context context;
		DisplayImageOptions options = ImageUtils.getOptions(R.drawable.img_default_head);

		PersonAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The request's own id, which the row click passes on to SearchPersonInfoActivity.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is reset below, so nothing from a previous
			// row shows through.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_search_person, null);
			}
			FindPersonMessageVo vo = list.get(position);
			// imgurl is a server-relative path appended to SERVERIP.
			ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + vo.getImgurl(),
					(ImageView) convertView.findViewById(R.id.img_imgurl), options);
			((TextView) convertView.findViewById(R.id.txt_dirvername)).setText(vo.getDirvername());
			((TextView) convertView.findViewById(R.id.txt_isverify)).setText("V" + vo.getStarlevel());
			((TextView) convertView.findViewById(R.id.txt_date)).setText(StringUtil.secTostr(vo.getDate()));
			((TextView) convertView.findViewById(R.id.txt_startaddr)).setText(vo.getStartaddr());
			((TextView) convertView.findViewById(R.id.txt_endaddr)).setText(vo.getEndaddr());
			((TextView) convertView.findViewById(R.id.txt_seatnum)).setText(vo.getSeatnum() + "人  " + vo.getRalacost() + "里程");
			return convertView;
		}
	}
}
