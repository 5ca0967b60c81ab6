/*
 * Shared static constants: string tags and storage path segments, small integer codes for confirm
 * and cancel, trip addresses and riders, photo sources, city selection and chat side, display and
 * paging values, and two enums for licence-plate checking and order states. Codes repeat across
 * groups (SURE and DRIVERCHAT are both 0), so they are distinct only within their own group.
 */
package com.selveno.constants;

/**
 * 常量
 */
public class ConstantValue {

	/** TAG标识 */
	public static final String USERINFO = "sundao_userinfo";
	public static final String ALIAS_TYPE = "phone";

	/** 文件管理 */
	public static final String ROOTPATH = "/shundao";
	public static final String IMAGE_CACHE = "/imageCache";

	public static final double DEFAULTLATI = 10000;

	/** 确定 */
	public static final int SURE = 0;
	/** 取消确定 */
	public static final int CANCEL_SURE = 1;

	/** 开始地址 */
	public static final int CAR_START_POSITION = 2;
	/** 结束地址 */
	public static final int CAR_END_POSITION = 3;
	/** 乘车人 */
	public static final int PERSON_START_POSITION = 4;
	/** 下车人 */
	public static final int PERSON_END_POSITION = 5;
	/**拍照**/
	public static final int TAKE_PHOTO = 6;
	/**相册**/
	public static final int SELECT_PHOTO = 7;
	/**选择城市**/
	public static final int SELECT_CITY = 8;

	public static final  int  TOAST_TIME = 3000;
	public static final int SCREEN_POSITION = 1;
	public static final int PAGE_SIZE = 10;

	/**
	 * 车牌验证状态
	 */
	public enum ValidLicenseStatus {
		DEFAULT, VALIDING, VALID_SUCCESS, VALID_FAIL
	}
	
	/**司机聊天**/
	public static final int DRIVERCHAT = 0;
	/**乘客聊天**/
	public static final int PASSENGERCHAT = 1;
	
	
	/**
	 * Most states come in passenger/driver pairs in declaration order, and ordinal() values follow
	 * that order, so inserting or moving a constant shifts the ordinals of every constant after
	 * it.
	 */
	public enum OrderStatus{
		IN_PROGRESS, IN_THE_CAR, //进行中，乘客已上车
		PASSENGER_REQUEST_CANCEL, DRIVER_REQUEST_CANCEL,//对方请求取消
		PASSENGER_AGREE_CANCEL, DRIVER_AGREE_CANCEL,//同意取消
		PASSENGER_DISAGREE_CANCEL, DRIVER_DISAGREE_CANCEL,//不同意对方取消
		DRIVER_BREAK_CONTRACT,DRIVER_PASSENGER_BREAK_CONTRACT,//司机申诉违约，乘客申诉违约
		PASSENGER_BREAK_CONTRACT,PASSENGER_DRIVER_BREAK_CONTRACT,//乘客申诉违约，司机申诉违约
		DRIVER_FAULT, PASSENGER_FAULT, AUTO_BALANCE //司机过错，乘客过错，自动平账
		
		
	}
}
