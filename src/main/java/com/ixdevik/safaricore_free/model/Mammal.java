/*
 * Mammal model whose shoulder height is a centimetre string, either one number or a range "a/b",
 * with foot size, footprint, female horns and limb text keyed by language. It is built from JSON
 * or from an id followed by setters, like Animal. Mammals sort largest first by the first number
 * of their shoulder height. compareTo casts its argument to Mammal, so comparing with a Bird or
 * VoidAnimal throws ClassCastException.
 */
package com.ixdevik.safaricore_free.model;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mammal extends Animal {

    String sholderHeight;
    String footSize;
    String footprint;
    String femaleHorns;
    Map<String, String> limb;

    public Mammal(long id) {
        super(id);
    }

    /**
     * The keys footSize, femaleHorns, footprint, sholderHeight and limb are required, and a
     * missing one throws JSONException. The local limb object shadows the field, and its values
     * are copied into a map keyed by language.
     */
    public Mammal(JSONObject json) throws JSONException {
        super(json);
        this.footSize = json.getString("footSize");
        this.femaleHorns = json.getString("femaleHorns");
        this.footprint = json.getString("footprint");
        this.sholderHeight = json.getString("sholderHeight");
        this.limb = new HashMap<>();
        JSONObject limb = json.getJSONObject("limb");
        for (Iterator<String> iterator = limb.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            this.limb.put(key, limb.getString(key));
        }
    }

    /**
     * Returns the concrete type of this animal
     * */
    @Override
    public Type getType() {
        return Type.Mammal;
    }

    /**
     * Uses the first number of a range, so "90/110" gives 90. A non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public int getIntHeight() {
        return sholderHeight.contains("/")
                ? Integer.valueOf(sholderHeight.split("/")[0])
                : Integer.valueOf(sholderHeight);
    }

    /**
     * "90/110" gives "90/110cm", and "95" gives "95cm".
     */
    @Override
    public String getStrHeight() {
        String result;
        if (sholderHeight.contains("/")) {
            String split[] = sholderHeight.split("/");
            result = split[0] + "/" + split[1] + "cm";
        } else {
            result = sholderHeight + "cm";
        }

        return result;
    }

    /**
     * Each part is converted separately. "90/110" gives 35 inches, which is 2'11", and 43 inches,
     * which is 3'7", so the result is "2'11\"/3'7\"".
     */
    @Override
    public String getStrHeightInInches() {
        String result;
        if (sholderHeight.contains("/")) {
            String split[] = sholderHeight.split("/");
            result = convertToInches(Integer.parseInt(split[0])) + "/" + convertToInches(Integer.parseInt(split[1]));
        } else {
            result = convertToInches(Integer.parseInt(sholderHeight));
        }

        return result;
    }

    @Override
    public DatabaseHelper getDatabaseHelper(SafariApp app) {
        return new MammalsDatabase(app);
    }


    //setters & getters

    public void setSholderHeight(String height) {
        this.sholderHeight = height;
    }

    public void setFootprint(String footprint) {
        this.footprint = footprint;
    }

    public void setFemaleHorns(String femaleHorns) {
        this.femaleHorns = femaleHorns;
    }

    public void setFootSize(String footSize) {
        this.footSize = footSize;
    }

    public void setLimb(Map<String, String> limb) {
        this.limb = limb;
    }

    public String getSholderHeight() {
        return sholderHeight;
    }

    public String getFootprint() {
        return footprint;
    }

    public String getFemaleHorns() {
        return femaleHorns;
    }

    public String getFootSize() {
        return footSize;
    }

    public Map<String, String> getLimb() {
        return limb;
    }

    /**
     * Returns null when there is no map or no entry for the language.
     */
    public String getLimb(String lang) {
        if (limb == null) {
            return null;
        }
        return limb.get(lang);
    }


    /**
     * Sorts descending by height.
     */
    @Override
    public int compareTo(Animal another) {
        return ((Mammal) another).getIntHeight() - getIntHeight();
    }
}
