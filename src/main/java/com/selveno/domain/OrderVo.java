/*
 * Holds one order, either with fixed defaults or filled from a JSON object, and is Serializable.
 * Both constructors first set the same presets, and the JSON constructor then overwrites each
 * field from its key. Each key has its own fallback for when it is absent or null. Some fallbacks
 * differ from the presets: pingnum, judgement, starlevel and status become -1 when absent, but
 * stay 0 if parsing stops before them. Two static helpers need no instance: getStatusStr maps a
 * status code to a display label, and countRala computes an integer amount from a rate, a seat
 * count and a distance.
 */
package com.selveno.domain;

import com.selveno.constants.ConstantValue;
import com.selveno.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int messageid;
	private int id;
	private int updateuserid;
	private String dirvername; // 昵称
	private boolean verify;
	private int pingnum;
	private int judgement;
	private int starlevel;
	private String imgurl;
	private String carlogo;
	private String startaddr;
	private String endaddr;
	private String date;
	private int seatnum;
	private boolean isdriver;
	/**
	 * Holds the ordinal of a ConstantValue.OrderStatus constant as an int, which getStatusStr
	 * turns into a label. A value of -1 means the JSON had no status.
	 */
	private int status;
	private boolean cancelable;
	/**
	 * All four coordinates are 0.0 when unset or when their keys are absent.
	 */
	private double startlongitude;
	private double startlatitude;
	private double endlongitude;
	private double endlatitude;
	private float kilometer;
	private int ralacost;
	private float money;

	/**
	 * Holds the text form of a float amount. It is "0" from the no-argument constructor, but "0.0"
	 * when the JSON key is absent.
	 */
	private String output;

	/**
	 * Both ids are -1 when unset or when their keys are absent.
	 */
	private int passengerid;
	private int driverid;

	private String umobile;

	/**
	 * Starts at 1, not 0, in both constructors and when the totalseats key is absent.
	 */
	private int totalseat;

	private String carnum; // 车牌号码

	private int driverage; // 车龄/驾龄

	/**
	 * Every field starts from a fixed default: -1 for messageid, id and the user ids, empty
	 * strings, 0 for counts, false for flags, 0.0 for coordinates and amounts, "0" for output and
	 * 1 for totalseat. The JSON constructor repeats the same block, so any change here must be
	 * copied there.
	 */
	public OrderVo() {
		super();
		this.messageid = -1;
		this.id = -1;
		this.updateuserid = -1;
		this.dirvername = "";
		this.verify = false;
		this.pingnum = 0;
		this.judgement = 0;
		this.starlevel = 0;
		this.imgurl = "";
		this.carlogo = "";
		this.startaddr = "";
		this.endaddr = "";
		this.date = "";
		this.seatnum = 0;
		this.isdriver = false;
		this.status = 0;
		this.cancelable = false;
		this.startlongitude = 0.0;
		this.startlatitude = 0.0;
		this.endlongitude = 0.0;
		this.endlatitude = 0.0;

		this.kilometer = 0.0f;
		this.ralacost = 0;
		this.money = 0.0f;

		this.output = "0";

		this.passengerid = -1;
		this.driverid = -1;

		this.umobile = "";

		this.totalseat = 1;

		this.carnum = "";
		this.driverage = 0;
	}

	/**
	 * Presets the same defaults as the no-argument constructor, then reads each key once. A
	 * JSONException from any read stops the remaining reads, prints the trace and leaves later
	 * fields at their presets.
	 */
	public OrderVo(JSONObject json) {
		super();
		this.messageid = -1;
		this.id = -1;
		this.updateuserid = -1;
		this.dirvername = "";
		this.verify = false;
		this.pingnum = 0;
		this.judgement = 0;
		this.starlevel = 0;
		this.imgurl = "";
		this.carlogo = "";
		this.startaddr = "";
		this.endaddr = "";
		this.date = "";
		this.seatnum = 0;
		this.isdriver = false;
		this.status = 0;
		this.cancelable = false;
		this.startlongitude = 0.0;
		this.startlatitude = 0.0;
		this.endlongitude = 0.0;
		this.endlatitude = 0.0;

		this.kilometer = 0.0f;
		this.ralacost = 0;
		this.money = 0.0f;

		this.output = "0";

		this.passengerid = -1;
		this.driverid = -1;

		this.umobile = "";

		this.totalseat = 1;

		this.carnum = "";
		this.driverage = 0;
		try {
			this.messageid = json.isNull("messageid") ? -1 : json.getInt("messageid");
			this.id = json.isNull("id") ? -1 : json.getInt("id");
			this.updateuserid = json.isNull("updateuserid") ? -1 : json.getInt("updateuserid");
			this.dirvername = json.isNull("drivername") ? "" : json.getString("drivername");
			this.verify = json.isNull("isverify") ? false : json.getBoolean("isverify");
			// The counts and the star level fall back to -1 when absent, unlike the 0 they were
			// preset to.
			this.pingnum = json.isNull("pingnum") ? -1 : json.getInt("pingnum");
			// judgement is filled from the carrynum key.
			this.judgement = json.isNull("carrynum") ? -1 : json.getInt("carrynum");
			this.starlevel = json.isNull("starlevel") ? -1 : json.getInt("starlevel");
			this.imgurl = json.isNull("imgurl") ? "" : json.getString("imgurl");
			this.carlogo = json.isNull("carlogo") ? "" : json.getString("carlogo");
			this.startaddr = json.isNull("startaddr") ? "" : json.getString("startaddr");
			this.endaddr = json.isNull("endaddr") ? "" : json.getString("endaddr");
			// The date falls back to "0" when startdate is absent, while its preset is empty.
			this.date = json.isNull("startdate") ? "0" : json.getString("startdate");
			this.seatnum = json.isNull("seatnum") ? 0 : json.getInt("seatnum");
			this.isdriver = json.isNull("isdriver") ? false : json.getBoolean("isdriver");
			this.status = json.isNull("status") ? -1 : json.getInt("status");
			this.cancelable = json.isNull("cancelable") ? false : json.getBoolean("cancelable");
			this.startlongitude = json.isNull("startlongitude") ? 0.0 : json.getDouble("startlongitude");
			this.startlatitude = json.isNull("startlatitude") ? 0.0 : json.getDouble("startlatitude");
			this.endlongitude = json.isNull("endlongitude") ? 0.0 : json.getDouble("endlongitude");
			this.endlatitude = json.isNull("endlatitude") ? 0.0 : json.getDouble("endlatitude");

			this.kilometer = (float) (json.isNull("kilometer") ? 0.0 : json.getDouble("kilometer"));
			this.ralacost = json.isNull("ralacost") ? 0 : json.getInt("ralacost");
			this.money = (float) (json.isNull("money") ? 0.0 : json.getDouble("money"));
			// Keeps the float form of the number as text: a JSON value of 15 becomes "15.0", and
			// an absent key gives "0.0".
			this.output = "" + (float) (json.isNull("output") ? 0.0 : (json.getDouble("output")));

			this.passengerid = json.isNull("passengerid") ? -1 : json.getInt("passengerid");
			this.driverid = json.isNull("driverid") ? -1 : json.getInt("driverid");

			this.umobile = json.isNull("umobile") ? "" : json.getString("umobile");
			// The name fallback runs only after umobile is read. An empty or absent drivername
			// then becomes StringUtil.getShortPhone of that mobile number. If parsing stops
			// earlier, the name stays as read or empty.
			this.dirvername = (dirvername.length() > 0) ? dirvername : StringUtil.getShortPhone(this.umobile);

			this.totalseat = json.isNull("totalseats") ? 1 : json.getInt("totalseats");

			// The plate number comes from the carplate key, not carnum.
			this.carnum = json.isNull("carplate") ? "" : json.getString("carplate");
			this.driverage = json.isNull("driverage") ? 0 : json.getInt("driverage");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getMessageid() {
		return messageid;
	}

	public void setMessageid(int messageid) {
		this.messageid = messageid;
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

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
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

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public double getStartlongitude() {
		return startlongitude;
	}

	public void setStartlongitude(double startlongitude) {
		this.startlongitude = startlongitude;
	}

	public double getStartlatitude() {
		return startlatitude;
	}

	public void setStartlatitude(double startlatitude) {
		this.startlatitude = startlatitude;
	}

	public double getEndlongitude() {
		return endlongitude;
	}

	public void setEndlongitude(double endlongitude) {
		this.endlongitude = endlongitude;
	}

	public double getEndlatitude() {
		return endlatitude;
	}

	public void setEndlatitude(double endlatitude) {
		this.endlatitude = endlatitude;
	}

	public int getUpdateuserid() {
		return updateuserid;
	}

	public void setUpdateuserid(int updateuserid) {
		this.updateuserid = updateuserid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getCarlogo() {
		return carlogo;
	}

	public void setCarlogo(String carlogo) {
		this.carlogo = carlogo;
	}

	public int getJudgement() {
		return judgement;
	}

	public void setJudgement(int judgement) {
		this.judgement = judgement;
	}

	public int getPassengerid() {
		return passengerid;
	}

	public void setPassengerid(int passengerid) {
		this.passengerid = passengerid;
	}

	public int getDriverid() {
		return driverid;
	}

	public void setDriverid(int driverid) {
		this.driverid = driverid;
	}

	public String getUmobile() {
		return umobile;
	}

	public void setUmobile(String umobile) {
		this.umobile = umobile;
	}

	public int getTotalseat() {
		return totalseat;
	}

	public void setTotalseat(int totalseat) {
		this.totalseat = totalseat;
	}

	public String getCarnum() {
		return carnum;
	}

	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}

	public int getDriverage() {
		return driverage;
	}

	public void setDriverage(int driverage) {
		this.driverage = driverage;
	}

	/**
	 * Compares status with the ordinal of each ConstantValue.OrderStatus constant in turn and
	 * returns the label of the first match. The mapping therefore depends on the enum's
	 * declaration order, and an unmatched code such as -1 yields an empty string. Several states
	 * share one label: the two cancel-request states give one, the four agree and disagree cancel
	 * states another, and the four break-contract states a third.
	 */
	public static String getStatusStr(int status) {
		String statusStr = "";

		if (status == ConstantValue.OrderStatus.IN_PROGRESS.ordinal()) {
			statusStr = "已接单";
		} else if (status == ConstantValue.OrderStatus.IN_THE_CAR.ordinal()) {
			statusStr = "已上车";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_REQUEST_CANCEL.ordinal()) {
			statusStr = "取消中";
		} else if (status == ConstantValue.OrderStatus.DRIVER_REQUEST_CANCEL.ordinal()) {
			statusStr = "取消中";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_AGREE_CANCEL.ordinal()) {
			statusStr = "已取消";
		} else if (status == ConstantValue.OrderStatus.DRIVER_AGREE_CANCEL.ordinal()) {
			statusStr = "已取消";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_DISAGREE_CANCEL.ordinal()) {
			statusStr = "已取消";
		} else if (status == ConstantValue.OrderStatus.DRIVER_DISAGREE_CANCEL.ordinal()) {
			statusStr = "已取消";
		} else if (status == ConstantValue.OrderStatus.DRIVER_BREAK_CONTRACT.ordinal()) {
			statusStr = "处理中";
		} else if (status == ConstantValue.OrderStatus.DRIVER_PASSENGER_BREAK_CONTRACT.ordinal()) {
			statusStr = "处理中";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_BREAK_CONTRACT.ordinal()) {
			statusStr = "处理中";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_DRIVER_BREAK_CONTRACT.ordinal()) {
			statusStr = "处理中";
		} else if (status == ConstantValue.OrderStatus.DRIVER_FAULT.ordinal()) {
			statusStr = "司机爽约";
		} else if (status == ConstantValue.OrderStatus.PASSENGER_FAULT.ordinal()) {
			statusStr = "乘客爽约";
		} else if (status == ConstantValue.OrderStatus.AUTO_BALANCE.ordinal()) {
			statusStr = "已结算";
		}
		return statusStr;
	}

	/**
	 * 计算拉力大小
	 * 
	 * @param seat
	 *            拼车乘客数
	 * @param kilometer
	 *            公里数
	 */
	public static int countRala(float pinglv, int seat, float kilometer) {
		// Works in float and builds the total in two parts, a distance part and a fixed base, then
		// rounds once at the end.
		float count = 0.0f;
		// Only distance beyond 2 counts, times pinglv, seat and 2. For kilometer 7, pinglv 0.5 and
		// seat 2: (7 - 2) * 0.5 * 2 * 2 = 10. Any kilometer of 2 or less adds 0 here.
		count += (kilometer - 2 > 0 ? kilometer - 2 : 0) * pinglv * seat * 2;
		// The base of 10 is added whatever the distance, rate or seats, so seat 0 or pinglv 0
		// still gives 10.
		count += 10;
		// Math.rint rounds half to even before the int cast. For kilometer 2.25, pinglv 1 and seat
		// 1: 0.25 * 2 + 10 = 10.5, which returns 10, while 11.5 would return 12.
		return (int) Math.rint(count);
	}

}
