/*
 * Orders FolioItem objects by ascending posId; for example, posIds 3 and 1 compare as positive.
 */
package com.telmera.foliolibrary.model;

import java.util.Comparator;

public class FolioDataComparator implements Comparator<Object> {

    @Override
    public int compare(Object s1, Object s2) {

        // If either argument is null, the pair counts as equal.
        if (s1 != null && s2 != null) {
            FolioItem item1 = (FolioItem) s1;
            FolioItem item2 = (FolioItem) s2;
            return Integer.compare(item1.getPosId(), item2.getPosId());
        }

        return 0;
    }
}
