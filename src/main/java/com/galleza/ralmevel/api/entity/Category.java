/*
 * Category records as the server lists them: Categories wraps a versioned CategoriesList, whose
 * lookups scan in list order and give -1 on a miss.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

public class Category {

    public long id;
    public String title;
    public String extid;

    public static class CategoryFullInfo extends Category {
        public List<Genre> genres;
    }

    public static class CategoriesList extends ArrayList<CategoryFullInfo> {

        /**
         * Id of the category with this extid, -1 when there is none.
         */
        public long getCategoryId(String extid) {
            for (CategoryFullInfo c : this) {
                // Entries with a null extid are skipped.
                if (c.extid != null && c.extid.equals(extid)) {
                    return c.id;
                }
            }
            return -1;
        }

        /**
         * Returns the list position, not the id, e.g. ids [7, 9] and id 9 give 1.
         */
        public int getIndexById(long id) {
            for (int i = 0; i < size(); i++) {
                if (get(i).id == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static class Categories extends Version {
        public CategoriesList collection;
    }
}
