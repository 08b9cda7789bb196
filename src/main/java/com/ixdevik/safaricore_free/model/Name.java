/*
 * Holds an animal's family and kind names as maps from language code to text. The JSON constructor
 * needs both objects. The language getters return null for an absent language but throw when the
 * map was never set, as after the no-arg constructor.
 */
package com.ixdevik.safaricore_free.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Name implements Serializable {

    private Map<String, String> family;
    private Map<String, String> kindOfAnimal;

    public Name() {

    }

    public Name(JSONObject json) throws JSONException {
        this.family = fillStringMap(json.getJSONObject("family"));
        this.kindOfAnimal = fillStringMap(json.getJSONObject("kindOfAnimal"));
    }

    /**
     * Copies every key of the object into a string map, and a JSONException from getString
     * propagates.
     */
    private static Map<String, String> fillStringMap(JSONObject json) throws JSONException {

        Map<String, String> temp = new HashMap<>();

        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            temp.put(key, json.getString(key));
        }

        return temp;
    }

    public void setFamily(Map<String, String> family) {
        this.family = family;
    }

    public void setKindOfAnimal(Map<String, String> kindOfAnimal) {
        this.kindOfAnimal = kindOfAnimal;
    }

    public Map<String, String> getFamily() {
        return family;
    }

    public Map<String, String> getKindOfAnimal() {
        return kindOfAnimal;
    }

    public String getFamily(String lang) {
        return family.get(lang);
    }

    public String getKindOfAnimal(String lang) {
        return kindOfAnimal.get(lang);
    }
}
