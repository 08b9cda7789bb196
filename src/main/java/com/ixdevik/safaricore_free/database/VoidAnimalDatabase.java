/*
 * Keeps VoidAnimal favorites as rows of a name and a date in a single SQLite table. loadData reads
 * every row straight into the favorites list from the parent class, and loadFavorites just
 * delegates to it. addFavorites inserts a row and appends the same object to that list.
 * clearFavorites and deleteFavorite change the table and then close the helper.
 */
package com.ixdevik.safaricore_free.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.VoidAnimal;

import java.util.ArrayList;

public class VoidAnimalDatabase extends DatabaseHelper {

	public static final String VOID_ANIMAL_DB = "void_animal.db";

	public static final String VOID_ANIMAL_TABLE = "void_animal";

	public static final String NAME = "name";

	/**
	 * Without IF NOT EXISTS this statement fails when the table is already there, so
	 * clearFavorites drops the table before running it again.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE "
			+ VOID_ANIMAL_TABLE + "(" + "_id" + " INTEGER PRIMARY KEY NOT NULL,"
			+ NAME + " TEXT NOT NULL," + "date" + " TEXT NOT NULL)";

	private final static int VERSION = 1;

	public VoidAnimalDatabase(SafariApp app) {
		super(app, VOID_ANIMAL_DB, VERSION);

		// Read by index in loadData: 0 _id, 1 name, 2 date.
		columns = new String[] { "_id", NAME, "date" };

	}

	@Override
	public void loadData() {

		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.query(VOID_ANIMAL_TABLE, columns, null, null,
				null, null, null);

		// An empty table leaves favorites as it was and still closes the cursor.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}

		do {
			VoidAnimal voidAnimal = new VoidAnimal();

			voidAnimal.setId(cursor.getLong(0));
			voidAnimal.setName(cursor.getString(1));
			voidAnimal.setFavoriteDate(cursor.getString(2));

			// Rows are appended to whatever favorites already holds; nothing is cleared first.
			favorites.add(voidAnimal);

		} while (cursor.moveToNext());

		cursor.close();
	}

	@Override
	public Animal.Type type() {
		return Animal.Type.VoidAnimal;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
	}

	@Override
	public void loadFavorites() {
		loadData();
	}

	@Override
	public void addFavorites(Animal animal) {
		VoidAnimal voidAnimal = (VoidAnimal) animal;

		SQLiteDatabase database = getWritableDatabase();

		ContentValues voidAnimalValues = new ContentValues();

		voidAnimalValues.put(NAME, voidAnimal.getKindOfAnimal(""));
		// Stored as text formatted by dateFormat; loadData reads it back as that string.
		voidAnimalValues.put("date", dateFormat.format(voidAnimal.getFavoriteDate()));

		// The new _id becomes the animal's id, and deleteFavorite later matches rows by that same
		// value.
		animal.setId(database.insert(VOID_ANIMAL_TABLE, null, voidAnimalValues));
		favorites.add(voidAnimal);
	}

	@Override
	public void clearFavorites() {
		// Dropping and recreating empties the table and restarts the _id sequence, while the
		// in-memory favorites list is left unchanged here.
		String query = "DROP TABLE IF EXISTS " + getMainTableName();
		getWritableDatabase().execSQL(query);

		getWritableDatabase().execSQL(CREATE_TABLE);
		
		close();
	}

	@Override
	public void deleteFavorite(long id, String date) {
		getWritableDatabase().delete(getMainTableName(), getIdColumnName() + "= ?",
				new String[] { id + "" });
		close();
	}

	@Override
	ArrayList parseCursor(Cursor cursor) {
		return null;
	}

	@Override
	ArrayList parseFavoritesCursor(Cursor cursor) {
		return null;
	}

	@Override
	String getIdColumnName() {
		return "_id";
	}

	@Override
	String getMainTableName() {
		return VOID_ANIMAL_TABLE;
	}
}
