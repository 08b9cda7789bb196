/*
 * Placeholder animal that carries only a free-text name and is stamped at creation with the
 * current time as its favourite date, formatted with DatabaseHelper.dateFormat. Its heights are 0
 * and "", and compareTo returns 0, so VoidAnimals impose no order.
 */
package com.ixdevik.safaricore_free.model;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.VoidAnimalDatabase;

import java.util.Date;

public class VoidAnimal extends Animal {

    String name;

    public VoidAnimal() {
        super();
        favoriteDate = DatabaseHelper.dateFormat.format(new Date());
    }

    /**
     * Returns the concrete type of this animal
     * */
    @Override
    public Type getType() {
        return Type.VoidAnimal;
    }

    @Override
    public DatabaseHelper getDatabaseHelper(SafariApp app) {
        return new VoidAnimalDatabase(app);
    }

    @Override
    public int getIntHeight() {
        return 0;
    }

    @Override
    public String getStrHeight() {
        return "";
    }

    @Override
    public String getStrHeightInInches() {
        return "";
    }

    /**
     * Ignores the language and returns the free-text name. The inherited Name stays null, so
     * getFamily(lang) returns null.
     */
    @Override
    public String getKindOfAnimal(String lang) {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Animal another) {
        return 0;
    }
}
