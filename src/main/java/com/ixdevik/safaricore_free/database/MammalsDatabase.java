/*
 * Builds and reads the mammal catalogue in SQLite. On first creation it makes a main mammals table
 * and several child tables linked by mammal_id, then fills them from one JSON text file per entry
 * under the "mammals" assets folder. Reading goes the other way: loadData queries the main table,
 * and parseCursor turns each row into a Mammal, pulling its names, images, search terms, limb and
 * description from the child tables through helpers from the parent class. Parsed mammals are
 * cached in a list, and getMammals queries only while that list is empty.
 */
package com.ixdevik.safaricore_free.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Mammal;
import com.ixdevik.safaricore_free.model.Name;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MammalsDatabase extends DatabaseHelper {

	public final static String MAMMALS_DB = "mammals.db";
	public final static String MAMMALS_DIR = Environment
			.getExternalStorageDirectory() + "/Android/obb/";
	public final static String MAMMALS_TABLE = "mammals";
	public final static String LIMB_TABLE = "limb";
	public final static String MAMMAL_ID = "mammal_id";
	public final static String LIMB = "limb";
	public final static String SHOULDER_HEIGHT = "shoulder_height";
	public final static String FOOT_SIZE = "foot_size";
	public final static String FOOTPRINT = "footprint";
	public final static String FEMALE_HORNS = "female_horns";
	private final static int VERSION = 25;

	public static String[] freeMammals = { "S1", "S5", "S7", "S18", "S27",
			"S37", "S46", "S56", "S61", "S64" };

	/**
	 * The column order here must match the columns array set in the constructor, because
	 * parseCursor and printCursor read values by index 0 to 9.
	 */
	private final static String CREATE_MAMMALS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MAMMALS_TABLE
			+ "("
			+ "_id"
			+ " INTEGER PRIMARY KEY NOT NULL,"
			+ "identifier"
			+ " TEXT,"
			+ "frequency"
			+ " TEXT,"
			+ SHOULDER_HEIGHT
			+ " TEXT,"
			+ "height"
			+ " TEXT,"
			+ "icon"
			+ " TEXT,"
			+ FOOTPRINT
			+ " TEXT,"
			+ FEMALE_HORNS
			+ " TEXT,"
			+ "region"
			+ " TEXT," + FOOT_SIZE + " TEXT)";

	/**
	 * Each language-dependent child table has the same shape: its own _id, the owning row of the
	 * mammals table in mammal_id, a lang key and one text value. A mammal can therefore have
	 * several rows per table, one set for each language.
	 */
	private final static String CREATE_MAMMAL_FAMILY_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,lang TEXT NOT NULL,%s TEXT NOT NULL)",
			"family", MAMMAL_ID, "family");
	private final static String CREATE_MAMMAL_KIND_OF_ANIMAL_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,lang TEXT NOT NULL,%s TEXT NOT NULL)",
					"kind_of_animal", MAMMAL_ID, "kind_of_animal");
	private final static String CREATE_MAMMAL_SEARCH_TERMS_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,lang TEXT NOT NULL,%s TEXT NOT NULL)",
					"search_terms", MAMMAL_ID, "search_terms");
	private final static String CREATE_MAMMAL_LIMB_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,lang TEXT NOT NULL,%s TEXT NOT NULL)",
			LIMB, MAMMAL_ID, LIMB);
	private final static String CREATE_MAMMAL_DESCRIPTION_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,lang TEXT NOT NULL,%s TEXT NOT NULL)",
					"description", MAMMAL_ID, "description");
	/**
	 * Unlike the other child tables, image rows have no lang column, so the same image names apply
	 * to every language.
	 */
	private final static String CREATE_MAMMAL_IMAGE_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,%s TEXT NOT NULL)",
			"image", MAMMAL_ID, "image");

	private static final String CREATE_FAVORITES_TABLE = String.format(
			"CREATE TABLE IF NOT EXISTS favorites(_id INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,date TEXT NOT NULL)",
			MAMMAL_ID);

	/**
	 * Lazy cache for getMammals; an empty list means the data still has to be read.
	 */
	private ArrayList<Mammal> mammals = new ArrayList<>();

	public MammalsDatabase(SafariApp app) {
		super(app, MAMMALS_DB, VERSION);

		// Cursor index order used by parseCursor: 0 _id, 1 identifier, 2 frequency, 3
		// shoulder_height, 4 height, 5 icon, 6 footprint, 7 female_horns, 8 region, 9 foot_size.
		columns = new String[] { "_id", "identifier", "frequency",
				SHOULDER_HEIGHT, "height", "icon", FOOTPRINT, FEMALE_HORNS,
				"region", FOOT_SIZE };
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_MAMMALS_TABLE);
		database.execSQL(CREATE_MAMMAL_FAMILY_TABLE);
		database.execSQL(CREATE_MAMMAL_KIND_OF_ANIMAL_TABLE);
		database.execSQL(CREATE_MAMMAL_SEARCH_TERMS_TABLE);
		database.execSQL(CREATE_MAMMAL_LIMB_TABLE);
		database.execSQL(CREATE_MAMMAL_DESCRIPTION_TABLE);
		database.execSQL(CREATE_MAMMAL_IMAGE_TABLE);
		database.execSQL(CREATE_FAVORITES_TABLE);

		// Declared outside the try block so the JSONException handler can log the object most
		// recently read.
		JSONObject jsonObject = null;

		try {
			// Each name listed is used both as a folder and as a file stem; for example, the name
			// "x" is read from "mammals/x/x.txt".
			String animals[] = am.list("mammals");

			for (String animal : animals) {
				jsonObject = readFile("mammals/" + animal + "/" + animal
						+ ".txt");

				Mammal mammal = new Mammal(jsonObject);

				ContentValues values = new ContentValues();

				values.put("identifier", mammal.getIdentifier());
				values.put("frequency", mammal.getFrequency());
				values.put(SHOULDER_HEIGHT, mammal.getSholderHeight());
				values.put("height", mammal.getHeight());
				values.put("icon", mammal.getIcon());
				values.put(FOOTPRINT, mammal.getFootprint());
				values.put(FEMALE_HORNS, mammal.getFemaleHorns());
				values.put("region", mammal.getRegion());
				values.put(FOOT_SIZE, mammal.getFootSize());

				// The row id returned by insert becomes the mammal_id of every child row written
				// below, so it must be taken before those inserts.
				long mammalId = database.insert(MAMMALS_TABLE, null,
						values);

				mammal.setId(mammalId);

				insertStringList(database, mammal.getImages(), mammalId,
						MAMMAL_ID, "image", "image");
				insertStringMap(database, mammal.getFamily(), mammalId,
						MAMMAL_ID, "family", "family");
				insertStringMap(database, mammal.getKindOfAnimal(), mammalId,
						MAMMAL_ID, "kind_of_animal", "kind_of_animal");
				insertStringMap(database, mammal.getLimb(), mammalId, MAMMAL_ID,
						LIMB, LIMB);
				insertStringMap(database, mammal.getDescription(), mammalId,
						MAMMAL_ID, "description", "description");
				insertListStringMap(database, mammal.getSearchTerms(),
						mammalId, MAMMAL_ID, "search_terms", "search_terms");

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// If readFile itself threw, jsonObject still holds the previous file's object, or null
			// for the first file; if the Mammal constructor threw, it holds the current one.
			if (jsonObject != null) {
				Log.e("log_tag", jsonObject.toString());
			}
			e.printStackTrace();
		}
	}

	/**
	 * With an empty mammals table the cache stays empty, so every call queries again and calls
	 * sortFavorites again.
	 */
	public ArrayList<Mammal> getMammals() {

		if (mammals.isEmpty()) {

			loadData();

			sortFavorites();

		}

		return mammals;
	}

	@Override
	void loadData() {
		// The query has no selection or order, so every row is read; the cache is replaced, not
		// appended to, before the grid items are built from it.
		SQLiteDatabase database = getReadableDatabase();

		Cursor cursor = database.query(MAMMALS_TABLE, columns, null, null,
				null, null, null);

		mammals = parseCursor(cursor);

		fillGridItemList(mammals);
	}

	@Override
	ArrayList parseCursor(Cursor cursor) {
		// The local list shadows the field; loadData assigns the result to the field afterwards.
		ArrayList<Mammal> mammals = new ArrayList<>();

		SQLiteDatabase database = getReadableDatabase();

		if (cursor.moveToFirst()) {

			// Each row costs six more queries against the child tables (four fillMap calls plus
			// fillList and fillListMap), so load time grows with the number of mammals.
			do {
				long id = cursor.getLong(0);
				Mammal mammal = new Mammal(id);

				mammal.setIdentifier(cursor.getString(1));
				mammal.setFrequency(cursor.getString(2));
				mammal.setSholderHeight(cursor.getString(3));
				mammal.setHeight(cursor.getString(4));
				mammal.setIcon(cursor.getString(5));
				mammal.setFootprint(cursor.getString(6));
				mammal.setFemaleHorns(cursor.getString(7));
				mammal.setRegion(cursor.getString(8));
				mammal.setFootSize(cursor.getString(9));

				Name name = new Name();
				name.setFamily(fillMap(id, MAMMAL_ID, database, "family", "family"));
				name.setKindOfAnimal(fillMap(id, MAMMAL_ID, database,
						"kind_of_animal", "kind_of_animal"));

				mammal.setName(name);
				// The image names read from the image table are passed along with the image
				// prefix, preview prefix and mammals folder taken from the app context.
				mammal.setImages(context.imagePrefix(), context.previewPrefix(),
						context.mammalsImagesFolder(),
						fillList(id, MAMMAL_ID, database, "image", "image"));
				mammal.setSearchTerms(fillListMap(id, MAMMAL_ID, database,
						"search_terms", "search_terms"));
				mammal.setLimb(fillMap(id, MAMMAL_ID, database, LIMB, LIMB));
				mammal.setDescription(fillMap(id, MAMMAL_ID, database,
						"description", "description"));

				mammals.add(mammal);

			} while (cursor.moveToNext());

			// Sorting uses Mammal's own ordering and runs only when at least one row was read.
			Collections.sort(mammals);
		}
		// The cursor is closed here on every path, so callers must not use it after parseCursor
		// returns.
		cursor.close();

		return mammals;
	}

	@Override
	String getMainTableName() {
		return MAMMALS_TABLE;
	}

	/**
	 * Logs the row the cursor currently points at; the cursor must already be positioned on a row
	 * laid out like the columns array.
	 */
	void printCursor(Cursor cursor) {
		Log.i("cursor", "id -> " + cursor.getLong(0));
		Log.i("cursor", "identifier -> " + cursor.getString(1));
		Log.i("cursor", "frequency -> " + cursor.getString(2));
		Log.i("cursor", "shoulder height -> " + cursor.getString(3));
		Log.i("cursor", "height -> " + cursor.getString(4));
		Log.i("cursor", "icon -> " + cursor.getString(5));
		Log.i("cursor", "footprint -> " + cursor.getString(6));
		Log.i("cursor", "horns -> " + cursor.getString(7));
		Log.i("cursor", "region -> " + cursor.getString(8));
		Log.i("cursor", "footsize -> " + cursor.getString(9));
		Log.i("cursor", "==========");
	}

	@Override
	ArrayList parseFavoritesCursor(Cursor cursor) {
		ArrayList<Mammal> mammals = new ArrayList<>();

		SQLiteDatabase database = getReadableDatabase();

		if (cursor.moveToFirst()) {

			do {
				long id = cursor.getLong(0);

				Mammal mammal = new Mammal(id);

				mammal.setIdentifier(cursor.getString(1));
				mammal.setFrequency(cursor.getString(2));
				mammal.setSholderHeight(cursor.getString(3));
				mammal.setHeight(cursor.getString(4));
				mammal.setIcon(cursor.getString(5));
				mammal.setFootprint(cursor.getString(6));
				mammal.setFemaleHorns(cursor.getString(7));
				mammal.setRegion(cursor.getString(8));
				mammal.setFootSize(cursor.getString(9));
				mammal.setFavoriteDate(cursor.getString(12));

				Name name = new Name();
				name.setFamily(fillMap(id, MAMMAL_ID, database, "family", "family"));
				name.setKindOfAnimal(fillMap(id, MAMMAL_ID, database,
						"kind_of_animal", "kind_of_animal"));

				mammal.setName(name);
				mammal.setImages(context.imagePrefix(), context.previewPrefix(),
						context.mammalsImagesFolder(),
						fillList(id, MAMMAL_ID, database, "image", "image"));
				mammal.setSearchTerms(fillListMap(id, MAMMAL_ID, database,
						"search_terms", "search_terms"));
				mammal.setLimb(fillMap(id, MAMMAL_ID, database, LIMB, LIMB));
				mammal.setDescription(fillMap(id, MAMMAL_ID, database,
						"description", "description"));

				mammals.add(mammal);

			} while (cursor.moveToNext());

		}
		cursor.close();
		return mammals;
	}

	@Override
	public Animal.Type type() {
		return Animal.Type.Mammal;
	}

	/**
	 * Names the column that child and favorites tables use to point back to a mammals row.
	 */
	@Override
	String getIdColumnName() {
		return MAMMAL_ID;
	}
}
