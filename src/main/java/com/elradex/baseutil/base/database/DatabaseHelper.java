package com.elradex.baseutil.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elradex.baseutil.ContextUtils;
import com.elradex.baseutil.base.database.daos.StatisticsDao;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String CLEAR_TABLE_DATA = "delete from ";

	/**
	 * Raising this runs onUpgrade on existing installs; version 1 databases lack the ad, SDK and
	 * app version columns.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "tapmega_mediation_db";
	private static final String DROP_TABLE = "drop table if exists ";
	private static DatabaseHelper instance = null;
	private static SQLiteDatabase db = null;

	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * This function gets a DatabaseHelper singleton instance.
	 * 
	 * @return a DatabaseHelper instance
	 */
	private static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(ContextUtils.application, DB_NAME, null, DB_VERSION);
		}
		return instance;
	}

	/**
	 * For the convenience of operator, we use SQLiteOpenHelper. So 
	 * we accelerate getting the SQLiteDatabase which is hold by 
	 * the SQLiteOpenHelper object.
	 * getDatabase() is to use to get SQLiteDatabase.
	 * @return SQLiteDatabase
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		// The writable database is opened once and shared by all callers; closeDatabase resets it
		// so the next call reopens it.
		if (db == null) {
			db = getInstance().getWritableDatabase();
		}
		return db;
	}

	/**
	 * To close the database if needed.
	 */
	public synchronized static void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets all ten columns here, so onUpgrade runs only for databases created
		// at an older version.
		db.execSQL(StatisticsDao.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
			// Version 1 tables get the last three columns appended in the order CREATE_TABLE lists
			// them, which keeps the StatisticsDao column indices valid. Other old versions need no
			// change.
			case 1:
				db.execSQL("ALTER TABLE " + StatisticsDao.TABLENAME + " ADD COLUMN " + StatisticsDao.COLUMN_AD_ID + " text");
				db.execSQL("ALTER TABLE " + StatisticsDao.TABLENAME + " ADD COLUMN " + StatisticsDao.COLUMN_SDK_VERSION + " text");
				db.execSQL("ALTER TABLE " + StatisticsDao.TABLENAME + " ADD COLUMN " + StatisticsDao.COLUMN_APP_VERSION + " text");
				break;
			default:
				break;
		}
	}
}
