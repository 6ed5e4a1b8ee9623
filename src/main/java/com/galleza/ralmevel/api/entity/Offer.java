/*
 * Models a purchase offer whose type string selects free, subscription or transaction handling. It
 * turns billing and right parameters into localized price and period labels through LF, with this
 * class as the translation context. OfferList reports whether any offer is free and picks the
 * first subscription.
 */
package com.galleza.ralmevel.api.entity;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Offer implements ITranslate {
    public static final String SUBSCRIPTION = "subscription";
    public static final String TRANSACTIONAL = "transaction";
    public static final String FREE = "free";
    public long id;
    public long start_time;
    public long end_time;
    public BillingParams billing_params;
    public RightParams right_params;
    public String type;
    public List<Long> group_id;
    public int priority;

    @Override
    public String toString() {
        return "offer: " + type + ", " + billing_params.toString();
    }

    public boolean isFree(){
        return type.equals(FREE);
    }

    public boolean isSubscription() {
        return type.equals(SUBSCRIPTION);
    }

    /**
     * A free offer gets the translated "free" label. A subscription shows billing_params.price
     * divided by 100 with no fraction digits, followed by the currency, so 12345 with "USD" gives
     * "123USD". Any other type gives "".
     */
    public String price() {
        String price = "";
        if (isFree()) {
            price = tr("free");
        } else if (isSubscription()) {
            NumberFormat priceFormat = NumberFormat.getIntegerInstance();
            price = priceFormat.format(this.billing_params.price/100)+this.billing_params.currency;
        }
        return price;
    }

    /**
     * right_params.duration is in seconds and is divided down to whole days: 28 to 31 days reads
     * as "month" (2592000 s is 30 days), exactly 7 days reads as "week", and anything else, such
     * as 604799 s (6 days), gives "".
     */
    public String duration(){
        int days = right_params.duration/3600/24;
        if ( days > 27 && days <=31) {
            return tr("month");
        } else if (days == 7) {
            return tr("week");
        }
        return "";
    }

    @Override
    public String tr(String...args) {
        return LF.tr(this.getClass(), args);
    }

    @Override
    public String trd(String def, String...args) {
        return LF.trd(this.getClass(), def, args);
    }

    public static class OfferList extends ArrayList<Offer> {

        public boolean hasFree() {
            for (Offer offer: this) {
                if (offer.isFree()) {
                    return true;
                }
            }
            return false;
        }

        public Offer getSubscription() {
            for (Offer offer: this) {
                if (offer.isSubscription()) {
                    return offer;
                }
            }
            return null;
        }
    }

}
