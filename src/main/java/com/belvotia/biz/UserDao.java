/*
 * Keeps saved accounts in one SQLite table keyed by username, through SQLiteOpenHelper, which
 * creates the table when the database is first opened. values and user map every User field to a
 * column and back, so add and update write the whole record, and find and findAll rebuild it in
 * full. Every public method is synchronized on the instance, so calls from several threads on one
 * UserDao take turns. findAll returns the newest login first.
 */
package com.belvotia.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvotia.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts kept on the device, in SQLite (one row per user name).
 */
public class UserDao extends SQLiteOpenHelper {

	private static final String TABLE = "users";

	public UserDao(Context context) {
		// Version 1 with an empty onUpgrade: raising the version number would leave the existing
		// table unchanged.
		super(context, "ledi_users.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The username primary key makes a second insert with the same name fail instead of adding
		// a row.
		db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, uid TEXT, password TEXT,"
				+ " nickname TEXT, type INTEGER, isquick INTEGER, state INTEGER, logintime TEXT,"
				+ " logincount INTEGER, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores a new account; false when its name is already stored. */
	public synchronized boolean add(User user) {
		// SQLiteDatabase.insert returns -1 on a constraint conflict rather than throwing, which is
		// what turns a duplicate name into false.
		return getWritableDatabase().insert(TABLE, null, values(user)) != -1;
	}

	/** Writes every field of the stored account with the user's name. */
	public synchronized void update(User user) {
		// Changes only an existing row with that name. For an unknown name nothing is written;
		// update never inserts.
		getWritableDatabase().update(TABLE, values(user), "username = ?", new String[] { user.getUsername() });
	}

	/** The stored account with this name, or null. */
	public synchronized User find(String username) {
		Cursor c = getReadableDatabase().query(TABLE, null, "username = ?", new String[] { username }, null, null,
				null);
		try {
			// moveToFirst is false on an empty result, giving null; finally closes the cursor on
			// both paths.
			return c.moveToFirst() ? user(c) : null;
		} finally {
			c.close();
		}
	}

	/** Every stored account, the last logged in first. */
	public synchronized List<User> findAll() {
		List<User> users = new ArrayList<User>();
		// logintime is stored as text, so it is cast before sorting. As text "999" would sort
		// above "1000"; as numbers 1000 comes first. An empty loginTime casts to 0 and sorts last.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null,
				"CAST(logintime AS INTEGER) DESC");
		try {
			while (c.moveToNext()) {
				users.add(user(c));
			}
		} finally {
			c.close();
		}
		return users;
	}

	private static ContentValues values(User u) {
		ContentValues v = new ContentValues();
		v.put("username", u.getUsername());
		v.put("uid", u.getUid());
		v.put("password", u.getPassword());
		v.put("nickname", u.getNickname());
		v.put("type", u.getType());
		v.put("isquick", u.getIsQuick());
		v.put("state", u.getState());
		v.put("logintime", u.getLoginTime());
		v.put("logincount", u.getLoginCount());
		v.put("phone", u.getPhone());
		return v;
	}

	private static User user(Cursor c) {
		// Columns are found by name, so the column order of the table does not matter; the
		// arguments follow the ten-argument User constructor.
		return new User(c.getString(c.getColumnIndex("uid")), c.getString(c.getColumnIndex("username")),
				c.getString(c.getColumnIndex("password")), c.getString(c.getColumnIndex("nickname")),
				c.getInt(c.getColumnIndex("type")), c.getInt(c.getColumnIndex("isquick")),
				c.getInt(c.getColumnIndex("state")), c.getString(c.getColumnIndex("logintime")),
				c.getInt(c.getColumnIndex("logincount")), c.getString(c.getColumnIndex("phone")));
	}
}
