/*
 * Bird model whose size string is its height in centimetres, either one number or a range "a/b".
 * It is built from JSON, which adds size, colors, observed and beak, or from an id followed by
 * setters. Birds sort largest first by the first number of their size. Colours are stored as a
 * ";"-joined string and read back with setColorsFromString.
 */
package com.ixdevik.safaricore_free.model;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Bird extends Animal {

    String size;
    List<String> colors;
    List<String> observed;
    Map<String, List<String>> beaks;

    public Bird(long id) {
        super(id);
    }

    /**
     * The keys size, colors, observed and beak are required; colors and observed turn empty arrays
     * into ["---"].
     */
    public Bird(JSONObject json) throws JSONException {
        super(json);
        this.size = json.getString("size");
        this.colors = fillListString(json.getJSONArray("colors"));
        this.observed = fillListString(json.getJSONArray("observed"));
        this.beaks = fillMapListString(json.getJSONObject("beak"));
    }

    /**
     * Returns the concrete type of this animal
     * */
    @Override
    public Type getType() {
        return Type.Bird;
    }

    /**
     * Uses the first number of a range, so "30/45" gives 30. A non-numeric size throws
     * NumberFormatException.
     */
    @Override
    public int getIntHeight() {
        return size.contains("/")
                ? Integer.valueOf(size.split("/")[0])
                : Integer.valueOf(size);
    }

    /**
     * "30/45" gives "30/45cm". Only the first two parts of a range are used.
     */
    @Override
    public String getStrHeight() {
        String result;
        if (size.contains("/")) {
            String split[] = size.split("/");
            result = split[0] + "/" + split[1] + "cm";
        } else {
            result = size + "cm";
        }

        return result;
    }

    /**
     * Each part is converted on its own. "30/45" gives 11 inches and 17 inches, which is 1'5", so
     * the result is "11\"/1'5\"".
     */
    @Override
    public String getStrHeightInInches() {
        String result;
        if (size.contains("/")) {
            String split[] = size.split("/");
            result = convertToInches(Integer.parseInt(split[0])) + "/" + convertToInches(Integer.parseInt(split[1]));
        } else {
            result = convertToInches(Integer.parseInt(size));
        }

        return result;
    }

    @Override
    public DatabaseHelper getDatabaseHelper(SafariApp app) {
        return new BirdsDatabase(app);
    }


    //getters
    public String getSize() {
        return size;
    }

    public List<String> getColors() {
        return colors;
    }

    /**
     * Appends ";" after every colour, so ["red","blue"] gives "red;blue;".
     */
    public String getColorsString() {
        StringBuilder builder = new StringBuilder();
        for (String color: colors) {
            builder.append(color);
            builder.append(";");
        }

        return builder.toString();
    }

    /**
     * split drops the trailing empty piece, so "red;blue;" round-trips to ["red","blue"]. The list
     * from Arrays.asList is fixed-size and cannot be added to. Null gives an empty list.
     */
    public void setColorsFromString(String colors) {
        if (colors != null) {
            this.colors = Arrays.asList(colors.split(";"));
        } else {
            this.colors = new ArrayList<>();
        }
    }

    public List<String> getObserved() {
        return observed;
    }

    public Map<String, List<String>> getBeaks() {
        return beaks;
    }


    //setters

    public void setSize(String size) {
        this.size = size;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setObserved(List<String> observed) {
        this.observed = observed;
    }

    public void setBeaks(Map<String, List<String>> beaks) {
        this.beaks = beaks;
    }

    /**
     * Sorts descending: this at 30 against another at 50 gives 20, so this comes after. It works
     * against any Animal subclass.
     */
    @Override
    public int compareTo(Animal another) {
        return another.getIntHeight() - getIntHeight();
    }
}
