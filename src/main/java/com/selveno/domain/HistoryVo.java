/*
 * Builds one history entry from a JSON object: addresses, start date, seats, driver details,
 * counts, star level, an output amount kept as text, and verified and driver flags. The
 * constructor first presets every field and then overwrites each one from its JSON key. So if a
 * JSONException stops parsing part-way, the remaining fields keep those presets rather than null.
 * Presets are -1 for id and type, 0 for other numbers, empty strings and false flags. Getters and
 * setters give plain access afterwards.
 */
package com.selveno.domain;

import com.selveno.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryVo {
	private int id;
	private int type;
	private String carlogo;
	private String imgurl;
	private String drivername;
	private String phone;

	private int totalseats;
	private int seatnum;
	private int driverage;
	private String startdate;
	private int pingnum;
	private int judgenum;
	private int starlevel;
	private String startaddr;
	private String endaddr;

	/**
	 * Holds text built from a float, not a number; see how the constructor fills it.
	 */
	private String output;

	private boolean isverfiy;
	private boolean isdriver;

	/**
	 * The presets and the JSON fallbacks differ for startdate. It stays empty if parsing stops
	 * before that key, but becomes "0" if the key is absent.
	 */
	public HistoryVo(JSONObject json) {
		super();
		this.id = -1;
		this.type = -1;
		this.carlogo = "";
		this.imgurl="";
		this.drivername="";
		this.phone="";
		
		this.totalseats = 0;
		this.seatnum = 0;
		this.driverage = 0;
		this.startdate = "";
		this.pingnum = 0;
		this.judgenum = 0;
		this.starlevel = 0;
		this.startaddr = "";
		this.endaddr = "";
		
		this.output="";
		
		this.isverfiy=false;
		this.isdriver=false;

		try {
			// An absent id or type gives -1, the same as the preset.
			this.id = json.isNull("id")?-1:json.getInt("id");
			this.type = json.isNull("type")?-1:json.getInt("type");
			this.carlogo = json.isNull("carlogo") ? "" : json.getString("carlogo");
			this.imgurl = json.isNull("imgurl") ? "" : json.getString("imgurl");
			this.phone = json.isNull("umobile") ? "" : json.getString("umobile");
			this.drivername = json.isNull("drivername") ? "" : json.getString("drivername");
			// The name falls back to StringUtil.getShortPhone of the phone read two lines above
			// when drivername is empty or absent.
			this.drivername = (drivername.length() > 0) ? drivername : StringUtil.getShortPhone(this.phone);
			this.totalseats = json.isNull("totalseats") ? 0 : json.getInt("totalseats");
			this.seatnum = json.isNull("seatnum") ? 0 : json.getInt("seatnum");
			this.driverage = json.isNull("driverage") ? 0 : json.getInt("driverage");
			this.startdate = json.isNull("startdate") ? "0" : json.getString("startdate");
			this.pingnum = json.isNull("pingnum") ? 0 : json.getInt("pingnum");
			// judgenum is filled from the carrynum key, not from a key of its own name.
			this.judgenum = json.isNull("carrynum") ? 0 : json.getInt("carrynum");
			this.starlevel = json.isNull("starlevel") ? 0 : json.getInt("starlevel");
			this.startaddr = json.isNull("startaddr") ? "" : json.getString("startaddr");
			this.endaddr = json.isNull("endaddr") ? "" : json.getString("endaddr");
			
			// Stores output as the text of a float. A JSON value of 3 becomes "3.0", 2.5 becomes
			// "2.5", and an absent key gives "0.0" rather than the preset empty string.
			this.output=""+(float)(json.isNull("output")?0.0:(json.getDouble("output")));
			
			// The isverfiy field is read from the isverify key.
			this.isverfiy=json.isNull("isverify")?false:json.getBoolean("isverify");
			this.isdriver=json.isNull("isdriver")?false:json.getBoolean("isdriver");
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCarlogo() {
		return carlogo;
	}

	public void setCarlogo(String carlogo) {
		this.carlogo = carlogo;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public int getTotalseats() {
		return totalseats;
	}

	public void setTotalseats(int totalseats) {
		this.totalseats = totalseats;
	}

	public int getSeatnum() {
		return seatnum;
	}

	public void setSeatnum(int seatnum) {
		this.seatnum = seatnum;
	}

	public int getDriverage() {
		return driverage;
	}

	public void setDriverage(int driverage) {
		this.driverage = driverage;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public int getPingnum() {
		return pingnum;
	}

	public void setPingnum(int pingnum) {
		this.pingnum = pingnum;
	}

	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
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

	public int getJudgenum() {
		return judgenum;
	}

	public void setJudgenum(int judgenum) {
		this.judgenum = judgenum;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public boolean isIsverfiy() {
		return isverfiy;
	}

	public void setIsverfiy(boolean isverfiy) {
		this.isverfiy = isverfiy;
	}

	public boolean isIsdriver() {
		return isdriver;
	}

	public void setIsdriver(boolean isdriver) {
		this.isdriver = isdriver;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
