/*
 * Builds a flat record of one trip listing from a JSON object: driver name, phone, start and end
 * addresses, date, seats, counts, star level, distance, cost and money. The constructor reads
 * every field from the JSON object. It checks each key with isNull, so an absent key or a JSON
 * null gives a fixed default instead of an exception. The phone is read before the name because an
 * empty name falls back to a shortened form of the phone. After construction the object is a plain
 * bean whose getters and setters read and write the fields directly.
 */
package com.selveno.domain;

import com.selveno.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPersonMessageVo {
	private int id;
	private String dirvername;
	private int ralanum;
	private int pingnum;
	private int judgement;
	private int startnum;
	private String imgurl;
	private String startaddr;
	private String endaddr;
	private String date;
	private int seatnum;
	private boolean isdriver;
	private boolean isverify;
	private int starlevel;
	private String phone;
	private float kilometer;
	private int ralacost;
	private float money;
	private String carnum;
	private String areaid; //不一定有
	/**
	 * Reads all keys in a single pass with no presets. If any read throws JSONException, the pass
	 * stops and the trace is printed. The fields not yet reached then keep Java defaults: null for
	 * strings, 0 for numbers and false for flags.
	 */
	public FindPersonMessageVo(JSONObject json) {
		super();
		try {
			// An absent or null id gives 0, like the other numbers, and the later reads still run.
			this.id = json.isNull("id") ? 0 : json.getInt("id");
			// The phone comes from the umobile key and must be set before the name fallback two
			// lines below.
			this.phone = json.isNull("umobile") ? "" : json.getString("umobile");
			this.dirvername = json.isNull("drivername") ? "" : json.getString("drivername");
			// An empty or absent drivername is replaced by StringUtil.getShortPhone applied to the
			// phone; a non-empty name is kept as sent.
			this.dirvername = (dirvername.length() > 0) ? dirvername : StringUtil.getShortPhone(this.phone);
			this.ralanum = json.isNull("ralanum") ? 0 : json.getInt("ralanum");
			this.pingnum = json.isNull("pingnum") ? 0 : json.getInt("pingnum");
			this.judgement = json.isNull("judgement")?0:json.getInt("judgement");
			this.startnum = json.isNull("startnum") ? 0 : json.getInt("startnum");
			this.imgurl = json.isNull("imgurl") ? "" : json.getString("imgurl");
			this.startaddr = json.isNull("startaddr") ? "" : json.getString("startaddr");
			this.endaddr = json.isNull("endaddr") ? "" : json.getString("endaddr");
			// The date comes from the startdate key and falls back to the string "0", not to the
			// empty string the other text fields use.
			this.date = json.isNull("startdate") ? "0" : json.getString("startdate");
			this.seatnum = json.isNull("seatnum")?0:json.getInt("seatnum");
			this.isdriver = json.isNull("isdriver")?false:json.getBoolean("isdriver");
			this.isverify = json.isNull("isverify")?false:json.getBoolean("isverify");
			this.starlevel = json.isNull("starlevel")?0:json.getInt("starlevel");
			// The JSON number is read as a double and narrowed to float, so a value like
			// 12.345678901 keeps only about seven significant digits; an absent key gives 0.
			this.money = (float) (json.isNull("money")?0:json.getDouble("money"));
			this.ralacost = json.isNull("ralacost")?0:json.getInt("ralacost");
			// The same double-to-float narrowing as money applies; an absent kilometer gives 0.0.
			this.kilometer = (float) (json.isNull("kilometer") ? 0.0 : json.getDouble("kilometer"));
			this.carnum = json.isNull("carnum") ? "" : json.getString("carnum");
			this.areaid = json.isNull("areaid") ? "" : json.getString("areaid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public int getRalanum() {
		return ralanum;
	}
	public void setRalanum(int ralanum) {
		this.ralanum = ralanum;
	}
	public int getPingnum() {
		return pingnum;
	}
	public void setPingnum(int pingnum) {
		this.pingnum = pingnum;
	}
	public int getStartnum() {
		return startnum;
	}
	public void setStartnum(int startnum) {
		this.startnum = startnum;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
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
	public boolean isIsdriver() {
		return isdriver;
	}
	public void setIsdriver(boolean isdriver) {
		this.isdriver = isdriver;
	}
	public boolean isIsverify() {
		return isverify;
	}
	public void setIsverify(boolean isverify) {
		this.isverify = isverify;
	}
	public int getStarlevel() {
		return starlevel;
	}
	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}
	public int getJudgement() {
		return judgement;
	}
	public void setJudgement(int judgement) {
		this.judgement = judgement;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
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
