/*
 * Keeps ad statistics records in one SQLite table, reached through the shared writable database
 * that DatabaseHelper opens once and reuses. Single records go in with insert, and batches go in
 * with add inside one transaction. queryAll drains the table by reading every row and then calling
 * clear. Each public method except clear locks on the class object, so calls from different
 * threads run one at a time.
 */
package com.elradex.baseutil.base.database.daos;

import android.content.ContentValues;
import android.database.Cursor;

import com.elradex.baseutil.base.database.DatabaseHelper;
import com.elradex.baseutil.base.database.StatisticsData;
import com.elradex.baseutil.base.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDao {
	public static final String TABLENAME = "Statistics_json";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_TAP_ID = "tap_id";
	public static final String COLUMN_MG_ID = "mg_id";
	public static final String COLUMN_NETWORK = "network";
	public static final String COLUMN_TYPE = "type";


	public static final String COLUMN_AD_ID = "ad_id";
	public static final String COLUMN_SDK_VERSION = "sdk_ver";
	public static final String COLUMN_APP_VERSION = "app_ver";


	/**
	 * These cursor positions match the column order in CREATE_TABLE, because queryAll passes a
	 * null projection and so gets every column in table order; reordering columns means
	 * renumbering these.
	 */
	public static final int ID_ID = 0;
	public static final int ID_COUNTRY = 1;
	public static final int ID_ACTION = 2;
	public static final int ID_TAP_ID = 3;
	public static final int ID_MG_ID = 4;
	public static final int ID_NETWORK = 5;
	public static final int ID_TYPE = 6;
	public static final int ID_AD_ID = 7;
	public static final int ID_SDK_VER = 8;
	public static final int ID_APP_VER = 9;


	public static final String CREATE_TABLE = "create table if not exists " + TABLENAME + "(" +
			COLUMN_ID + " text PRIMARY KEY, " +
			COLUMN_COUNTRY + " text" + " ," +
			COLUMN_ACTION + " text" + " ," +
			COLUMN_TAP_ID + " text" + " ," +
			COLUMN_MG_ID + " text" + " ," +
			COLUMN_NETWORK + " text" + " ," +
			COLUMN_TYPE + " text" + " ," +
			COLUMN_AD_ID + " text" + " ," +
			COLUMN_SDK_VERSION + " text" + "," +
			COLUMN_APP_VERSION + " text" + ")";

	/**
	 * Insert one statistics.
	 * 
	 * @param statistics the statistics to insert or replace
	 */
	public static void insert(StatisticsData statistics) {
		synchronized (StatisticsDao.class) {
			try {
				ContentValues values = new ContentValues();
				values.put(COLUMN_ID, statistics.getId());
				values.put(COLUMN_COUNTRY, statistics.getCountry());
				values.put(COLUMN_ACTION, statistics.getAction());
				values.put(COLUMN_TAP_ID, statistics.getTapId());
				values.put(COLUMN_MG_ID, statistics.getMg_Id());
				values.put(COLUMN_NETWORK, statistics.getNetWork());
				values.put(COLUMN_TYPE, statistics.getType());
				values.put(COLUMN_AD_ID, statistics.getAdId());
				values.put(COLUMN_SDK_VERSION, statistics.getSDK_Ver());
				values.put(COLUMN_APP_VERSION, statistics.getAPP_Ver());

				// replace removes any row with the same _id before inserting, so a duplicate id
				// keeps only the newest record. Failures are logged and not rethrown.
				DatabaseHelper.getDatabase().replace(TABLENAME, null, values);
			} catch (Exception e) {
				LogUtils.w(e);
			}
		}
	}

	/**
	 * Insert statistics to database.
	 */
	public static void add(List<StatisticsData> lst) {
		// The nested lock taken by insert is reentrant, so it does not block here. All inserts
		// share one transaction, which makes a batch of N rows a single commit rather than N.
		synchronized (StatisticsDao.class) {
			DatabaseHelper.getDatabase().beginTransaction();
			try {
				for (StatisticsData statistics : lst) {
					insert(statistics);
				}

				// insert swallows its own exceptions, so one failed row does not stop the loop;
				// the transaction still commits with whatever rows succeeded.
				DatabaseHelper.getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.w(e);
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached, otherwise
				// it rolls back every insert in the batch.
				DatabaseHelper.getDatabase().endTransaction();
			}
		}
	}

	/**
	 * Delete one statistics.
	 * 
	 * @param statistics the statistics to delete
	 * @return true if a row was deleted, false if none was or an exception occurred
	 */
	public static boolean delete(StatisticsData statistics) {
		boolean result = false;
		synchronized (StatisticsDao.class) {
			try {
				// Deletion matches on _id alone. For example, a record whose id is not stored
				// gives count 0 and returns false.
				int count = DatabaseHelper.getDatabase().delete(TABLENAME, COLUMN_ID + " = ?", new String[]{statistics.getId()});
				if (count > 0) {
					result = true;
				}
			} catch (Exception e) {
				LogUtils.w(e);
			}
			return result;
		}
	}

	/**
	 * to query all the statistics, then clear the table
	 * 
	 * @return all the stored statistics objects
	 */
	public static List<StatisticsData> queryAll() {
		List<StatisticsData> list = new ArrayList<StatisticsData>();
		// Reading and clearing happen under the same lock, so no insert or add from this class can
		// land between the read and the delete and be lost.
		synchronized (StatisticsDao.class) {
			try {
				Cursor cursor = DatabaseHelper.getDatabase().query(TABLENAME, null, null, null, null, null,
						null);
				while (cursor.moveToNext()) {
					StatisticsData statistics = new StatisticsData(cursor.getString(ID_ID));
					statistics.setCountry(cursor.getString(ID_COUNTRY));
					statistics.setAction(cursor.getString(ID_ACTION));
					statistics.setTapId(cursor.getString(ID_TAP_ID));
					statistics.setMg_Id(cursor.getString(ID_MG_ID));
					statistics.setNetWork(cursor.getString(ID_NETWORK));
					statistics.setType(cursor.getString(ID_TYPE));
					statistics.setAdId(cursor.getString(ID_AD_ID));
					statistics.setSDK_Ver(cursor.getString(ID_SDK_VER));
					statistics.setAPP_Ver(cursor.getString(ID_APP_VER));

					list.add(statistics);
				}
				cursor.close();
				// Runs only after the whole loop finishes without an exception. If reading fails
				// partway, the rows stay stored and the partly filled list is returned. An empty
				// table gives an empty list.
				clear();
				
			} catch (Exception e) {
				LogUtils.w(e);
			}
		}
		return list;

	}

	/**
	 * to clear all the data in table statistics
	 */
	public static void clear() {
		try {
			// A null where clause deletes every row. This method takes no lock itself and relies
			// on callers such as queryAll to hold it.
			DatabaseHelper.getDatabase().delete(TABLENAME, null, null);
		} catch (Exception e) {
			LogUtils.w(e);
		}

	}

}
