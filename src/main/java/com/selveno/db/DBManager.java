/*
 * Stores and reads car brands and car models in the SQLite tables tb_brand and tb_car. Every
 * public method first fetches one writable database handle that is opened lazily and kept in a
 * static field, so all calls share it. The read methods copy cursor columns into CarBrandVo and
 * CarVo objects and close the cursor before returning. initBrand replaces both tables from a brand
 * list in one transaction, writing each brand's cars through initCar.
 */
package com.selveno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selveno.domain.CarBrandVo;
import com.selveno.domain.CarVo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	MySQLiteHelper daHelper = null;

	private static SQLiteDatabase database = null;

	/**
	 * Opens the database on the first call only; later calls return the cached handle and ignore
	 * the context passed.
	 */
	private static SQLiteDatabase getInstance(Context context) {
		if (database == null) {
			MySQLiteHelper daHelper = new MySQLiteHelper(context);
			database = daHelper.getWritableDatabase();
		}
		return database;
	}

	private static SQLiteDatabase getDabase(Context context) {
		return getInstance(context);
	}

	public static List<CarVo> getCarByBrand(Context context, int id) {
		List<CarVo> carVos = new ArrayList<CarVo>();
		// Binds id as text, so id 12 becomes the argument "12"; no match gives an empty list.
		database = getInstance(context);
		Cursor cursor = database.query("tb_car", null, "_brandid=?",
				new String[] { id + ""}, null, null, null);
		while (cursor.moveToNext()) {
			CarVo carVo = new CarVo();
			carVo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			carVo.setBrandid(cursor.getInt(cursor.getColumnIndex("_brandid")));
			carVo.setDisplacement(cursor.getFloat(cursor
					.getColumnIndex("_displacement")));
			carVo.setModelno(cursor.getString(cursor.getColumnIndex("_modelno")));
			carVo.setPrice(cursor.getFloat(cursor.getColumnIndex("_price")));
			carVo.setSeries(cursor.getString(cursor.getColumnIndex("_series")));
			carVos.add(carVo);
		}
		cursor.close();
		return carVos;
	}

	/**
	 * Always returns an object: with no row it keeps the CarBrandVo defaults (id -1, empty
	 * strings), and with several rows only the first is copied. The _head column is not read here.
	 */
	public static CarBrandVo getBrandById(Context context, int id) {
		database = getInstance(context);
		CarBrandVo carBrandVo = new CarBrandVo();
		Cursor cursor = database.query("tb_brand", null, "_id=?",
				new String[] { id + ""}, null, null, null);
		if (cursor.moveToNext()) {
			carBrandVo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			carBrandVo
					.setName(cursor.getString(cursor.getColumnIndex("_name")));
			carBrandVo.setCarlog(cursor.getString(cursor
					.getColumnIndex("_carlog")));

		}
		cursor.close();
		return carBrandVo;
	}

	/**
	 * Fills only id, model number and displacement; series, brand id and price keep the CarVo
	 * defaults (empty, -1, 0), and the object is returned as is when no row matches.
	 */
	public static CarVo getCarById(Context context, int id) {
		database = getInstance(context);
		CarVo carVo = new CarVo();
		Cursor cursor = database.query("tb_car", null, "_id=?",
				new String[] { id + ""}, null, null, null);
		if (cursor.moveToNext()) {
			carVo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			carVo.setModelno(cursor.getString(cursor.getColumnIndex("_modelno")));
			carVo.setDisplacement(cursor.getFloat(cursor
					.getColumnIndex("_displacement")));
		}
		cursor.close();
		return carVo;
	}

	public static List<CarBrandVo> getBrandVos(Context context) {
		List<CarBrandVo> carBrandVos = new ArrayList<CarBrandVo>();
		database = getInstance(context);
		// No ordering is given, so brands come back in whatever order SQLite returns them.
		Cursor cursor = database.query("tb_brand", null, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			CarBrandVo carBrandVo = new CarBrandVo();
			carBrandVo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			carBrandVo
					.setName(cursor.getString(cursor.getColumnIndex("_name")));
			carBrandVo.setCarlog(cursor.getString(cursor
					.getColumnIndex("_carlog")));
			carBrandVo.setHead(cursor.getString(cursor.getColumnIndex("_head")));
			carBrandVos.add(carBrandVo);
		}
		cursor.close();
		return carBrandVos;
	}

	public static List<CarBrandVo> getBrandByHead(Context context, String head) {
		List<CarBrandVo> carBrandVos = new ArrayList<CarBrandVo>();
		database = getInstance(context);
		// head + "" turns a null head into the text "null", which is then matched literally.
		Cursor cursor = database.query("tb_brand", null, "_head=?",
				new String[] { head + ""}, null, null, null);
		while (cursor.moveToNext()) {
			CarBrandVo carBrandVo = new CarBrandVo();
			carBrandVo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			carBrandVo
					.setName(cursor.getString(cursor.getColumnIndex("_name")));
			carBrandVo.setCarlog(cursor.getString(cursor
					.getColumnIndex("_carlog")));
			carBrandVo.setHead(cursor.getString(cursor.getColumnIndex("_head")));
			carBrandVos.add(carBrandVo);
		}
		cursor.close();
		return carBrandVos;
	}

	/**
	 * Inserts 20000 placeholder brands with ids 0 to 19999 in one transaction and logs the elapsed
	 * time in whole seconds, e.g. 1800 ms logs 1.
	 */
	public static void test(Context context) {
		long starttime = System.currentTimeMillis();
		database = getInstance(context);
		database.beginTransaction();
		for (int i = 0; i < 20000; i++) {
			ContentValues cv = new ContentValues();
			cv.put("_id", i);
			cv.put("_name", "a");
			cv.put("_carlog", "b");
			database.insert("tb_brand", null, cv);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		long endtime = System.currentTimeMillis();
		Log.i("----------", (endtime - starttime) / 1000 + "-------");
	}

	public static void initBrand(Context context, List<CarBrandVo> list) {
		database = getInstance(context);
		database.beginTransaction();
		// An empty list leaves both tables untouched; otherwise all old brands and cars are wiped
		// before the refill, inside the same transaction.
		if (list.size() > 0) {
			database.execSQL("delete from tb_brand");
			database.execSQL("delete from tb_car");
		}

		for (int i = 0; i < list.size(); i++) {
			CarBrandVo carBrandVo = list.get(i);
			// initCar uses the same shared handle, so its inserts fall inside this transaction and
			// commit together with the brands.
			initCar(context, carBrandVo.getChilds());
			ContentValues cv = new ContentValues();
			cv.put("_id", carBrandVo.getId());
			cv.put("_name", carBrandVo.getName());
			cv.put("_carlog", carBrandVo.getCarlog());
			cv.put("_head", carBrandVo.getHead());
			database.insert("tb_brand", null, cv);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Starts no transaction of its own: called from initBrand it joins that one, and called alone
	 * each insert commits by itself. SQLiteDatabase.insert reports a failed row, such as a
	 * duplicate _id, by returning -1 rather than throwing.
	 */
	public static void initCar(Context context, List<CarVo> carVos) {

		database = getInstance(context);
		for (int i = 0; i < carVos.size(); i++) {
			CarVo vo = carVos.get(i);
			ContentValues cv = new ContentValues();
			cv.put("_id", vo.getId());
			cv.put("_series", vo.getSeries());
			cv.put("_brandid", vo.getBrandid());
			cv.put("_price", vo.getPrice());
			cv.put("_modelno", vo.getModelno());
			cv.put("_displacement", vo.getDisplacement());
			database.insert("tb_car", null, cv);
		}
	}

}
