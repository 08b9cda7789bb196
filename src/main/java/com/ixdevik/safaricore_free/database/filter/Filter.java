package com.ixdevik.safaricore_free.database.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds positional LIKE arguments, which must follow the order of the placeholders in getFilter.
 */
public abstract class Filter {
    
    String[] clauses;
    String searchText;
    
    /**
     * Flattens the groups in order and drops nulls and lone "%" values, which add no placeholder
     * in getFilter, so a value's index depends on how many values come before it.
     */
    public Filter(List<String[]> clauseList) {
        List<String> list = new ArrayList<>();
        for (String[] clausesListChunk : clauseList) {
            if (clausesListChunk == null) {
                continue;
            }
            for (String clause : clausesListChunk) {
                if (clause != null && !clause.equals("%")) {
                    list.add(clause);
                }
            }
        }
        clauses = list.toArray(new String[list.size()]);
    }
    
    /**
     * Normalizes in place, so the caller's array is changed too.
     */
    public Filter(String[] clauses) {
        for (int i = 0; i < clauses.length; i++) {
            clauses[i] = checkClause(clauses[i]);
        }
        this.clauses = clauses;
    }
    
    protected String checkClause(String clause) {
        // "%" matches anything under LIKE, so an unset value does not narrow the result.
        if (clause == null || clause.isEmpty() || clause.equals("%null%")) {
            clause = "%";
        }
        return clause;
    }
    
    public void addSearchText(String searchText) {
        // "%%" is a literal percent, so "lion" becomes "%lion%" for a substring match. A null text
        // becomes "%null%", which checkClause turns into "%".
        this.searchText = String.format("%%%s%%", searchText);
    }
    
    public String[] getClauses() {
        // the first three parameters are the search text for family, kind_of_animal and search_terms
        String[] clauses = new String[this.clauses.length + 3];
        // Shifts the stored clauses by three to leave room for the search-text slots.
        System.arraycopy(this.clauses, 0, clauses, 3, this.clauses.length);
        clauses[0] = searchText;
        clauses[1] = searchText;
        clauses[2] = searchText;
        
        for (int i = 0; i < clauses.length; i++) {
            clauses[i] = checkClause(clauses[i]);
        }
        
        return clauses;
    }
    
    /**
     * True when no clause narrows the search.
     */
    public boolean isNull () {
        for (String clause : clauses) {
            if (clause != null && !clause.isEmpty() && !clause.equals("%")) {
                return false;
            }
        }
        
        return true;
    }
    
    public abstract String getFilter();
}
