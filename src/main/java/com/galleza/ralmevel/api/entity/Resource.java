/*
 * Describes a resource by type, category, stream_type, extension, filename and URL, along with its
 * group, id, device groups, task and deployment details; the constants name known values for type,
 * category and stream_type.
 */
package com.galleza.ralmevel.api.entity;

public class Resource {

    public static final String STREAM_TYPE_YOUTUBE_CHANNEL = "youtube+channel";
    public static final String STREAM_TYPE_YOUTUBE_USER = "youtube+user";
    public static final String STREAM_TYPE_YOUTUBE_VIDEO = "youtube+video";

    public static final String TYPE_STREAM = "stream";

    public static final String CATEGORY_PICTURE = "picture";
    public static final String CATEGORY_TILE = "tile";
    public static final String CATEGORY_POSTER = "poster";
    public static final String CATEGORY_TRAILER = "trailer";
    public static final String CATEGORY_PREVIEW = "preview";
    public static final String CATEGORY_CATCHUP = "catchup";
    public static final String CATEGORY_MEGOGO = "megogo";
    public static final String CATEGORY_HLS = "hls";
    public static final String CATEGORY_HLS_LIVE = "hls_live";
    public static final String CATEGORY_DASH = "dash";
    public static final String CATEGORY_DASH_LIVE = "dash_live";
    public static final String CATEGORY_TILE_BLUEPRINT = "tile_blueprint";
    public static final String CATEGORY_POSTER_BLUEPRINT = "poster_blueprint";

    public enum Scale {
        NONE {
        },
        CROP {
        },
        CONTAIN {
        };

        /**
         * Gives a suffix string: ":crop" for CROP, ":contain" for CONTAIN and "" for NONE, so
         * appending NONE leaves the text unchanged.
         */
        public String toString() {
            String ret = "";
            switch (this) {
                case CROP:
                    ret = ":crop";
                    break;
                case CONTAIN:
                    ret = ":contain";
                    break;
            }
            return ret;
        }
    }

    public boolean is_public;
    public long resource_group_id;
    public long id;
    public int[] device_groups;
    public String type;
    public String category;
    public String extension;
    public String filename;
    public String url;
    public long task_id;
    public long last_update_time;
    public boolean is_deployed;

    public String stream_type;
}
