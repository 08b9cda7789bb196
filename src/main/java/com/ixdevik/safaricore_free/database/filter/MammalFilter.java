/*
 * Returns a fixed mammal query with five placeholders: the search text three times, then height,
 * then limb. The clauses array should therefore hold height and limb in that order. Filter's
 * checkClause turns null, empty or "%null%" values into "%", which matches anything, so an unset
 * trait does not narrow the results.
 */
package com.ixdevik.safaricore_free.database.filter;

import com.ixdevik.safaricore_free.fragment.SettingsFragment;

public class MammalFilter extends Filter {
	
	public MammalFilter(String[] clauses) {
        super(clauses);
	}
	
	@Override
	public String getFilter() {
        String lang = SettingsFragment.lang;

        return "SELECT * FROM mammals INNER JOIN " +
                            "limb ON mammals._id = limb.mammal_id AND limb.lang = 'en' " +
                            "INNER JOIN family ON mammals._id = family.mammal_id AND (family.lang = 'en' OR family.lang = '" + lang + "') " +
                                 "INNER JOIN kind_of_animal " +
                                 "ON mammals._id = kind_of_animal.mammal_id AND (kind_of_animal.lang = 'en' OR kind_of_animal.lang = 'lt' OR kind_of_animal.lang = '" + lang + "') " +
                                 "INNER JOIN search_terms ON mammals._id = search_terms.mammal_id "
                                    + "AND (search_terms.lang = 'en' OR search_terms.lang = '" + lang + "')" +
                                    " WHERE (family LIKE ? OR kind_of_animal LIKE ? OR search_terms like ?) AND height LIKE ? AND limb LIKE ? " +
                                    " GROUP BY mammals._id";
	}
}
