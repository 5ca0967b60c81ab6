/*
 * Holds one ride listing from a JSON object: route, start date, seats, money, distance, and the
 * driver's name, phone, car and rating fields. Each value falls back to a default when its key is
 * absent or null. The constructor is the only place that reads JSON; the setters change single
 * fields afterwards.
 */
package com.selveno.domain;

import com.selveno.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindCarMessageVo {
	private String phone;
	private String carnum;
	private int driverage;
	private String areaid, output, carlogo, startaddr, endaddr, date;
	private String dirvername;
	/**
	 * These fields carry no initializers, so any that the constructor does not reach stay null or
	 * 0.
	 */
	private int id, judgenum, starlevel, seatnum, totalseats, ralacost;
	private float money, kilometer;

	public FindCarMessageVo(JSONObject job) {
		try {
			// Unlike the other value classes, a missing id becomes 0, not -1.
			id = job.isNull("id") ? 0 : job.getInt("id");
			phone = job.isNull("umobile") ? "" : job.getString("umobile");
			dirvername = job.isNull("drivername") ? "" : job
					.getString("drivername");
			// An empty or missing driver name is replaced by StringUtil.getShortPhone of the
			// umobile value, so phone must be read first.
			dirvername = dirvername.length() > 0 ? dirvername : StringUtil
					.getShortPhone(phone);
			// Stored as the text of a float: 2 becomes "2.0", 1.5 stays "1.5", and an absent value
			// gives "0.0". These are the forms that CarVo.getOutputStr compares against.
			output = (job.isNull("output") ? (float) 0 : (float) job
					.getDouble("output")) + "";
			// judgenum is taken from the carrynum key.
			judgenum = job.isNull("carrynum") ? 0 : job.getInt("carrynum");
			starlevel = job.isNull("starlevel") ? 0 : job.getInt("starlevel");
			carlogo = job.isNull("carlogo") ? "" : job.getString("carlogo");
			startaddr = job.isNull("startaddr") ? "" : job
					.getString("startaddr");
			endaddr = job.isNull("endaddr") ? "" : job.getString("endaddr");
			// The start date is kept as the raw text from the JSON, or "0" when absent, with no
			// formatting.
			date = job.isNull("startdate") ? "0" : job.getString("startdate");
			seatnum = job.isNull("seatnum") ? 0 : job.getInt("seatnum");
			totalseats = job.isNull("totalseats") ? 0 : job
					.getInt("totalseats");

			// money and kilometer are read as double and narrowed to float.
			money = job.isNull("money") ? 0 : (float) job.getDouble("money");
			kilometer = job.isNull("kilometer") ? 0 : (float) job
					.getDouble("kilometer");

			ralacost = job.isNull("ralacost") ? 0 : job.getInt("ralacost");

			carnum = job.isNull("carnum") ? "" : job.getString("carnum");
			driverage = job.isNull("driverage") ? 0 : job.getInt("driverage");
			areaid = job.isNull("areaid") ? "" : job.getString("areaid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDriverage() {
		return driverage;
	}

	public void setDriverage(int driverage) {
		this.driverage = driverage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDirvername() {
		return dirvername;
	}

	public void setDirvername(String dirvername) {
		this.dirvername = dirvername;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public int getJudgenum() {
		return judgenum;
	}

	public void setJudgenum(int judgenum) {
		this.judgenum = judgenum;
	}

	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}

	public String getCarlogo() {
		return carlogo;
	}

	public void setCarlogo(String carlogo) {
		this.carlogo = carlogo;
	}

	public String getStartaddr() {
		return startaddr;
	}

	public void setStartaddr(String startaddr) {
		this.startaddr = startaddr;
	}

	public String getEndaddr() {
		return endaddr;
	}

	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSeatnum() {
		return seatnum;
	}

	public void setSeatnum(int seatnum) {
		this.seatnum = seatnum;
	}

	public int getTotalseats() {
		return totalseats;
	}

	public void setTotalseats(int totalseats) {
		this.totalseats = totalseats;
	}

	public float getKilometer() {
		return kilometer;
	}

	public void setKilometer(float kilometer) {
		this.kilometer = kilometer;
	}

	public int getRalacost() {
		return ralacost;
	}

	public void setRalacost(int ralacost) {
		this.ralacost = ralacost;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

}
