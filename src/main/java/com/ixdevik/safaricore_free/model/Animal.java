/*
 * Base model for an animal, built either from a JSON catalogue entry or from an id followed by
 * setters. Equality and hashing use only the id. Subclasses supply the type, the parsing of their
 * own height string and their database helper, while this class offers conversion from centimetres
 * to feet and inches and JSON list helpers that put "---" in place of empty arrays. Favourite
 * dates are kept as strings with seconds and parsed or formatted with the same pattern.
 */
package com.ixdevik.safaricore_free.model;

import android.text.TextUtils;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.DatabaseHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**Animal class is an abstract class representing general model of an animal
 * All the fields and functions which doesn't depend on type of the animal can be read and changed in the implementations of this class
 */

public abstract class Animal implements Comparable<Animal>, Serializable {

    /**
     * This shared pattern stops at minutes, unlike the seconds pattern used by getFavoriteDate and
     * deleteFavorite.
     */
    public static final String DATE_FORMAT_STRING = "dd.MM.yyyy HH:mm";
    public static DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());

    //concrete kind of the animal
    public enum Type {
        Mammal, Bird, VoidAnimal
    }

    /**
     * The JSON constructor never sets the id, so animals built from JSON all have id 0 and equal
     * each other until setId is called.
     */
    long id;

    String identifier;
    String frequency;
    String icon;
    String region;

    /**
     * Read by getFavoriteDate as "dd.MM.yyyy HH:mm:ss".
     */
    String favoriteDate;

    Name name;
    Map<String, String> description;

    /**
     * The first entry is the primary height used by getHeight and setHeight.
     */
    List<String> height;
    List<String> images;

    //preview is built from the preview path and the first image
    String preview;

    Map<String, List<String>> searchTerms;

    /**
     * Leaves height null, so setHeight, getHeight and getHeights throw until a height list exists.
     */
    public Animal() {

    }

    /**
     * The empty height list lets setHeight add its first value.
     */
    public Animal(long id) {
        this.id = id;
        this.height = new ArrayList<>();
    }

    /**
     * The keys identifier, frequency, region, description, name, height, images and searchTerms
     * are required, and a missing one throws JSONException. icon is optional and becomes "" when
     * absent. preview is not set here.
     */
    public Animal(JSONObject json) throws JSONException {
        this.identifier = json.getString("identifier");
        this.frequency = json.getString("frequency");
        this.icon = json.optString("icon");
        this.region = json.getString("region");
        // The local JSONObject shadows the field, so the field is reached through this. Each value
        // maps a language to a description file name.
        description = new HashMap<>();
        JSONObject description = json.getJSONObject("description");
        for (Iterator<String> iterator = description.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            this.description.put(key, description.getString(key));
        }
        this.name = new Name(json.getJSONObject("name"));

        // An empty or blank array becomes ["---"] through fillListString.
        this.height = fillListString(json.getJSONArray("height"));
        this.images = fillListString(json.getJSONArray("images"));
        this.searchTerms = fillMapListString(json.getJSONObject("searchTerms"));
    }

    /**
     * Animals are compared by their id
     * */
    @Override
    public boolean equals(Object compare) {
        // Instances of different subclasses that share an id count as equal.
        return compare instanceof Animal && id == ((Animal) compare).getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Returns the concrete type of this animal
     * */
    public abstract Type getType();
    public abstract int getIntHeight();
    public abstract String getStrHeight();
    public abstract String getStrHeightInInches();
    public abstract DatabaseHelper getDatabaseHelper(SafariApp app);


    //setters & getters

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setFavoriteDate(String date) {
        this.favoriteDate = date;
    }

    public void setName(Name name) {
        this.name = name;
    }

    /**
     * Replaces the first height, or adds it when the list is empty.
     */
    public void setHeight(String height) {
        if (this.height.isEmpty()) {
            this.height.add(height);
        } else {
            this.height.set(0, height);
        }
    }

    /**
     * Rewrites the given list in place, so the caller's list changes too, and identifier must
     * already be set. For example, with image "1.jpg", the entry becomes staticUrl + dRoot + "/" +
     * identifier + "/1.jpg", and preview is imagePreviewPath followed by that full first entry. An
     * empty list throws IndexOutOfBoundsException.
     */
    public void setImages(String staticUrl, String imagePreviewPath, String dRoot, List<String> images) {
        for (int i = 0; i < images.size(); i++) {
            images.set(i, staticUrl + dRoot + "/" + this.identifier + "/" + images.get(i));
        }
        this.images = images;
        preview = imagePreviewPath + images.get(0);
    }

    public void setSearchTerms(Map<String, List<String>> searchTerms) {
        this.searchTerms = searchTerms;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getIcon() {
        return icon;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Unlike getFamily(lang), this has no null check on name.
     */
    public Map<String, String> getFamily() {
        return name.getFamily();
    }

    public String getFamily(String lang) {
        if (name == null) {
            return null;
        }
        return name.getFamily(lang);
    }

    public Map<String, String> getKindOfAnimal() {
        return name.getKindOfAnimal();
    }

    public String getKindOfAnimal(String lang) {
        if (name == null) {
            return null;
        }
        return name.getKindOfAnimal(lang);
    }

    /**
     * Returns null when there is no map or no entry for the language.
     */
    public String getDescriptionFileName(String lang) {
        if (description == null) {
            return null;
        }
        return description.get(lang);
    }

    /**
     * Joins the heights with ";" and no trailing separator, so ["90","110"] gives "90;110", and an
     * empty list gives "".
     */
    public String getHeights() {
        String heightsInLine = "";
        for (int i = 0; i < height.size(); i++) {
            if (i != height.size() - 1) {
                heightsInLine += height.get(i) + ";";
            } else {
                heightsInLine += height.get(i);
            }
        }

        return heightsInLine;
    }

    /**
     * Throws when the list is empty.
     */
    public String getHeight() {
        return height.get(0);
    }

    public List<String> getImages() {
        return images;
    }

    public Map<String, List<String>> getSearchTerms() {
        return searchTerms;
    }

    public List<String> getSearchTerms(String lang) {
        if (searchTerms == null) {
            return null;
        }
        return searchTerms.get(lang);
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Parses the date with seconds ("dd.MM.yyyy HH:mm:ss"). No date, or a string in any other form
     * (logged), returns null.
     */
    public Date getFavoriteDate() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
            return favoriteDate == null ? null : dateFormat.parse(favoriteDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Map<String, String> getDescription() {
        return description;
    }


    /**
     * Uses the same seconds pattern that getFavoriteDate parses, so the string matches the stored
     * one. A new helper is built by the subclass on each call.
     */
    public void deleteFavorite(SafariApp app, Date date) {
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        String fav_date = dateFormat.format(date);
        getDatabaseHelper(app).deleteFavorite(id, fav_date);
    }

    /**
     * Uses 0.393701 inches per centimetre, truncates, raises 0 to 1, then splits into feet. For
     * example, 180 gives 70.87, truncated to 70, which is 5 feet and 10 inches, "5'10\"". 25 gives
     * 9, "9\"", and 1 gives 0, raised to "1\"".
     */
    public String convertToInches(int CmSize) {
        String result;

        int inches = (int) (CmSize * 0.393701f);
        int foots = 0;

        if (inches == 0) {
            inches = 1;
        }

        if (inches >= 12) {
            foots = inches / 12;
            inches -= (foots * 12);
        }

        if (foots > 0) {
            result = foots + "'" + inches + "\"";
        } else {
            result = inches + "\"";
        }

        return result;
    }


    // JSON utility functions

    static List<String> fillListString(JSONArray array) throws JSONException {
        List<String> temp = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                if (!TextUtils.isEmpty(array.optString(i))) {
                    temp.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (temp.isEmpty()) {
            temp.add("---");
        }
        return temp;
    }

    /**
     * Every value must be an array, or a JSONException propagates. An empty array becomes ["---"].
     */
    static Map<String, List<String>> fillMapListString(JSONObject json) throws JSONException {
        Map<String, List<String>> temp = new HashMap<>();
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            temp.put(key, fillListString(json.getJSONArray(key)));
        }

        return temp;
    }
}
