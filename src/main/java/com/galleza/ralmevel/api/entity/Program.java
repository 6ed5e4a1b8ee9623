/*
 * Holds a programme's title, description, year, country, genres, persons and age rating, and
 * formats persons and genres as comma-separated text; Programs holds a list of them under a
 * version.
 */
package com.galleza.ralmevel.api.entity;

import com.galleza.ralmevel.api.TextUtils;
import com.galleza.utils.SimpleArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Program extends ResourceHaving {
    public long country_id;
    public long year;
    public boolean is_series;

    public Country country;
    public String title;
    public String description;
    public List<Genre> genres;
    public List<Person> persons;
    public int age_rating;

    /**
     * Returns title whatever language is passed.
     */
    public String getLocalizedTitle(String lang) {
        return title;
    }

    public static class Programs extends Version {
        public List<Program> collection;
    }

    /**
     * Joins "first_name second_name" of the persons with the given role using ", "; a null persons
     * list gives "", and role must be non-null.
     */
    public String getPersons(String role) {
        if (persons != null) {
            List<String> persons = new ArrayList<String>();
            for (Person person : this.persons) {
                if (role.equals(person.role)) {
                    String personString = person.first_name + " " + person.second_name;
                    persons.add(personString);
                }
            }
            return TextUtils.join(", ", persons.toArray());
        }
        return "";
    }

    /**
     * Translates each genre title, keeps one copy of each translated text and joins the copies
     * with ", "; genres must be non-null.
     */
    public String getGenreString(String language) {
        Set<String> genreSet = new SimpleArraySet<String>();
        for(Genre genre: genres){
            String translated = genre.getLocalizedTitle(language);
            if(!genreSet.contains(translated)){
                genreSet.add(translated);
            }
        }

        return TextUtils.join(", ", genreSet.toArray());
    }

}
