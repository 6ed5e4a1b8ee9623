package com.galleza.ralmevel.api.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a server-made showcase: an asset, a UI link or a widget, placed on the tile grid
 * by x0,y0 (inclusive) and x1,y1 (exclusive).
 */
public class Banner extends ResourceHaving {

    public enum Type {
        ASSET, UI, WIDGET, UNKNOWN
    }

    public enum View {
        ICON, WIDE, TEXT, UNKNOWN
    }

    /**
     * "asset", "ui" or "widget".
     */
    public String kind;
    public long asset_id;
    /**
     * The UI screen path of a "ui" banner.
     */
    public String type;
    public String banner_type;
    public String banner_title;
    public BannerView banner_view;
    public BannerInfo banner;
    public int x0;
    public int y0;
    public int x1;
    public int y1;

    public static class BannerView {
        /**
         * "icon", "wide" or "text".
         */
        public String view;
        public String url;
    }

    public static class WidgetAttrs {
        public String title;
        public String category;
        public String genres_filter_show_mode;
        public String sort;
        public String showcase;
        public String asset;
        public String app_name;
        public String url;
    }

    public static class BannerInfo {
        /**
         * "slider" or "widget".
         */
        public String type;
        public String title;
        public String widget_type;
        public WidgetAttrs widget_attrs;
        public String picture;
        public List<BannerInfo> slider_items;

        /**
         * title, else the widget title.
         */
        public String getTitle() {
            if (title != null) {
                return title;
            }
            return widget_attrs != null ? widget_attrs.title : null;
        }
    }

    /**
     * Never null: an unknown or missing kind gives UNKNOWN.
     */
    public Type type() {
        for (Type t : Type.values()) {
            if (t.name().equalsIgnoreCase(kind)) {
                return t;
            }
        }
        return Type.UNKNOWN;
    }

    /**
     * Never null: an unknown or missing view gives UNKNOWN.
     */
    public View view() {
        String v = banner_view != null ? banner_view.view : null;
        for (View view : View.values()) {
            if (view.name().equalsIgnoreCase(v)) {
                return view;
            }
        }
        return View.UNKNOWN;
    }

    public boolean isAsset() {
        return type() == Type.ASSET;
    }

    public long assetId() {
        return asset_id;
    }

    public int getX() {
        return x0;
    }

    public int getY() {
        return y0;
    }

    public int getWidth() {
        return x1 - x0;
    }

    public int getHeight() {
        return y1 - y0;
    }

    public Resource getImageBanner() {
        return getResourceByCategory(Resource.CATEGORY_PICTURE);
    }

    /**
     * banner_view.url, else the picture resource's url, else null.
     */
    public String getImageBannerUrl() {
        if (banner_view != null && banner_view.url != null) {
            return banner_view.url;
        }
        Resource picture = getImageBanner();
        return picture != null ? picture.url : null;
    }

    /**
     * Equal by content, so a reloaded list that did not change equals the saved one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Banner && new Gson().toJson(this).equals(new Gson().toJson(o));
    }

    @Override
    public int hashCode() {
        return new Gson().toJson(this).hashCode();
    }

    public static class BannerList extends ArrayList<Banner> {
    }

    public static class BannerCollection extends Version {
        public BannerList collection;
    }
}
