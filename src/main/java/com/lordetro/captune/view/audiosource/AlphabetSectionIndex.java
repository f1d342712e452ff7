/*
 * Builds an alphabetical section index from item names, for example for a fast-scroll list.
 * Callers first call addSection for each item with its list position. Then createSections sorts
 * the collected letters and renumbers them. After that, the get methods answer lookups in both
 * directions. Names that start with a digit all fall into one "#" section.
 */
package com.lordetro.captune.view.audiosource;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class AlphabetSectionIndex {
    private String[] sections;
    private HashMap<String, Integer> indexForSection = new HashMap<String, Integer>();
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    void addSection(@NonNull String item, int index) {
        // The item must not be empty, because substring(0, 1) throws on an empty string.
        String itemUpperCase = item.substring(0, 1).toUpperCase();
        // A single digit becomes "#", so "7 Rings" and "99 Luftballons" share one section.
        if (TextUtils.isDigitsOnly(itemUpperCase)) {
            itemUpperCase = "#";
        }

        // Only the first position for each letter is recorded, so "Abba" at 0 and then "Adele" at
        // 1 map A to 0.
        if (!alphaIndexer.containsKey(itemUpperCase)) {
            alphaIndexer.put(itemUpperCase, index);
            // This is a temporary section number in the order letters were first seen;
            // createSections replaces it with the sorted order.
            int section = indexForSection.size();
            indexForSection.put(itemUpperCase, section);
        }
    }

    void createSections() {
        Set<String> sectionLetters = alphaIndexer.keySet();
        // create a list from the set to sort
        List<String> sectionList = new ArrayList<String>(sectionLetters);
        // Letters sort by String order, so "#" comes before the uppercase letters: keys B, #, A
        // become "#", "A", "B".
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        for (int i = 0; i < sections.length; i++) {
            indexForSection.put(sections[i], i);
        }
    }

    String[] getSections() {
        return sections;
    }

    int getPositionForSection(int section) {
        // Before createSections runs, or for an out-of-range section, the result is position 0.
        if (sections != null && section >= 0 && section < sections.length) {
            String letter = sections[section];
            if (alphaIndexer.containsKey(letter)) {
                return alphaIndexer.get(letter);
            }
        }
        return 0;
    }

    int getSectionForItem(@NonNull String item) {
        String itemUpperCase = item.substring(0, 1).toUpperCase();
        if (TextUtils.isDigitsOnly(itemUpperCase)) {
            itemUpperCase = "#";
        }

        // The number is the letter's position in getSections once createSections has run. Unknown
        // letters give 0.
        if (indexForSection.containsKey(itemUpperCase)) {
            return indexForSection.get(itemUpperCase);
        } else {
            return 0;
        }
    }
}
