/*
 * Builds and reads the bird catalogue in SQLite. On first creation it makes a main birds table
 * plus child tables keyed by bird_id, then reads one JSON text file per bird and spreads its
 * fields across them. Reading goes the other way: loadData queries the main table, parseCursor
 * rebuilds each Bird by pulling its child rows, and the sorted list is cached in birds for
 * getBirds. The insert and fill helpers, the columns array, am and context come from
 * DatabaseHelper.
 */
package com.ixdevik.safaricore_free.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Bird;
import com.ixdevik.safaricore_free.model.Name;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class BirdsDatabase extends DatabaseHelper {
    public static final String BIRDS_DB = "birds.db";
    public static final String BIRDS_TABLE = "birds";
    public static final String COLORS = "colors";
    public static final String BEAK = "beak";
    public static final String BEAK_TABLE = "beak";
    public static final String BIRD_ID = "bird_id";
    public static final String OBSERVED = "observed";
    public static final String OBSERVED_TABLE = "observed";
    public static final String SIZE = "size";

    /**
     * Schema version passed to the superclass together with the file name birds.db.
     */
    private static final int VERSION = 25;
    /**
     * The date column is created here but is left out of the columns array and not filled by
     * onCreate; its position still matters to queries that select every column, such as the
     * favorites cursor.
     */
    private static final String CREATE_BIRDS_TABLE = "CREATE TABLE IF NOT EXISTS birds(_id INTEGER PRIMARY KEY NOT NULL," +
            "identifier TEXT," +
            "frequency TEXT," +
            "size TEXT," +
            "height TEXT," +
            "icon TEXT," +
            "region TEXT," +
            "date TEXT," +
            "colors TEXT)";
    /**
     * The per-language tables share one shape, one row per bird, language and value; the format
     * fills in the table name, the bird_id column and the value column.
     */
    private static final String CREATE_BIRD_FAMILY_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "lang TEXT NOT NULL," +
            "%s TEXT NOT NULL)", "family", BIRD_ID, "family");

    private static final String CREATE_BIRD_KIND_OF_ANIMAL_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "lang TEXT NOT NULL," +
            "%s TEXT NOT NULL)", "kind_of_animal", BIRD_ID, "kind_of_animal");

    private static final String CREATE_BIRD_SEARCH_TERMS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "lang TEXT NOT NULL," +
            "%s TEXT NOT NULL)", "search_terms", BIRD_ID, "search_terms");

    private static final String CREATE_BIRD_BEAK_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "lang TEXT NOT NULL," +
            "%s TEXT NOT NULL)", BEAK_TABLE, BIRD_ID, BEAK);

    private static final String CREATE_BIRD_DESCRIPTION_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "lang TEXT NOT NULL," +
            "%s TEXT NOT NULL)", "description", BIRD_ID, "description");

    /**
     * Images and observed values carry no lang column, so they are stored once per bird whatever
     * the language.
     */
    private static final String CREATE_BIRD_IMAGE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "%s TEXT NOT NULL)", "image", BIRD_ID, "image");

    private static final String CREATE_BIRD_OBSERVED_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s (" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "%s TEXT NOT NULL)", OBSERVED_TABLE, BIRD_ID, OBSERVED);

    /**
     * One row per favorited bird with a date text, which parseFavoritesCursor reads back.
     */
    private static final String CREATE_FAVORITES_TABLE = String.format("CREATE TABLE IF NOT EXISTS favorites(" +
            "_id INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "date TEXT NOT NULL)", BIRD_ID);

    /**
     * Cache filled by loadData; an empty list is what makes getBirds reload.
     */
    private ArrayList<Bird> birds = new ArrayList<>();

    public static String[] freeBirds = new String[]{
            "V110", "V114", "V123", "V150", "V152", "V155", "V164", "V174", "V178", "V201"
    };

    public BirdsDatabase(SafariApp context) {
        super(context, BIRDS_DB, VERSION);
        // This order fixes the cursor indices in parseCursor: _id 0, identifier 1 through region
        // 6, colors 7.
        columns = new String[]{"_id", "identifier", "frequency", SIZE, "height", "icon", "region", COLORS};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BIRDS_TABLE);
        db.execSQL(CREATE_BIRD_FAMILY_TABLE);
        db.execSQL(CREATE_BIRD_KIND_OF_ANIMAL_TABLE);
        db.execSQL(CREATE_BIRD_SEARCH_TERMS_TABLE);
        db.execSQL(CREATE_BIRD_BEAK_TABLE);
        db.execSQL(CREATE_BIRD_IMAGE_TABLE);
        db.execSQL(CREATE_BIRD_DESCRIPTION_TABLE);
        db.execSQL(CREATE_BIRD_OBSERVED_TABLE);
        db.execSQL(CREATE_FAVORITES_TABLE);
        // Declared outside the try so the JSONException handler can log the most recently parsed
        // object.
        JSONObject json = null;
        try {
            // Each entry name serves as both folder and file name, e.g. "V110" gives
            // birds/V110/V110.txt.
            for (String id : am.list(BIRDS_TABLE)) {
                json = readFile(BIRDS_TABLE + "/" + id + "/" + id + ".txt");
                Bird bird = new Bird(json);
                ContentValues cv = new ContentValues();
                cv.put("identifier", bird.getIdentifier());
                cv.put("frequency", bird.getFrequency());
                cv.put(SIZE, bird.getSize());
                cv.put("height", bird.getHeights());
                cv.put("icon", bird.getIcon());
                cv.put("region", bird.getRegion());
                cv.put(COLORS, bird.getColorsString());
                // The row id returned by insert keys every child row written below, so the main
                // row has to go in first.
                long birdId = db.insert(BIRDS_TABLE, null, cv);
                bird.setId(birdId);
                insertStringList(db, bird.getImages(), birdId, BIRD_ID, "image", "image");
                insertStringList(db, bird.getObserved(), birdId, BIRD_ID, OBSERVED_TABLE, OBSERVED);
                insertStringMap(db, bird.getFamily(), birdId, BIRD_ID, "family", "family");
                insertStringMap(db, bird.getKindOfAnimal(), birdId, BIRD_ID, "kind_of_animal", "kind_of_animal");
                insertStringMap(db, bird.getDescription(), birdId, BIRD_ID, "description", "description");
                insertListStringMap(db, bird.getSearchTerms(), birdId, BIRD_ID, "search_terms", "search_terms");
                insertListStringMap(db, bird.getBeaks(), birdId, BIRD_ID, BEAK_TABLE, BEAK);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            if (json != null) {
                Log.e("log_tag", json.toString());
            }
            e.printStackTrace();
        }
    }

    @Override
    ArrayList parseCursor(Cursor cursor) {
        ArrayList<Bird> result = new ArrayList<>();
        // Child tables are read through this readable handle while the passed cursor is still
        // open.
        SQLiteDatabase sd = this.getReadableDatabase();
        if (cursor.moveToFirst()) {
            do {
                long birdId = cursor.getLong(0);
                Bird bird = new Bird(birdId);
                bird.setIdentifier(cursor.getString(1));
                bird.setFrequency(cursor.getString(2));
                bird.setSize(cursor.getString(3));
                bird.setHeight(cursor.getString(4));
                bird.setIcon(cursor.getString(5));
                bird.setRegion(cursor.getString(6));
                // Colors sit at index 7 here because date is not in the columns array.
                bird.setColorsFromString(cursor.getString(7));
                Name name = new Name();
                name.setFamily(fillMap(birdId, BIRD_ID, sd, "family", "family"));
                name.setKindOfAnimal(fillMap(birdId, BIRD_ID, sd, "kind_of_animal", "kind_of_animal"));
                bird.setName(name);
                // The image rows are handed to Bird along with the app's image prefix, preview
                // prefix and birds folder.
                bird.setImages(context.imagePrefix(), context.previewPrefix(), context.birdsImagesFolder(), fillList(birdId, BIRD_ID, sd, "image", "image"));
                bird.setObserved(fillList(birdId, BIRD_ID, sd, OBSERVED_TABLE, OBSERVED));
                bird.setSearchTerms(fillListMap(birdId, BIRD_ID, sd, "search_terms", "search_terms"));
                bird.setDescription(fillMap(birdId, BIRD_ID, sd, "description", "description"));
                bird.setBeaks(fillListMap(birdId, BIRD_ID, sd, BEAK_TABLE, BEAK));
                result.add(bird);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after passing it in.
        cursor.close();
        // Ordering follows Bird's own comparison.
        Collections.sort(result);
        return result;
    }

    @Override
    ArrayList parseFavoritesCursor(Cursor cursor) {
        ArrayList<Bird> result = new ArrayList<>();
        SQLiteDatabase sd = getReadableDatabase();
        if (cursor.moveToFirst()) {
            do {
                long birdId = cursor.getLong(0);
                Bird bird = new Bird(birdId);
                bird.setIdentifier(cursor.getString(1));
                bird.setFrequency(cursor.getString(2));
                bird.setSize(cursor.getString(3));
                bird.setHeight(cursor.getString(4));
                bird.setIcon(cursor.getString(5));
                bird.setRegion(cursor.getString(6));
                // Indices follow every birds column, where date at 7 pushes colors to 8, then the
                // favorites columns _id 9, bird_id 10 and date 11; the cursor must carry both
                // tables' columns in that order.
                bird.setColorsFromString(cursor.getString(8));
                bird.setFavoriteDate(cursor.getString(11));
                Name name = new Name();
                name.setFamily(fillMap(birdId, BIRD_ID, sd, "family", "family"));
                name.setKindOfAnimal(fillMap(birdId, BIRD_ID, sd, "kind_of_animal", "kind_of_animal"));
                bird.setName(name);
                bird.setImages(context.imagePrefix(), context.previewPrefix(), context.birdsImagesFolder(), fillList(birdId, BIRD_ID, sd, "image", "image"));
                bird.setObserved(fillList(birdId, BIRD_ID, sd, OBSERVED_TABLE, OBSERVED));
                bird.setSearchTerms(fillListMap(birdId, BIRD_ID, sd, "search_terms", "search_terms"));
                bird.setBeaks(fillListMap(birdId, BIRD_ID, sd, BEAK_TABLE, BEAK));
                bird.setDescription(fillMap(birdId, BIRD_ID, sd, "description", "description"));
                result.add(bird);
            } while (cursor.moveToNext());
        }
        // Unlike parseCursor, no sort is applied, so birds keep the order the query returned.
        cursor.close();
        return result;
    }


    @Override
    void loadData() {
        // No selection or ordering is given, so every bird row is read.
        birds = parseCursor(getReadableDatabase().query(BIRDS_TABLE, columns, null, null, null, null, null));
        Collections.sort(birds);
        // Grid items are built from the freshly sorted list.
        fillGridItemList(birds);
    }

    @Override
    public Animal.Type type() {
        return Animal.Type.Bird;
    }

    @Override
    String getIdColumnName() {
        return BIRD_ID;
    }

    @Override
    String getMainTableName() {
        return BIRDS_TABLE;
    }

    public ArrayList<Bird> getBirds() {
        // With no bird rows the list stays empty, so every call queries the database again;
        // sortFavorites runs only after such a reload.
        if (birds.isEmpty()) {
            loadData();
            sortFavorites();
        }
        return birds;
    }
}
