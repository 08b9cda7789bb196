/*
 * Builds the parameterised bird search query: three search-text placeholders, then one LIKE
 * placeholder for each usable trait value, in the same group order the Filter constructor uses
 * when flattening the values. Groups are read by position: heights, beaks, observed, colors.
 * Height and beak alternatives are joined with OR inside parentheses, and colors are chained with
 * AND. Every trait condition is appended after the search condition with AND. Each value that is
 * null or a lone "%" is skipped both here and in the flattened clauses, so the placeholder count
 * always matches the parameter count.
 */
package com.ixdevik.safaricore_free.database.filter;

import com.ixdevik.safaricore_free.fragment.SettingsFragment;

import java.util.List;

public class BirdFilter extends Filter {
    
    private static final String HEIGHT_QUERY = "height LIKE ? ";
    private static final String BEAK_QUERY = "beak LIKE ? ";
    private static final String OBSERVED_QUERY = "observed LIKE ? ";
    private static final String COLOR_QUERY = "colors LIKE ? ";
    
    /**
     * Keeps the raw groups because the flattened clauses in Filter can no longer tell which value
     * came from which trait.
     */
    List<String[]> clausesList;
    
    public BirdFilter(List<String[]> clauseList) {
        super(clauseList);
        this.clausesList = clauseList;
    }
    
    @Override
    public String getFilter() {
        
        String lang = SettingsFragment.lang;
        
        String height = "";
        String beak = "";
        String observed = "";
        String colors = "";
        
        // A non-empty list must hold at least four groups, because indexes 1 to 3 are read without
        // a size check.
        if (!clausesList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            String[] heights = clausesList.get(0);
            if (heights != null) {
                for (int i = 0; i < heights.length; i++) {
                    if (heights[i] != null && !heights[i].equals("%")) {
                        sb.append(HEIGHT_QUERY).append(" OR ");
                    }
                }
            }
            height = sb.toString();
            // Strips the trailing separator, so a single height gives "(height LIKE ? )".
            if (height.endsWith(" OR ")) {
                height = height.substring(0, height.lastIndexOf(" OR "));
            }
            if (!height.isEmpty()) {
                height = "(" + height + ")";
            }
            
            sb = new StringBuilder();
            String[] beaks = clausesList.get(1);
            if (beaks != null) {
                for (String beakChunk : beaks) {
                    if (beakChunk != null && !beakChunk.equals("%")) {
                        sb.append(BEAK_QUERY).append(" OR ");
                    }
                }
            }
            beak = sb.toString();
            if (beak.endsWith(" OR ")) {
                beak = beak.substring(0, beak.lastIndexOf(" OR "));
            }
            if (!beak.isEmpty()) {
                beak = "(" + beak + ")";
            }
            
            sb = new StringBuilder();
            if (clausesList.get(2) != null) {
                // Only the first observed value gets a placeholder, so any further entries in this
                // group would still be flattened into clauses and shift the parameters.
                String observedString = clausesList.get(2)[0];
                if (observedString != null && !observedString.equals("%")) {
                    sb.append(OBSERVED_QUERY);
                }
            }
            
            observed = sb.toString();
            
            sb = new StringBuilder();
            String[] colorsArr = clausesList.get(3);
            if (colorsArr != null) {
                for (String color : colorsArr) {
                    if (color != null && !color.equals("%")) {
                        sb.append(COLOR_QUERY).append(" AND ");
                    }
                }
            }
            // Colors keep a trailing " AND ", which is removed together with the other parts
            // below.
            colors = sb.toString();
        }
    
        String str = "";
        if (!height.isEmpty()) {
            str += height + " AND ";
        }
        
        if (!beak.isEmpty()) {
            str += beak + " AND ";
        }
        
        if (!observed.isEmpty()) {
            str += observed + " AND ";
        }
        
        str += colors;
        
        // Example: one height and two colors give " AND (height LIKE ? ) AND colors LIKE ? AND
        // colors LIKE ?", which needs six parameters counting the three search texts.
        if (!str.isEmpty()) {
            str = " AND " + str;
            if (str.endsWith(" AND ")) {
                str = str.substring(0, str.length() - " AND ".length());
            }
        }
        
        // The "%s" slot takes the trait conditions, or nothing at all when no trait was chosen.
        return String.format("SELECT DISTINCT * FROM birds INNER JOIN " +
                             "beak ON birds._id = beak.bird_id AND beak.lang = 'en' " +
                             "INNER JOIN observed ON birds._id = observed.bird_id " +
                             "INNER JOIN family ON birds._id = family.bird_id AND (family.lang = 'en' OR family.lang = '" + lang + "') " +
                    "INNER JOIN kind_of_animal " +
                    "ON birds._id = kind_of_animal.bird_id AND (kind_of_animal.lang = 'en' OR kind_of_animal.lang = 'lt' OR kind_of_animal.lang = '" + lang + "') " +
                            "INNER JOIN search_terms ON birds._id = search_terms.bird_id" +
                            " AND (search_terms.lang = 'en' OR search_terms.lang = '" +lang + "')" +
                            " WHERE (family LIKE ? OR kind_of_animal LIKE ? OR search_terms like ?) %s GROUP BY birds._id", str);
    }
    
    public List<String[]> getClausesList() {
        return clausesList;
    }
}
