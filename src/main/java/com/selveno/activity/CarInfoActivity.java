/*
 * Shows the signed-in user's registered cars, loaded from the server, and lets the user add a car
 * through a three-level picker (head letter, brand, model) filled from the local database, or
 * delete a car after confirming in a dialog. The brand and model pickers display carbrands and
 * carVos, so a picker position is also an index into those lists. The chosen model is kept in view
 * tags on the type, logo and output views; addMyCar reads those tags and clears them after a
 * successful add. Every request posts the stored user id. Each successful add or delete reloads
 * the list through getMyCars.
 */
package com.selveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selveno.utils.StringUtil;
import com.selveno.utils.ToastUtils;
import com.selveno.view.PickerValue;
import com.selveno.view.PickerView;
import com.selveno.view.RemindDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handling is the same for all three requests: code 0 is success, code 2 shows the
 * message and logs the user out, and any other code shows the server message.
 */
public class CarInfoActivity extends Activity {
    LinearLayout linear_my_cars, linear_add_car;

    TextView new_car_type, new_car_output;
    ImageView new_carlogo, new_car_img;
    EditText new_cardnum, new_enginecode;
    PickerView brand_head_picker, brand_picker, car_picker;
    Context context;
    SharedPreferences sp;
    /**
     * Brands currently shown in the brand picker, in picker order. It is replaced only when a head
     * letter has brands, so brand_picker positions always index into it.
     */
    List<CarBrandVo> carbrands = new ArrayList<>();
    /**
     * Models of the selected brand, in car picker order; the confirm button indexes it by
     * car_picker.getPosition().
     */
    List<CarVo> carVos = new ArrayList<>();
    /**
     * Entries for the head-letter picker; a position in this list is also used as an index into
     * PickerData.heads, so the two must line up.
     */
    List<PickerValue> headnum = new ArrayList<>();
    List<PickerValue> brandsdata = new ArrayList<>();
    List<PickerValue> carsdata = new ArrayList<>();
    RemindDialog remindDialog;
    /**
     * Server id of the car waiting for delete confirmation; -1 means none, and the dialog's
     * confirm button then only dismisses.
     */
    int deletecarid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinfo);
        // The user id is read from the "id" key of this preferences file. When the key is absent,
        // -1 is sent to the server.
        sp = getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE);
        context = this;
        init();
    }

    private void init() {
        // The first listener is the cancel action and only dismisses. The second is the confirm
        // action, which deletes the pending car.
        remindDialog = new RemindDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deletecarid != -1) {
                    // The dialog is not dismissed here; deleteMyCar dismisses it once the server
                    // answers.
                    deleteMyCar(deletecarid);
                } else {
                    remindDialog.dismiss();
                }
            }
        });
        linear_my_cars = (LinearLayout) findViewById(R.id.linear_my_cars);
        linear_add_car = (LinearLayout) findViewById(R.id.linear_add_car);
        new_car_type = (TextView) findViewById(R.id.new_car_type);
        new_car_output = (TextView) findViewById(R.id.new_car_output);
        new_carlogo = (ImageView) findViewById(R.id.new_carlogo);
        new_car_img = (ImageView) findViewById(R.id.new_car_img);
        new_cardnum = (EditText) findViewById(R.id.new_cardnum);
        new_enginecode = (EditText) findViewById(R.id.new_enginecode);
        // Requests the car list while the rest of the screen is still being set up; rows are added
        // to linear_my_cars when the response is handled.
        getMyCars();
        brand_head_picker = (PickerView) findViewById(R.id.brand_head_picker);
        brand_picker = (PickerView) findViewById(R.id.brand_picker);
        car_picker = (PickerView) findViewById(R.id.name_picker);
        headnum = PickerData.getHeadNum();
        brand_head_picker.setData(headnum);
        brand_head_picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                // The brand list and the brand picker are replaced only when this head letter has
                // at least one brand, so carbrands keeps the list the brand picker shows.
                List<CarBrandVo> brands = DBManager.getBrandByHead(context, PickerData.heads[position]);
                if (brands.size() > 0) {
                    carbrands = brands;
                    fill_brand(carbrands);
                }
            }
        });
        // The position indexes carbrands, which is valid because fill_brand builds brandsdata from
        // carbrands in the same order.
        brand_picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                carVos = DBManager.getCarByBrand(context, carbrands.get(position).getId());
                fill_car(carVos);
            }
        });
        // Starts on the first head letter. The brand and model pickers are filled by the listeners
        // above, through fill_brand and fill_car.
        brand_head_picker.setSelected(0);
    }

    /**
     * Builds one picker value per brand, with the brand name and its list index. For example, the
     * third brand gets position 2, which maps back to carbrands.get(2). The first entry is
     * selected only when the list is not empty.
     */
    public void fill_brand(List<CarBrandVo> list) {
        brandsdata.clear();
        for (int i = 0; i < list.size(); i++) {
            PickerValue va = new PickerValue();
            va.value = list.get(i).getName();
            va.position = i;
            brandsdata.add(va);
        }
        brand_picker.setData(brandsdata);
        if (brandsdata.size() > 0)
            brand_picker.setSelected(0);
    }

    /**
     * Does the same as fill_brand for models, using the model number as the shown text and the
     * list index as the position.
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
        if (carsdata.size() > 0)
            car_picker.setSelected(0);
    }

    /**
     * Routes clicks by view id.
     */
    public void do_click(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.linear_new_car_type:
                // Opens the mask and the car picker panel.
                findViewById(R.id.mask_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_car).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_add_new_car:
                addMyCar();
                break;
            // Tapping the mask or the cancel button hides the mask layout. The confirm branch
            // below reuses this through performClick.
            case R.id.mask_layout:
            case R.id.btn_cancel_car:
                findViewById(R.id.mask_layout).setVisibility(View.GONE);
                break;
            case R.id.btn_sure_car:
                // Reads the current picker positions into carVos and carbrands, so both lists must
                // still be the ones last given to the pickers.
                CarVo carVo = carVos.get(car_picker.getPosition());
                new_car_type.setText(carbrands.get(brand_picker.getPosition()).getName() + carVo.getModelno());
                // The tag stores "brandid,carid"; for brand 3 and model 17 it is "3,17". addMyCar
                // splits it into brandid and seriesid.
                new_car_type.setTag(carVo.getBrandid() + "," + carVo.getId());
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + "/" + carbrands.get(brand_picker.getPosition()).getCarlog(), new_carlogo);
                // The logo tag holds the logo path without the server prefix; this path is what
                // addMyCar sends as carlog.
                new_carlogo.setTag(carbrands.get(brand_picker.getPosition()).getCarlog());
                String outputstr = "";
                // Only displacements of exactly 1.0, 1.5, 2.0 and 2.5 get a type label. Any other
                // value leaves the text empty, while the tag below still holds the number.
                if (carVo.getDisplacement() == 1.0) {
                    outputstr = "经济型";
                } else if (carVo.getDisplacement() == 1.5) {
                    outputstr = "舒适型";
                } else if (carVo.getDisplacement() == 2.0) {
                    outputstr = "商务型";
                } else if (carVo.getDisplacement() == 2.5) {
                    outputstr = "豪华型";
                }
                new_car_output.setText(outputstr);
                // The displacement is kept as a string, for example "1.5", and is sent as the
                // output parameter.
                new_car_output.setTag(String.valueOf(carVo.getDisplacement()));
                findViewById(R.id.mask_layout).performClick();
                break;
            case R.id.btn_delete_my_car:
                // Clears any earlier pending id before the new one is read from the button's tag.
                deletecarid = -1;
                remindDialog.show();
                remindDialog.setContent("您确定要删除这辆车？");
                remindDialog.setRight("确定");
                // The tag was set in getMyCars to the server id of that row's car.
                deletecarid = (Integer) v.getTag();
                break;
        }
    }

    /**
     * Checks run in this order: a model has been picked (all three tags are set), the plate is not
     * empty, the plate format is valid, and the engine code is not empty. The first failure shows
     * a toast and returns without sending a request.
     */
    private void addMyCar() {
        if (new_car_type.getTag() == null || new_carlogo.getTag() == null || new_car_output.getTag() == null) {
            ToastUtils.showToast(context, "请选择车辆");
            return;
        }
        if (new_cardnum.getText().toString().length() <= 0) {
            ToastUtils.showToast(context, "请输入车牌号");
            return;
        }
        // The plate is upper-cased before the check, and the same upper-cased text is what gets
        // sent.
        if (!StringUtil.isCarNo(new_cardnum.getText().toString().toUpperCase())) {
            ToastUtils.showToast(context, "车牌号格式错误");
            return;
        }
        if (new_enginecode.getText().toString().length() <= 0) {
            ToastUtils.showToast(context, "请输入发动机号");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", sp.getInt("id", -1));
        params.put("carnum", new_cardnum.getText().toString().toUpperCase());
        params.put("enginecode", new_enginecode.getText().toString());
        params.put("carlog", new_carlogo.getTag() == null ? "" : new_carlogo.getTag().toString());
        params.put("output", new_car_output.getTag().toString());
        // Parses the "brandid,carid" tag set by the confirm button. This assumes the tag has
        // exactly that form.
        String[] ids = new_car_type.getTag().toString().split(",");
        params.put("brandid", Integer.valueOf(ids[0]));
        params.put("seriesid", Integer.valueOf(ids[1]));
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/add_carinfo", params, new BaseJsonResponse(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(), response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        // Resets the form fields and every tag, so the next add needs a fresh
                        // model pick, then reloads the list.
                        new_cardnum.setText("");
                        new_enginecode.setText("");
                        new_carlogo.setTag(null);
                        new_carlogo.setImageResource(R.drawable.img_default_car_head);
                        new_car_output.setText("");
                        new_car_output.setTag(null);
                        new_car_type.setTag(null);
                        new_car_type.setText("");
                        getMyCars();
                    } else if (response.getInt("code") == 2) {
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
     * Posts the user id and the car id; on code 0 it reloads the list.
     */
    private void deleteMyCar(int carid) {
        RequestParams params = new RequestParams();
        params.put("userid", sp.getInt("id", -1));
        params.put("carid", carid);
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/delete_car", params, new BaseJsonResponse(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(), response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        getMyCars();
                    } else if (response.getInt("code") == 2) {
                        Toast.makeText(context, response.getString("message"), 2000).show();
                        LoginActivity.loginout(context);
                    } else {
                        ToastUtils.showToast(context, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after every handled response, whatever its code or a
                // parse failure. It stays open until the server replies.
                remindDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the car list rows from the server's "list" array, one inflated item_carinfo view
     * per car.
     */
    private void getMyCars() {
        RequestParams params = new RequestParams();
        params.put("userid", sp.getInt("id", -1));
        HttpUtils.post(context, HttpUtils.SERVERIP + "/shundao/query_carinfo", params, new BaseJsonResponse(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(getRequestURI().toString(), response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        JSONArray array = response.getJSONArray("list");
                        // Old rows are removed first, so repeated reloads after an add or delete
                        // do not duplicate cars.
                        linear_my_cars.removeAllViews();
                        // The add-car section is shown only while the user has fewer than three
                        // cars; two cars show it, and three or more hide it.
                        if (array.length() < 3) {
                            linear_add_car.setVisibility(View.VISIBLE);
                        } else {
                            linear_add_car.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            View item_carinfo = getLayoutInflater().inflate(R.layout.item_carinfo, null);
                            // The delete button carries the car's server id, which do_click reads
                            // into deletecarid.
                            item_carinfo.findViewById(R.id.btn_delete_my_car).setTag(data.getInt("id"));
                            ((TextView) item_carinfo.findViewById(R.id.item_carinfo_carnum)).setText(data.getString("carnum"));
                            ((TextView) item_carinfo.findViewById(R.id.item_carinfo_enginecode)).setText(data.getString("enginecode"));
                            ((TextView) item_carinfo.findViewById(R.id.item_carinfo_output)).setText(data.getString("output"));
                            // Brand and model details come from the local database using the ids
                            // returned by the server.
                            CarBrandVo carBrandVo = DBManager.getBrandById(context, data.getInt("brandid"));
                            CarVo carVo = DBManager.getCarById(context, data.getInt("seriesid"));
                            String outputstr = "";
                            // The output text is computed again from the local model's
                            // displacement with the same four labels. It replaces the server's
                            // output value set just above.
                            if (carVo.getDisplacement() == 1.0) {
                                outputstr = "经济型";
                            } else if (carVo.getDisplacement() == 1.5) {
                                outputstr = "舒适型";
                            } else if (carVo.getDisplacement() == 2.0) {
                                outputstr = "商务型";
                            } else if (carVo.getDisplacement() == 2.5) {
                                outputstr = "豪华型";
                            }
                            ((TextView) item_carinfo.findViewById(R.id.item_carinfo_output)).setText(outputstr);
                            ((TextView) item_carinfo.findViewById(R.id.item_carinfo_type)).setText(carBrandVo.getName() +
                                    carVo.getModelno());
                            // The logo path is joined to the server address with "/"; the image
                            // path below is appended directly.
                            ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + "/" + array.getJSONObject(i).getString("carlog"),
                                    (ImageView) item_carinfo.findViewById(R.id.item_carinfo_logo));
                            ImageLoader.getInstance().displayImage(HttpUtils.SERVERIP + data.getString("carimgs"),
                                    (ImageView) item_carinfo.findViewById(R.id.item_carinfo_img));
                            // The raw status number is kept as the tag.
                            item_carinfo.findViewById(R.id.item_carinfo_status).setTag(data.getInt("status"));
                            // DEFAULT is shown as waiting for completion, with the fail description
                            // hidden.
                            if (data.getInt("status") == ConstantValue.ValidLicenseStatus.DEFAULT.ordinal()) {
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setText("待完善");
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_red));
                                // Statuses are compared with the ordinals of
                                // ConstantValue.ValidLicenseStatus, so the server codes must
                                // follow that enum's declaration order. A status matching none of
                                // the four keeps the layout's default text.
                                item_carinfo.findViewById(R.id.txt_carinfo_faildesc).setVisibility(View.GONE);
                            } else if (data.getInt("status") == ConstantValue.ValidLicenseStatus.VALID_FAIL.ordinal()) {
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setText("未通过");
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_red));
                                // Only a failed validation shows the fail description, prefixed to
                                // the server's faildesc text.
                                item_carinfo.findViewById(R.id.txt_carinfo_faildesc).setVisibility(View.VISIBLE);
                                ((TextView) item_carinfo.findViewById(R.id.txt_carinfo_faildesc)).setText("未通过原因：" + data.getString("faildesc"));
                            } else if (data.getInt("status") == ConstantValue.ValidLicenseStatus.VALIDING.ordinal()) {
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setText("审核中");
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_yellow));
                                item_carinfo.findViewById(R.id.txt_carinfo_faildesc).setVisibility(View.GONE);
                            } else if (data.getInt("status") == ConstantValue.ValidLicenseStatus.VALID_SUCCESS.ordinal()) {
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setText("已认证");
                                ((TextView) item_carinfo.findViewById(R.id.item_carinfo_status)).setTextColor(getResources().getColor(R.color.text_green));
                                item_carinfo.findViewById(R.id.txt_carinfo_faildesc).setVisibility(View.GONE);
                            }
                            // Rows are appended in the order of the server's array.
                            linear_my_cars.addView(item_carinfo);
                        }
                    } else if (response.getInt("code") == 2) {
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
}
