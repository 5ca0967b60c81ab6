/*
 * Runs the sign-up and profile-completion screen: it collects account details, a head photo, the
 * driving-licence date with two licence photos, and the user's cars, and posts each group to the
 * server. The btn_enter label picks what happens on submit: "提交" registers, "进入" logs in
 * automatically, and "完善" sends licence data. Tapping any photo slot records it in current_img and
 * opens the photo sheet. The camera or gallery result then goes through onActivityResult to
 * upload_img, which stores the returned server path in that view's tag. Views' tags carry chosen
 * values (image paths, car ids, displacement) that the submit methods read back, and clicking
 * mask_layout closes every overlay.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.constants.PickerData;
import com.selveno.customer.BaseJsonResponse;
import com.selveno.db.DBManager;
import com.selveno.domain.CarBrandVo;
import com.selveno.domain.CarVo;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.selveno.utils.PhotoUtil;
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.PickerValue;
import com.selveno.view.PickerView;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistPassWordActivity extends Activity {
	
	/**
	 * Points at the activity itself; used for requests, toasts and local database lookups.
	 */
	Context context;
	/**
	 * Stays -1 until init reads a stored id or registration returns one; getMyCars, modify_driver
	 * and addMyCar all send it.
	 */
	int userid=-1;
	/**
	 * Both dialog buttons click btn_enter. The dialog is shown only after registration has set the
	 * label to "进入", so either button leads to auto_login.
	 */
	RemindDialog remindDialog;
	/**
	 * Preferences file "sundao_userinfo"; keys used here are id, isuser, password and phone.
	 */
	SharedPreferences sp;
	ImageView img_head;
	TextView txt_phonenum;
	EditText txt_password;
	EditText txt_recommend_code;
	EditText txt_surname;
	EditText txt_name;
	RadioButton radio_man;
	EditText txt_cardno;
	Button btn_driver_date;
	TextView txt_driverage;
	ImageView img_driver_01;
	ImageView img_driver_02;
	PickerView year_picker;
	PickerView month_picker;
	PickerView day_picker;
	LinearLayout linear_my_cars;
	LinearLayout linear_add_car;
	TextView new_car_type;
	TextView new_car_output;
	ImageView new_carlogo;
	EditText new_cardnum;
	ImageView new_car_img;
	EditText new_enginecode;
	/**
	 * Brands from the local database; brand picker positions index this list.
	 */
	List<CarBrandVo> carbrands=new ArrayList<CarBrandVo>();
	/**
	 * Models of the currently selected brand; replaced on each brand selection, and the car
	 * picker's position indexes it.
	 */
	List<CarVo> carVos=new ArrayList<CarVo>();
	PickerView car_picker;
	PickerView brand_picker;
	Button btn_enter;
	List<PickerValue> brandsdata=new ArrayList<PickerValue>();
	List<PickerValue> carsdata=new ArrayList<PickerValue>();
	/**
	 * The photo slot whose tap opened the photo sheet; onActivityResult uploads into it, so it
	 * must be set before a camera or gallery result arrives.
	 */
	ImageView current_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registpassword);
		context=this;
		// Opened before init because init reads id and isuser from it.
		sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the slot unchanged.
		if(resultCode==Activity.RESULT_OK)
		{
			// The camera wrote to the file named in EXTRA_OUTPUT by getImageFromCamera, so the
			// returned intent's data is not needed.
			if(requestCode==ConstantValue.TAKE_PHOTO)
			{
				File temFile=new File(Environment.getExternalStorageDirectory()
						+ "/shundao/tempimg.jpg");
				upload_img(current_img,temFile);
			}
			else if (requestCode == ConstantValue.SELECT_PHOTO) {
				
				// Resolves the picked content URI to a file path through the media store's DATA
				// column.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				// A provider that gives no file path hands the picture over as a stream, which is
				// copied to the camera's temporary file.
				if (path == null) {
					path = Environment.getExternalStorageDirectory() + "/shundao/tempimg.jpg";
					try {
						new File(path).getParentFile().mkdirs();
						InputStream in = getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(path);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
						in.close();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				File file=new File(path);
				upload_img(current_img,file);
			}
		}
	}
	/**
	 * Binds the views and sets up the dialog, the date pickers and the brand picker, then reads
	 * the stored user state and loads the user's cars. getMyCars runs last because it needs
	 * userid.
	 */
	private void init()
	{
		img_head=(ImageView) findViewById(R.id.img_head);
		txt_phonenum=(TextView) findViewById(R.id.txt_phonenum);
		txt_phonenum.setText(getIntent().getStringExtra("phonenum"));
		btn_enter=(Button) findViewById(R.id.btn_enter);
		txt_password=(EditText) findViewById(R.id.txt_password);
		txt_recommend_code=(EditText) findViewById(R.id.txt_recommend_code);
		txt_surname=(EditText) findViewById(R.id.txt_surname);
		txt_name=(EditText) findViewById(R.id.txt_name);
		radio_man=(RadioButton) findViewById(R.id.radio_man);
		txt_cardno=(EditText) findViewById(R.id.txt_cardno);
		remindDialog=new RemindDialog(context, ConstantValue.CANCEL_SURE, 
				 new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						btn_enter.performClick();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						btn_enter.performClick();
					}
				});
		remindDialog.setRight("确定");
		remindDialog.setTitle("注册成功");
		remindDialog.setContent("获赠30里程");
		remindDialog.setCancelable(false);
		btn_driver_date=(Button) findViewById(R.id.btn_driver_date);
		txt_driverage=(TextView) findViewById(R.id.txt_driverage);
		img_driver_01=(ImageView) findViewById(R.id.img_driver_01);
		img_driver_02=(ImageView) findViewById(R.id.img_driver_02);
		year_picker=(PickerView) findViewById(R.id.year_picker);
		year_picker.setData(PickerData.getYear());
		month_picker=(PickerView) findViewById(R.id.month_picker);
		month_picker.setData(PickerData.getMonthNum());
		day_picker=(PickerView) findViewById(R.id.day_picker);
		// The day list depends on both year and month, so year and month changes each rebuild it
		// from both current values and reset the day to its first entry.
		year_picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text, int position) {
				day_picker.setData(PickerData.getDay(year_picker.getValue(),month_picker.getValue()));
				day_picker.setSelected(0);
			}
		});
		month_picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text, int position) {
				day_picker.setData(PickerData.getDay(year_picker.getValue(),month_picker.getValue()));
				day_picker.setSelected(0);
			}
		});
		// In the shown code, day_picker receives data only from these two listeners.
		year_picker.setSelected(0);
		month_picker.setSelected(0);
		linear_my_cars=(LinearLayout) findViewById(R.id.linear_my_cars);
		linear_add_car=(LinearLayout) findViewById(R.id.linear_add_car);
		new_car_type=(TextView) findViewById(R.id.new_car_type);
		new_car_output=(TextView) findViewById(R.id.new_car_output);
		new_carlogo=(ImageView) findViewById(R.id.new_carlogo);
		new_cardnum=(EditText) findViewById(R.id.new_cardnum);
		new_car_img=(ImageView) findViewById(R.id.new_car_img);
		new_enginecode=(EditText) findViewById(R.id.new_enginecode);
		brand_picker=(PickerView) findViewById(R.id.brand_picker);
		car_picker=(PickerView) findViewById(R.id.name_picker);
		carbrands=DBManager.getBrandVos(context);
		// Each entry's position equals its index in carbrands, which lets a picker position be
		// used directly as a carbrands index.
		for(int i=0;i<carbrands.size();i++)
		{
			PickerValue va=new PickerValue();
			va.value=carbrands.get(i).getName();
			va.position=i;
			brandsdata.add(va);
		}
		brand_picker.setData(brandsdata);
		brand_picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text, int position) {
				// Replacing carVos here keeps btn_sure_car's car_picker position pointing into the
				// same list that fill_car just displayed.
				carVos=DBManager.getCarByBrand(context,carbrands.get(position).getId());
				fill_car(carVos);
			}
		});
		brand_picker.setSelected(0);
		// Defaults to -1 when no id has been stored.
		userid=sp.getInt("id", -1);
		// An existing user gets the "完善" label, so btn_enter runs modify_driver instead of
		// registration.
		if(sp.getBoolean("isuser", false))btn_enter.setText("完善");
		getMyCars();
	}
	/**
	 * Rebuilds carsdata in place from the given models; each position is the model's index in
	 * list, so callers must keep that same list (carVos) for lookups.
	 */
	public void fill_car(List<CarVo> list) {
		carsdata.clear();
		for (int i = 0; i < list.size(); i++) {
			PickerValue va = new PickerValue();
			va.value = list.get(i).getModelno();
			va.position = i;
			carsdata.add(va);
		}
		car_picker.setData(carsdata);
	}
	/**
	 * 上传照片
	 * @param view
	 * @param img
	 */
	private void upload_img(final ImageView view,File img) {
		// saveMyBitmap is given the chosen file's path, but the file attached to the request is
		// tempmini.jpg in the same shundao folder.
		RequestParams params = new RequestParams();
		PhotoUtil.saveMyBitmap(img.getAbsolutePath());
		File temFile=new File(Environment.getExternalStorageDirectory()
				+ "/shundao/tempmini.jpg");
		try {
			params.put("file",temFile );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/uploadimg", params, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(super.getRequestURI().toString(), response.toString());
				try {
					// Same response pattern as every request here. Code 0 is success, code 2 shows
					// the message and logs the user out, and any other code shows the message. On
					// success the image is shown from the server, overlays close, and the relative
					// path goes into the tag that do_regist or modify_driver later reads.
					if(response.getInt("code")==0)
					{
						ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+response.getString("url"), view);
						// Clicking the mask runs do_click's mask_layout case, hiding all overlays
						// including the photo sheet.
						findViewById(R.id.mask_layout).performClick();
						view.setTag(response.getString("url"));
					}
					else if(response.getInt("code")==2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Handles clicks for all the views below by switching on the view id; unknown ids fall through
	 * to default and do nothing.
	 */
	public void do_click(View v)
	{
		switch (v.getId()) {
		case R.id.btn_top_left:
			Intent intent=new Intent(context, LoginActivity.class);
			// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
			// activities above it are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.show_personinfo:
			// Each tab hides all three sections first, so only the chosen one is visible.
			hide_linears();
			findViewById(R.id.linear_personinfo).setVisibility(View.VISIBLE);
			break;
		case R.id.show_drive:
			hide_linears();
			findViewById(R.id.linear_drive).setVisibility(View.VISIBLE);
			break;
		case R.id.show_cars:
			hide_linears();
			findViewById(R.id.linear_cars).setVisibility(View.VISIBLE);
			break;
		case R.id.img_head:
		case R.id.img_driver_01:
		case R.id.img_driver_02:
		case R.id.new_car_img:
			findViewById(R.id.mask_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
			// Only the four image views reach this case, so the cast holds, and the sheet's result
			// will be uploaded into this view.
			current_img=(ImageView) v;
			break;
		// Closes every overlay. The cancel buttons, confirm buttons and upload success reuse it
		// through performClick.
		case R.id.mask_layout:
			findViewById(R.id.mask_layout).setVisibility(View.GONE);
			findViewById(R.id.layout_car).setVisibility(View.GONE);
			findViewById(R.id.layout_photo).setVisibility(View.GONE);
			findViewById(R.id.layout_date).setVisibility(View.GONE);
			break;
		case R.id.btn_cancel_car:
		case R.id.btn_cancel_date:
		case R.id.btn_cancel_photo:
			findViewById(R.id.mask_layout).performClick();
			break;
		case R.id.btn_sure_car:
			// Brand and car picker positions index carbrands and carVos because both picker lists
			// were built with matching indices.
			CarVo carVo=carVos.get(car_picker.getPosition());
			new_car_type.setText(carbrands.get(brand_picker.getPosition()).getName()+""+carVo.getModelno());
			// Tag is "brandid,carid", for example "3,17". addMyCar splits it into brandid 3 and
			// seriesid 17.
			new_car_type.setTag(carVo.getBrandid()+","+carVo.getId());
			ImageLoader.getInstance().displayImage(
					HttpUtils.SERVERIP+"/"+carbrands.get(brand_picker.getPosition()).getCarlog(), new_carlogo);
			new_carlogo.setTag(carbrands.get(brand_picker.getPosition()).getCarlog());
			new_car_output.setText(""+carVo.getDisplacement());
			new_car_output.setTag(""+carVo.getDisplacement());
			findViewById(R.id.mask_layout).performClick();
			break;
		case R.id.btn_sure_date:
			// Strips the 年, 月 and 日 suffixes from the picker values and joins them with hyphens;
			// values "2010年", "5月" and "8日" give "2010-5-8". modify_driver sends this text as
			// driverdate.
			btn_driver_date.setText(year_picker.getValue().replaceAll("年", "")+
					"-"+month_picker.getValue().replaceAll("月", "")+"-"+
					day_picker.getValue().replaceAll("日", ""));
			Date date=new Date();
			// Date.getYear counts from 1900, hence the added 1900. The age is a plain difference
			// of years and ignores month and day.
			int age=date.getYear()+1900-Integer.valueOf(year_picker.getValue().replaceAll("年", ""));
			txt_driverage.setText(age+"年");
			txt_driverage.setTag(age);
			findViewById(R.id.mask_layout).performClick();
			break;
		case R.id.btn_driver_date:
			findViewById(R.id.mask_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_date).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_take_photo:
			getImageFromCamera();
			break;
		case R.id.btn_select_photo:
			// The result arrives in onActivityResult under SELECT_PHOTO.
			Intent selectPhoto = new Intent("android.intent.action.PICK");
			selectPhoto.setType("image/*");
			startActivityForResult(selectPhoto, ConstantValue.SELECT_PHOTO);
			break;
		case R.id.btn_add_new_car:
			addMyCar();
			break;
		case R.id.btn_enter:
			// The label drives a step-by-step flow: successful registration switches it to "进入",
			// and init sets "完善" for existing users. Any other label does nothing.
			if(btn_enter.getText().toString().equals("提交"))
			{
				do_regist();
			}
			else if(btn_enter.getText().toString().equals("进入"))
			{
				LoginActivity.auto_login(this);
			}
			else if(btn_enter.getText().toString().equals("完善"))
			{
				modify_driver();
			}
			break;
		case R.id.new_car_type:
			findViewById(R.id.mask_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_car).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_delete_my_car:
			// The tag is the server car id that getMyCars set on each row's delete button.
			deleteMyCar((Integer)v.getTag());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注册
	 */
	private void do_regist() {
		
		// Length is measured with spaces removed and must be 6 to 20, but the password sent is the
		// unstripped text.
		if(txt_password.getText().toString().replaceAll(" ", "").length()<6
				||txt_password.getText().toString().replaceAll(" ", "").length()>20)
		{
			ToastUtils.showToast(context, "请输入6-20位初始密码");
		}
		else if((txt_recommend_code.getText().toString().replaceAll(" ", "").length()<4
				&&txt_recommend_code.getText().toString().replaceAll(" ", "").length()>=1)
				||txt_recommend_code.getText().toString().replaceAll(" ", "").length()>11)
		{
			ToastUtils.showToast(context, "请输入4-11位正确推荐码");
		}
		else if(txt_surname.getText().toString().replaceAll(" ", "").length()<=0)
		{
			ToastUtils.showToast(context, "请输入姓");
		}
		else if(txt_name.getText().toString().replaceAll(" ", "").length()<=0)
		{
			ToastUtils.showToast(context, "请输入名");
		}
		else if(txt_cardno.getText().toString().length()>0&&!StringUtil.isSfz(txt_cardno.getText().toString()))
		{
			ToastUtils.showToast(context, "请输入正确的身份证");
		}
		else
		{
			RequestParams params=new RequestParams();
			params.put("umobile", txt_phonenum.getText().toString());
			// An empty referral code is sent as "0000".
			params.put("refmobile", txt_recommend_code.getText().toString().length()<=0?"0000":txt_recommend_code.getText().toString());//推荐码
			params.put("password", txt_password.getText().toString());
			params.put("cardno", txt_cardno.getText().toString());
			// Head image path comes from the tag set by upload_img; empty when no photo was
			// uploaded.
			params.put("imgurl", img_head.getTag()==null?"":img_head.getTag().toString());
			params.put("surname",txt_surname.getText().toString());
			params.put("name",txt_name.getText().toString());
			params.put("sex",radio_man.isChecked()?"M":"F");
			HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/regist", params, new BaseJsonResponse(context){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						Log.i(super.getRequestURI().toString(), response.toString());
						if(response.getInt("code")==0)
						{
							// After success the registration fields are locked and the button
							// switches to "进入". The dialog then offers that path.
							txt_cardno.setEnabled(false);
							radio_man.setEnabled(false);
							txt_surname.setEnabled(false);
							txt_name.setEnabled(false);
							txt_phonenum.setEnabled(false);
							txt_recommend_code.setEnabled(false);
							img_head.setClickable(false);
							btn_enter.setText("进入");
							remindDialog.show();
							// The new user id and the login credentials are saved so later
							// requests and auto_login can use them.
							userid=response.getJSONObject("data").getInt("userid");
							sp.edit().putInt("id", userid).
							putString("password", txt_password.getText().toString()).
							putString("phone", txt_phonenum.getText().toString()).
							commit();
						}
						else if(response.getInt("code")==2)
						{
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						}
						else
						{
							ToastUtils.showToast(context, response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 完善行驶证
	 */
	private void modify_driver() {
		// The date button has text only after btn_sure_date, and each licence image has a tag only
		// after a successful upload.
		if(btn_driver_date.getText().toString().length()<=0)
		{
			ToastUtils.showToast(context, "请选择领证日期");
		}
		else if(img_driver_01.getTag()==null
				||img_driver_02.getTag()==null)
		{
			ToastUtils.showToast(context, "请上传行驶证图片");
		}
		else
		{
			RequestParams params=new RequestParams();
			params.put("userid", userid);
			params.put("driverdate", btn_driver_date.getText().toString());
			// The two licence image paths are sent as one comma-joined string.
			params.put("cardimg", img_driver_01.getTag().toString()+","+
					img_driver_02.getTag().toString());
			HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/modify_drivecard", params
					, new BaseJsonResponse(context,false){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(super.getRequestURI().toString(), response.toString());
					try {
						if(response.getInt("code")==0)
						{
							ToastUtils.showToast(context, "信息已提交，请耐心等待认证");
							// After the data is accepted, the user is logged in straight away.
							LoginActivity.auto_login(RegistPassWordActivity.this);
						}
						else if(response.getInt("code")==2)
						{
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						}
						else
						{
							ToastUtils.showToast(context, response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 获取车辆信息
	 */
	private void getMyCars()
	{
		// Fetches the user's cars and rebuilds linear_my_cars with one inflated row per car.
		RequestParams params=new RequestParams();
		params.put("userid", userid);
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/query_carinfo", params
				, new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(super.getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code")==0)
					{
						JSONArray array=response.getJSONArray("list");
						linear_my_cars.removeAllViews();
						// The add-car form is offered only while fewer than three cars exist: two
						// cars keep it visible, three hide it.
						if(array.length()<3)
						{
							linear_add_car.setVisibility(View.VISIBLE);
						}
						else
						{
							linear_add_car.setVisibility(View.GONE);
						}
						for(int i=0;i<array.length();i++)
						{
							JSONObject object=array.getJSONObject(i);
							View view=getLayoutInflater().inflate(R.layout.item_carinfo, null);
							// The delete button and separator are hidden in every row, yet the
							// button still gets the car id as its tag for do_click.
							view.findViewById(R.id.btn_delete_my_car).setVisibility(View.GONE);
							view.findViewById(R.id.center_line).setVisibility(View.GONE);
							view.findViewById(R.id.btn_delete_my_car).setTag(object.getInt("id"));
							((TextView)view.findViewById(R.id.item_carinfo_carnum)).setText(object.getString("carnum"));
							((TextView)view.findViewById(R.id.item_carinfo_output)).setText(object.getString("output"));
							// Brand name and model text come from the local database, using the
							// ids in the response.
							CarBrandVo carBrandVo=DBManager.getBrandById(context, object.getInt("brandid"));
							CarVo carVo=DBManager.getCarById(context, object.getInt("seriesid"));
							((TextView)view.findViewById(R.id.item_carinfo_type)).setText(carBrandVo.getName()+carVo.getModelno());
							ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP+object.getString("carimgs"), 
									(ImageView)view.findViewById(R.id.item_carinfo_img));
							ImageLoader.getInstance().displayImage(
									HttpUtils.SERVERIP+"/"+array.getJSONObject(i).getString("carlog"), (ImageView)view.findViewById(R.id.item_carinfo_logo));
							// Status is compared with ValidLicenseStatus ordinals, so server codes
							// must follow the enum's declaration order. A status matching none
							// leaves the row's status text unchanged.
							if(object.getInt("status")==ConstantValue.ValidLicenseStatus.VALID_FAIL.ordinal())
							{
								((TextView)view.findViewById(R.id.item_carinfo_status)).setText("未通过");
								((TextView)view.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_red));
								// This lookup runs on the activity layout, not on the inflated
								// row.
								findViewById(R.id.icon_edit_cardno).setVisibility(View.VISIBLE);
							}
							else if(object.getInt("status")==ConstantValue.ValidLicenseStatus.VALIDING.ordinal())
							{
								((TextView)view.findViewById(R.id.item_carinfo_status)).setText("审核中");
								((TextView)view.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_yellow));
							}
							else if(object.getInt("status")==ConstantValue.ValidLicenseStatus.VALID_SUCCESS.ordinal())
							{
								((TextView)view.findViewById(R.id.item_carinfo_status)).setText("已认证");
								((TextView)view.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_green));
							}
							linear_my_cars.addView(view);
						}
					}
					else if(response.getInt("code")==2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 添加车辆
	 */
	private void addMyCar()
	{
		// These three tags are set only by btn_sure_car, so a car must be confirmed in the picker
		// before adding.
		if(new_car_type.getTag()==null||new_carlogo.getTag()==null||new_car_output.getTag()==null)
		{
			ToastUtils.showToast(context, "请选择车辆");
		}
		else if(new_cardnum.getText().toString().length()<=0)
		{
			ToastUtils.showToast(context, "请输入车牌号");
		}
		else if(new_enginecode.getText().toString().length()<=0)
		{
			ToastUtils.showToast(context, "请输入发动机号");
		}
		else
		{
			RequestParams params=new RequestParams();
			params.put("userid", userid);
			params.put("carnum", new_cardnum.getText().toString());
			params.put("enginecode", new_enginecode.getText().toString());
			params.put("carlog", new_carlogo.getTag()==null?"":new_carlogo.getTag().toString());
			params.put("output", new_car_output.getTag().toString());
			// Splits the "brandid,carid" tag written by btn_sure_car.
			String[] ids=new_car_type.getTag().toString().split(",");
			params.put("brandid", Integer.valueOf(ids[0]));
			params.put("seriesid", Integer.valueOf(ids[1]));
			HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/add_carinfo", params
					, new BaseJsonResponse(context){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(super.getRequestURI().toString(), response.toString());
					try {
						if(response.getInt("code")==0)
						{
							// Clears the form and its tags so the next add needs a fresh car
							// choice, then reloads the list to show the new car.
							new_cardnum.setText("");
							new_enginecode.setText("");
							new_carlogo.setTag(null);
							new_carlogo.setImageResource(R.drawable.img_default_car_head);
							new_car_output.setText("");
							new_car_output.setTag(null);
							new_car_type.setTag(null);
							new_car_type.setText("");
							getMyCars();
						}
						else if(response.getInt("code")==2)
						{
							Toast.makeText(context, response.getString("message"), 2000).show();
							LoginActivity.loginout(context);
						}
						else
						{
							ToastUtils.showToast(context, response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 删除车辆
	 * @param id
	 */
	private void deleteMyCar(int id)
	{
		// On success the list is reloaded, which also re-evaluates whether the add-car form is
		// shown.
		RequestParams params=new RequestParams();
		params.put("carid", id);
		HttpUtils.post(context, HttpUtils.SERVERIP+"/shundao/delete_car", params, 
				new BaseJsonResponse(context){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(super.getRequestURI().toString(), response.toString());
				try {
					if(response.getInt("code")==0)
					{
						getMyCars();
					}
					else if(response.getInt("code")==2)
					{
						Toast.makeText(context, response.getString("message"), 2000).show();
						LoginActivity.loginout(context);
					}
					else
					{
						ToastUtils.showToast(context, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	protected void getImageFromCamera() {
		// The photo is written to external storage, so a camera capture is started only when that
		// storage is mounted.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File temFile=new File(Environment.getExternalStorageDirectory()
					+ "/shundao/tempimg.jpg");
			// Removes an earlier photo at this path before the camera writes a new one.
			if(temFile.exists())
				temFile.delete();
			// The camera writes the full image to this file, which onActivityResult then reads
			// under TAKE_PHOTO.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(temFile));
			startActivityForResult(getImageByCamera,ConstantValue.TAKE_PHOTO);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Hides the three sections; each tab click calls this before showing its own section.
	 */
	private void hide_linears()
	{
		findViewById(R.id.linear_personinfo).setVisibility(View.GONE);
		findViewById(R.id.linear_drive).setVisibility(View.GONE);
		findViewById(R.id.linear_cars).setVisibility(View.GONE);
	}
}
