/*
 * Records a subscriber's purchase of an asset under an offer, with its time range, numeric state
 * and granted rights. Equality compares only asset_id, so PurchaseList can test whether an asset
 * was bought by using a probe purchase. getPurchasedChannels relies on this to expand purchased
 * channel packages into their asset ids.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final long STATE_WAITING_FOR_ACKNOWLEDGEMENT = 0;
    public static final long STATE_PENDING = 1;
    public static final long STATE_FAILED = 2;
    public static final long STATE_FINISHED = 3;
    public static final long STATE_ACTIVE = 4;
    public static final long STATE_EXPIRED = 5;
    public long id;
    public long subscriber_id;
    public long asset_id;
    public long offer_id;
    public long start_time;
    public long end_time;
    public long state;
    public String error;
    public List<Rights> rights;

    @Override
    public boolean equals(Object purchase) {
        return purchase instanceof Purchase && asset_id == ((Purchase) purchase).asset_id;
    }

    /**
     * Returns the first element of rights, or null when the list is null or empty.
     */
    public Rights getRights(){
        return (rights != null && rights.size()>0) ? rights.get(0) :null;
    }

    public boolean isActive(){
        return state == STATE_ACTIVE;
    }

    public boolean isFinished(){
        return state == STATE_FINISHED;
    }

    public static class Purchases extends Version {

        public PurchaseList collection;

    }

    @SuppressWarnings("serial")
    public static class PurchaseList extends ArrayList<Purchase> {
        public PurchaseList() {
            super();
        }

        public PurchaseList(PurchaseList purchases) {
            super(purchases);
        }

        /**
         * For each package whose id matches some purchase's asset_id, appends all of its asset ids
         * in order; duplicates across packages are kept, and a matched package's assets list must
         * be non-null.
         */
        public List<Long> getPurchasedChannels(Package.LitePackageChannelsList channels) {
            List<Long> result = new ArrayList<Long>();
            for (Package.LitePackageChannels channel: channels) {
                if (isPurchased(channel)) {
                    result.addAll(channel.assets);
                }
            }
            return result;
        }

        private boolean isPurchased(Asset.LiteAsset assetId) {
            Purchase purchased = new Purchase();
            purchased.asset_id = assetId.id;
            return contains(purchased);
        }
    }
}
