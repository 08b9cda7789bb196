/*
 * Abstract SQLite helper shared by the animal databases (Mammal and Bird data). It creates tables
 * from format templates, writes per-animal strings into child tables keyed by the animal id, and
 * reads them back as lists or language maps. It turns a sorted animal list into grid rows: text
 * headers and image rows of up to four animals. It also keeps a static favorites list backed by
 * the favorites table, which survives upgrades while every other table is rebuilt. Subclasses
 * supply loadData, both cursor parsers, and the id column and main table names; getGridItems
 * triggers loadData only while the cached grid is empty.
 */
package com.ixdevik.safaricore_free.database;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.filter.Filter;
import com.ixdevik.safaricore_free.list.GridItem;
import com.ixdevik.safaricore_free.list.ImagesRow;
import com.ixdevik.safaricore_free.list.TextRow;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Bird;
import com.ixdevik.safaricore_free.model.Mammal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "log_tag";

    public static final String DATE_FORMAT_STR = "dd.MM.yyyy HH:mm:ss";

    public static final String LANG = "lang";

    public static final String ID = "_id";
    public static final String FAMILY = "family";

    public static final String ICON = "icon";
    public static final String HEIGHT = "height";
    public static final String FREQUENCY = "frequency";

    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String KIND_OF_ANIMAL = "kind_of_animal";
    public static final String REGION = "region";
    public static final String SEARCH_TERMS = "search_terms";

    public static final String IDENTIFIER = "identifier";
    public static final String FAVORITE_DATE = "date";

    /**
     * Placeholders in order: table name, owner id column, text value column, as in
     * String.format(CREATE_TABLE_TEMPLATE, table, idCol, valueCol); IF NOT EXISTS makes repeated
     * creation harmless.
     */
    static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s (" +
            ID + " INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            "%s TEXT NOT NULL" + ")";

    /**
     * Same as the plain template plus a LANG column; this is the shape insertStringMap and
     * insertListStringMap write into and fillMap and fillListMap read from.
     */
    static final String LANG_KEY_CREATE_TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s (" +
            ID + " INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            LANG + " TEXT NOT NULL," +
            "%s TEXT NOT NULL" + ")";

    /**
     * The table name is fixed, so the only placeholder is the id column, filled from
     * getIdColumnName when the table is recreated.
     */
    static final String CREATE_FAVORITES_TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS favorites(" +
            ID + " INTEGER PRIMARY KEY NOT NULL," +
            "%s INTEGER NOT NULL," +
            FAVORITE_DATE + " TEXT NOT NULL" + ")";

    public static final String FAMILY_TABLE = FAMILY;
    public static final String DESCRIPTION_TABLE = DESCRIPTION;
    public static final String IMAGE_TABLE = IMAGE;
    public static final String KIND_OF_ANIMAL_TABLE = KIND_OF_ANIMAL;
    public static final String SEARCH_TERMS_TABLE = SEARCH_TERMS;
    public static final String FAVORITES_TABLE = "favorites";

    /**
     * Favorite dates are stored as text in this day.month.year hour:minute:second pattern, and
     * deleteFavorite matches the exact string, so callers must format dates the same way.
     */
    public static DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR, Locale.getDefault());

    /**
     * Grid cache filled by fillGridItemList; rows are only appended, and nothing here clears it.
     */
    ArrayList<GridItem> gridItems;
    String[] columns;

    /**
     * Static, so every helper instance shares one list; loadFavorites appends to it and nothing in
     * this class clears it.
     */
    static ArrayList<Animal> favorites = new ArrayList<>();
    AssetManager am;
    SafariApp context;


    // constructor

    /**
     * Initialize fields.
     * @param context context get from {@link SafariApp}
     */
    protected DatabaseHelper(SafariApp context, String dbName, int version) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, dbName, null, version);
        this.context = context;
        am = context.getAssets();
        gridItems = new ArrayList<>();
    }

    // updating db

    /**
     * Drops every table except favorites and recreates them.
     * @param sqLiteDatabase database
     * @param oldVersion old db version
     * @param newVersion new db version
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String query = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // The do-while reads the first row without checking moveToFirst, so it relies on the query
        // returning at least one table.
        cursor.moveToFirst();
        do {
            // we do not delete favorites table!
            if (!cursor.getString(0).equals(FAVORITES_TABLE)) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
        } while (cursor.moveToNext());
        cursor.close();

        // onCreate recreates the dropped tables; favorites keeps its rows because its template
        // uses IF NOT EXISTS.
        onCreate(sqLiteDatabase);
    }


    public ArrayList<GridItem> getGridItems() {
        if (gridItems.isEmpty())
            loadData();
        return gridItems;
    }

    abstract void loadData();
    public abstract Animal.Type type();

    /**
     * The Filter provides raw SQL plus bind arguments; the subclass's parseCursor decides what
     * element type the raw list holds.
     */
    public List filter(Filter filter) {
        Cursor cursor = getCursorFiltered(filter);
        return parseCursor(cursor);
    }

    // reading json

    JSONObject readFile(String filename) throws JSONException {
        // The asset is read fully into memory before parsing.
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;

        try {
            // Open the file for reading.
            InputStream inputStream = am.open(filename);

            // Load the requested file from assets in a buffered reader
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // Reading file line by line
            String line;
            // Lines are concatenated without newline characters; JSON treats line breaks only as
            // whitespace, so the parsed object is unaffected.
            while ((line = reader.readLine()) != null) {
                // Process line
                buf.append(line);
            }
        } catch (IOException e) {
            // The IOException is only printed, so whatever was read so far still goes to the JSON
            // parser, which throws JSONException if it is not a complete object.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Parse file contents
        return new JSONObject(buf.toString());
    }

    abstract ArrayList parseCursor(Cursor cursor);

    // helpers

    static void insertStringList(SQLiteDatabase db, List<String> strings, long id,
                                                        String idKey, String valueKey, String tableName) {
        // One row per string, all with the same owner id; duplicate strings give duplicate rows,
        // and insert failures (a -1 return) are ignored.
        for (String s: strings) {
            ContentValues values = new ContentValues();
            values.put(idKey, id);
            values.put(valueKey, s);
            db.insert(tableName, null, values);
        }
    }

    /**
     * One row per language, for example {"en":"Lion","fr":"Lion"} with id 5 gives two rows
     * (5,"en","Lion") and (5,"fr","Lion").
     */
    static void insertStringMap(SQLiteDatabase db, Map<String, String> map, long id,
                                                       String idKey, String valueKey, String tableName) {
        for (String lang: map.keySet()) {
            String value = map.get(lang);

            ContentValues values = new ContentValues();
            values.put(idKey, id);
            values.put(LANG, lang);
            values.put(valueKey, value);
            db.insert(tableName, null, values);
        }
    }

    /**
     * One row per language and string pair, so {"en":["a","b"]} gives two rows both tagged "en";
     * an empty list adds nothing for that language.
     */
    static void insertListStringMap(SQLiteDatabase db, Map<String, List<String>> map,
                                                           long id, String idKey, String valueKey, String tableName) {
        for (String lang: map.keySet()) {
            List<String> value = map.get(lang);
            for (String s: value) {
                ContentValues values = new ContentValues();
                values.put(idKey, id);
                values.put(LANG, lang);
                values.put(valueKey, s);
                db.insert(tableName, null, values);
            }
        }
    }

    /**
     * Returns null rather than an empty list when the id has no rows, so callers must check for
     * null; order is whatever SQLite returns, since there is no ORDER BY.
     */
    static List<String> fillList(long id, String CONST_ID, SQLiteDatabase db, String tableName, String colName) {
        List<String> list = new ArrayList<>();
        Cursor cursor;
        String[] col = {colName};
        String[] selectionArgs = {id + ""};
        cursor = db.query(tableName, col, CONST_ID + "=?", selectionArgs, null, null, null);
        if (cursor.getCount() == 0) {
            //TODO тут в принципе чот не так писать но хзнада... вопрос в создании консистентности
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        do  {
            list.add(cursor.getString(0));
        } while(cursor.moveToNext());
        cursor.close();
        return list;
    }

    /**
     * Maps language to value; if several rows share a language, the last one read overwrites the
     * earlier ones.
     */
    static Map<String, String> fillMap(long id, String CONST_ID, SQLiteDatabase db, String tableName, String colName) {
        Map<String, String> map = new HashMap<>();
        Cursor cursor;
        String[] col = {LANG, colName};
        String[] selectionArgs = {id + ""};
        cursor = db.query(tableName, col, CONST_ID + "=?", selectionArgs, null, null, null);
        if (cursor.getCount() == 0) {
            //TODO тут в принципе чот не так писать но хзнада... вопрос в создании консистентности
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        do  {
            map.put(cursor.getString(0), cursor.getString(1));
        } while(cursor.moveToNext());
        cursor.close();
        return map;
    }

    /**
     * Works in two passes: first the distinct languages for the id, then one query per language
     * collecting its values into a list.
     */
    static Map<String, List<String>> fillListMap(long id, String CONST_ID, SQLiteDatabase db, String tableName, String colName) {
        Map<String, List<String>> map = new HashMap<>();
        Cursor cursor;
        String[] col = {LANG};
        String[] selectionArgs = {id + ""};
        // The distinct flag returns each language once, so the langs array has exactly one slot
        // per language.
        cursor = db.query(true, tableName, col, CONST_ID + "=?", selectionArgs, null, null, null, null);
        if (cursor.getCount() == 0) {
            //TODO тут в принципе чот не так писать но хзнада... вопрос в создании консистентности
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String[] langs = new String[cursor.getCount()];
        int counter = 0;
        do {
            langs[counter] = cursor.getString(0);
            counter++;
        } while(cursor.moveToNext());
        cursor.close();

        // The column array is reused; from here on it selects the value column instead of LANG.
        col[0] = colName;
        for (String lang: langs) {
            String[] selectionArgs2 = {id + "", lang};
            cursor = db.query(tableName, col, CONST_ID + "=? and " + LANG + "=?", selectionArgs2, null, null, null);
            // A language with no rows at this point is skipped rather than mapped to an empty
            // list.
            if (cursor.getCount() == 0) {
                //TODO тут в принципе чот не так писать но хзнада... вопрос в создании консистентности
                cursor.close();
                continue;
            }
            List<String> list = new ArrayList<>();
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(0));
            } while(cursor.moveToNext());
            cursor.close();
            map.put(lang, list);
        }
        return map;
    }

    /**
     *
     * @param _list реальный список, на котором операции по сортировки и группировки будут проводиться
     * @param <T> тип обязательно наследник от Animal.
     */
    //TODO убрать дженирк и если единственное что будет - это наследник Animal - использовать шаблонный метод паттерна SAD
    @SuppressWarnings("unchecked")
    <T> void fillGridItemList(List<T> _list) {

        // Only the first element is checked, and an empty list makes get(0) throw before this
        // check.
        if (!((_list.get(0)) instanceof Animal)) {
            throw new IllegalArgumentException("Elements must be Animal successor!");
        }

        // list and _list are the same object, so the clearing and refilling of _list below also
        // reorders list for the row-building loop.
        @SuppressWarnings("unchecked")
        List<Animal> list = (List<Animal>) _list;

        // Buffer for one grid row of four slots; unused slots stay null.
        Animal[] animalRow = new Animal[4];
        // Mammals go into four buckets: ">75" before "<75", and within each, identifiers listed in
        // freeMammals first; a mammal with any other height string ends up in none of them and is
        // removed from the list.
        if (list.get(0) instanceof Mammal) {
            List<String> freeMammals = Arrays.asList(MammalsDatabase.freeMammals);
            List<Mammal> aboveAmongFree = new ArrayList<>();
            List<Mammal> belowAmongFree = new ArrayList<>();
            List<Mammal> aboveAmongNotFree = new ArrayList<>();
            List<Mammal> belowAmongNotFree = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                Mammal mammal = (Mammal) list.get(i);
                String height = mammal.getHeight();
                if (">75".equals(height)) {
                    if (freeMammals.contains(mammal.getIdentifier())) {
                        aboveAmongFree.add(mammal);
                    } else {
                        aboveAmongNotFree.add(mammal);
                    }
                } else if ("<75".equals(height)) {
                    if (freeMammals.contains(mammal.getIdentifier())) {
                        belowAmongFree.add(mammal);
                    } else {
                        belowAmongNotFree.add(mammal);
                    }
                }
            }
            _list.clear();
            _list.addAll((Collection<? extends T>) aboveAmongFree);
            _list.addAll((Collection<? extends T>) aboveAmongNotFree);
            _list.addAll((Collection<? extends T>) belowAmongFree);
            _list.addAll((Collection<? extends T>) belowAmongNotFree);
        }

        // Birds use three bands on the integer height: above 70, 30 to 70 inclusive, and below 30,
        // so 71 goes top, 70 and 30 middle, 29 bottom; every integer fits a band, so no bird is
        // dropped.
        if (list.get(0) instanceof Bird) {
            List<String> freeBirds = Arrays.asList(BirdsDatabase.freeBirds);
            List<Bird> aboveAmongFree = new ArrayList<>();
            List<Bird> medianAmongFree = new ArrayList<>();
            List<Bird> belowAmongFree = new ArrayList<>();
            List<Bird> aboveAmongNotFree = new ArrayList<>();
            List<Bird> medianAmongNotFree = new ArrayList<>();
            List<Bird> belowAmongNotFree = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                Bird bird = (Bird) list.get(i);
                if (bird.getIntHeight() > 70) {
                    if (freeBirds.contains(bird.getIdentifier())) {
                        aboveAmongFree.add(bird);
                    } else {
                        aboveAmongNotFree.add(bird);
                    }
                } else if (bird.getIntHeight() <= 70 && bird.getIntHeight() >= 30) {
                    if (freeBirds.contains(bird.getIdentifier())) {
                        medianAmongFree.add(bird);
                    } else {
                        medianAmongNotFree.add(bird);
                    }
                } else if (bird.getIntHeight() < 30) {
                    if (freeBirds.contains(bird.getIdentifier())) {
                        belowAmongFree.add(bird);
                    } else {
                        belowAmongNotFree.add(bird);
                    }
                }
            }
            _list.clear();
            _list.addAll((Collection<? extends T>) aboveAmongFree);
            _list.addAll((Collection<? extends T>) aboveAmongNotFree);
            _list.addAll((Collection<? extends T>) medianAmongFree);
            _list.addAll((Collection<? extends T>) medianAmongNotFree);
            _list.addAll((Collection<? extends T>) belowAmongFree);
            _list.addAll((Collection<? extends T>) belowAmongNotFree);
        }

        // изменены ранее списки животных

        int column = 0;
        // Set whenever a new height label starts, so a TextRow header is emitted before that
        // animal is placed.
        boolean heightChanged = false;
        String height = null;
        for (int i = 0; i < list.size(); i++) {
            Animal item = list.get(i);
            String newHeight = item.getHeight();

            // если у нас сложный параметр и аниматех - то его парсить
            // (берётся последний подходящий интервал)
            if (newHeight.contains(";")  && item instanceof Bird) {
                String[] s = newHeight.split(";");
                for (String aS: s) {
                    if (aS.contains("-")) {
                        String[] interval = aS.split("-");
                        int lowBorder = Integer.parseInt(interval[0]);
                        if (item.getIntHeight() >= lowBorder && item.getIntHeight() <= Integer.parseInt(interval[1])) {
                            newHeight = aS;
                        }
                        continue;
                    }
                    if (aS.charAt(0) == '>') {
                        int biggerHeight = Integer.parseInt(aS.substring(1));
                        if (item.getIntHeight() > biggerHeight) {
                            newHeight = aS;
                        }
                    } else {
                        // Any part without '-' or a leading '>' is read as a one-character prefix
                        // followed by a number, as in "<30".
                        int lowerHeight = Integer.parseInt(aS.substring(1));
                        if (item.getIntHeight() < lowerHeight) {
                            newHeight = aS;
                        }
                    }
                }
            }

            // When the label changes after the first animal, column is forced to 4 so the partly
            // filled row is flushed before the new header starts a fresh row.
            if (height == null || !height.equals(newHeight) ) {
                if (height != null) column = 4;
                height = newHeight;
                heightChanged = true;
            }

            // если ряд закончился (больше 3)
            if (column >= 4) {
                gridItems.add(new ImagesRow(animalRow));
                column = 0;
                animalRow = new Animal[4];
            }

            // создаем заголовок
            if (heightChanged) {
                heightChanged = false;
                gridItems.add(new TextRow(height));
            }

            // добавляем животное в ряд
            animalRow[column] = item;
            column++;
        }

        // если последний ряд был заполнен не целиком, то мы его все равно добавляем
        gridItems.add(new ImagesRow(animalRow));
    }

    /**
     * Only the table changes here; the static favorites list is not updated, and the same animal
     * can be inserted more than once since the id column is not unique.
     */
    public void addFavorites(Animal animal) {
        String date = dateFormat.format(new Date());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(getIdColumnName(), animal.getId()); // animal id
        values.put(FAVORITE_DATE, date); // date now
        db.insert(FAVORITES_TABLE, null, values);
        // close() closes the helper's open database, so the next call reopens it.
        close();
    }

    /**
     * On any failure the query and its arguments are logged, joined with "; ", and the same
     * exception is rethrown.
     */
    Cursor getCursorFiltered(Filter filter) {
        try {
            String query = filter.getFilter();
            String[] clauses = filter.getClauses();
            SQLiteDatabase db = this.getReadableDatabase();
            return db.rawQuery(query, clauses);
        } catch (Exception e) {
            String query = filter.getFilter();
            StringBuilder builder = new StringBuilder();
            if (filter.getClauses() != null) {
                for (String s : filter.getClauses()) {
                    builder.append(s);
                    builder.append("; ");
                }
            }
            Log.e("error / query", query);
            Log.e("error / clauses", builder.toString());
            throw e;
        }
    }

    abstract String getIdColumnName();
    abstract String getMainTableName();

    /**
     * Each favorites row joins to the main row whose _id equals its id column, so an animal saved
     * twice appears twice; the results are appended to the shared static list.
     */
    public void loadFavorites() {
        String query = "SELECT * FROM " + getMainTableName() + " INNER JOIN favorites ON "
                + getMainTableName() + "." + ID + " = " + "favorites." + getIdColumnName();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        favorites.addAll(parseFavoritesCursor(cursor));
    }

    abstract ArrayList parseFavoritesCursor(Cursor cursor);

    /**
     * Sorts in place on each call and returns the shared list itself, so callers see and can
     * change the same object.
     */
    public static ArrayList<Animal> getFavorites() {
        sortFavorites();
        return favorites;
    }

    public static void sortFavorites() {
        // Ascending by favorite date; when either date is null the pair counts as equal.
        Collections.sort(favorites, new Comparator<Animal>() {
            @Override
            public int compare(Animal lhs, Animal rhs) {
                if (lhs.getFavoriteDate() != null && rhs.getFavoriteDate() != null) {
                    return lhs.getFavoriteDate().compareTo(rhs.getFavoriteDate());
                } else return 0;
            }
        });
    }

    /**
     * Drops and recreates the favorites table, removing every saved row; the static favorites list
     * is left as it is.
     */
    public void clearFavorites() {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS favorites");
        getWritableDatabase().execSQL(String.format(CREATE_FAVORITES_TABLE_TEMPLATE, getIdColumnName()));
        close();
    }

    /**
     * Deletes only rows matching both the id and the exact date text, so one saved entry goes away
     * while other saves of the same animal stay.
     */
    public void deleteFavorite(long id, String date) {
        getWritableDatabase().delete(FAVORITES_TABLE,
                getIdColumnName() + "= ? AND " + FAVORITE_DATE + "= ?",
                new String[] {id + "", date});
        close();
    }
}
