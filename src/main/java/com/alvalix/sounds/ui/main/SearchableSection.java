/*
 * Contract for a screen section that accepts a search query.
 */
package com.alvalix.sounds.ui.main;

public interface SearchableSection {
    void submitSearch(String query);
}
