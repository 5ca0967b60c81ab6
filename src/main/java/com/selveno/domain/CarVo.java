/*
 * Holds one car model, filled from a tb_car row, from a JSON object or through setters, and maps a
 * displacement string to a class label.
 */
package com.selveno.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class CarVo {
	int id = -1;
	String series = "";
	int brandid = -1;
	float price = 0.0f;
	String modelno = "";
	float displacement = 0.0f;
	/**
	 * carbrand, carnum and mycarid are never set by the JSON constructor; they only change through
	 * setters.
	 */
	String carbrand = "";
	String carnum = "";
	
	//代表我的车辆Id
	int mycarid = -1;

	public CarVo() {
		super();
	}

	public CarVo(JSONObject jObject) {
		try {
			id = jObject.isNull("id") ? -1 : jObject.getInt("id");
			series = jObject.isNull("series") ? "" : jObject
					.getString("series");
			brandid = jObject.isNull("brandid") ? -1 : jObject
					.getInt("brandid");
			price = jObject.isNull("price") ? 0.0f : (float) jObject
					.getDouble("price");
			// The JSON key name becomes modelno and output becomes displacement; price and output
			// are read as double and narrowed to float.
			modelno = jObject.isNull("name") ? "" : jObject.getString("name");
			displacement = jObject.isNull("output") ? 0.0f : (float) jObject
					.getDouble("output");
		} catch (JSONException e) {
			// A wrongly typed value ends parsing here, so later fields keep their defaults.
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getModelno() {
		return modelno;
	}

	public void setModelno(String modelno) {
		this.modelno = modelno;
	}

	public float getDisplacement() {
		return displacement;
	}

	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}

	public String getCarbrand() {
		return carbrand;
	}

	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public int getMycarid() {
		return mycarid;
	}

	public void setMycarid(int mycarid) {
		this.mycarid = mycarid;
	}

	
	/**
	 * 根据排量数值，返回排量描述
	 */
	public static String getOutputStr(String output){
		String outputstr="";
		// Matching is exact text: "2" and "2.0" both give the same label, but "2.50" or "1.8" give
		// an empty string. A float printed with + "", as FindCarMessageVo does for output, yields
		// forms like "1.5" and "2.0" that match.
		if(	output.equals("1.0") || output.equals("1")){
			outputstr="经济";
		}else if(output.equals("1.5")){
			outputstr="舒适";
			
		}else if(output.equals("2.0") || output.equals("2")){
			outputstr="商务";
		}else if(output.equals("2.5")){
			outputstr="豪华";
		}else{
			outputstr="";
		}
		
		return outputstr;
	}
}
