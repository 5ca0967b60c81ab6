/*
 * Creates both tables when shundao.db is first opened at schema version 1. Any version change
 * drops both tables and recreates them empty, so the catalogue has to be filled again afterwards.
 */
package com.selveno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local car catalogue with the tables tb_brand and tb_car that DBManager reads and fills.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context) {
		super(context, "shundao.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tb_brand(_id integer primary key, _name text, _carlog text, _head text)");
		// _brandid refers to a tb_brand _id, but no foreign key is declared.
		db.execSQL("create table tb_car(_id integer primary key, _series text, _brandid integer, _price real, _modelno text, _displacement real)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists tb_brand");
		db.execSQL("drop table if exists tb_car");
		onCreate(db);
	}
}
