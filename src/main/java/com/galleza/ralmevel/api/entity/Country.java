/*
 * Plain country entry, an id and title, with a list type.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

public class Country {

    public long id;
    public String title;

    public static class CountriesList extends ArrayList<Country> {
    }
}
