/*
 * Builds a small SQLite catalogue from CATALOGUE the first time the database is opened, then reads
 * it back as lists of maps holding drawable ids. Category ids are the CATALOGUE row indexes. Items
 * get autoincremented ids in insertion order, so sorting by _id keeps each row's order. Both
 * readers append to the list they are given rather than replacing its contents.
 */
package com.lanvenia.dount2.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the catalogue from the app's database. Each row of CATALOGUE is a category in list order:
 * its icon, then its items; 0 holds backgrounds, 6 plates, 1 to 5 what goes on a donut.
 */
public class DataEncapsulation {
	/**
	 * Element 0 of each row is the category icon and the rest are its items; names must match
	 * drawables, or getIdentifier gives 0.
	 */
	private static final String[][] CATALOGUE = {
			{ "icon_category0", "bg_pink", "bg_sky", "bg_mint" },
			{ "icon_category1", "donut_plain", "donut_chocolate", "donut_strawberry" },
			{ "icon_category2", "icing_vanilla", "icing_chocolate", "icing_mint" },
			{ "icon_category3", "sprinkle_red", "sprinkle_yellow", "sprinkle_blue" },
			{ "icon_category4", "fruit_cherry", "fruit_blueberry", "fruit_orange" },
			{ "icon_category5", "candy_lime", "candy_grape" },
			{ "icon_category6", "plate_white", "plate_blue" } };

	private final Context context;
	private final SQLiteOpenHelper helper;

	public DataEncapsulation(Context context) {
		// The application context is kept, so the helper does not hold on to an activity passed
		// in.
		this.context = context.getApplicationContext();
		// The file is made on the first getReadableDatabase call, when onCreate fills it; with
		// version 1 and an empty onUpgrade, edits to CATALOGUE reach only a freshly created
		// database.
		helper = new SQLiteOpenHelper(this.context, "catalogue.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, image TEXT NOT NULL)");
				db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " category INTEGER NOT NULL, image TEXT NOT NULL)");
				// Example: row 5 inserts category 5, then candy_lime and candy_grape as two items
				// with category 5.
				for (int c = 0; c < CATALOGUE.length; c++) {
					db.execSQL("INSERT INTO category (_id, image) VALUES (?, ?)",
							new Object[] { c, CATALOGUE[c][0] });
					for (int i = 1; i < CATALOGUE[c].length; i++) {
						db.execSQL("INSERT INTO item (category, image) VALUES (?, ?)",
								new Object[] { c, CATALOGUE[c][i] });
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Appends one map per category, in id order, seven in all.
	 */
	public void getDataForCategory(List<Map<String, Object>> list) {
		read(list, "SELECT image FROM category ORDER BY _id", new String[0]);
	}

	/**
	 * Appends one category's items in their CATALOGUE order; an unknown id adds nothing.
	 */
	public void getItemsForCategory(List<Map<String, Object>> list, int category) {
		read(list, "SELECT image FROM item WHERE category = ? ORDER BY _id",
				new String[] { String.valueOf(category) });
	}

	/** Adds a map per row, its "imageName" the drawable's resource id. */
	private void read(List<Map<String, Object>> list, String sql, String[] args) {
		// Queries run on the calling thread, and the first call also creates and fills the
		// database.
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Names are turned into ids at read time, so the database stores names rather than
				// ids that can change between builds.
				map.put("imageName", context.getResources().getIdentifier(
						cursor.getString(0), "drawable", context.getPackageName()));
				list.add(map);
			}
		} finally {
			cursor.close();
		}
	}
}
