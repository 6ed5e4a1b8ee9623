package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every catalogue entry (movie, channel, package, service); type tells them apart.
 */
public class Asset extends ResourceHaving {

    public static final String TYPE_MOVIE = "movie";
    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_PACKAGE = "package";

    public String type;
    public String title;
    public String description;
    public boolean has_adult_content;
    public Provider provider;
    public String package_type;
    public List<Genre> genres;
    public Offer.OfferList offers;
    /**
     * Channel number; set on channels only (read through Asset-typed references too).
     */
    public long er_lcn;

    /**
     * lang is ignored; the stored title is returned.
     */
    public String getLocalizedTitle(String lang) {
        return title;
    }

    public boolean isMovie() {
        return TYPE_MOVIE.equals(type);
    }

    public boolean isChannel() {
        return TYPE_CHANNEL.equals(type);
    }

    public boolean isPackage() {
        return TYPE_PACKAGE.equals(type);
    }

    public boolean isPackageOfSeries() {
        return isPackage() && "series".equals(package_type);
    }

    /**
     * Told by the stream resource, not by type: a channel can be a YouTube one too.
     */
    public boolean isYoutube() {
        Resource stream = getResourceByType(Resource.TYPE_STREAM);
        return stream != null && stream.stream_type != null && stream.stream_type.startsWith("youtube+");
    }

    public Offer subscriptionOffer() {
        return offers != null ? offers.getSubscription() : null;
    }

    public int getAgeRating() {
        return 0;
    }

    /**
     * Distinct translated genre titles joined with ", "; "" without genres.
     */
    public String getGenreString(String lang, LocalLocalizeTransformation transformation) {
        List<String> titles = new ArrayList<String>();
        if (genres != null) {
            for (Genre genre : genres) {
                String title = transformation.translate(Genre.class, genre.title);
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String title : titles) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(title);
        }
        return sb.toString();
    }

    public static class LiteAsset {
        public long id;
    }

    public static class LiteFavorites {
        public int result;
        public List<LiteAsset> favorites;
    }
}
