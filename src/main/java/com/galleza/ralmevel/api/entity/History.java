/*
 * Models one history entry that links a subscriber to an asset, together with the client's user
 * agent, IP and timestamp; HistoryList pulls out asset ids in list order, and HistoryResult pairs
 * such a list with a result code.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;
import java.util.List;

public class History {
    public long id;
    public long subscriber_id;
    public long asset_id;
    public String user_agent;
    public String ip;
    public long timestamp;

    public static class HistoryList extends ArrayList<History> {

        public List<Long> getAssetIds() {
            ArrayList<Long> result = new ArrayList<Long>(size());
            for (History h : this) {
                result.add(h.asset_id);
            }
            return result;
        }

        /**
         * Fills a primitive array in the same order as getAssetIds without boxing; an empty list
         * gives an empty array.
         */
        public long[] getAssetIdsArray() {
            long[] result = new long[size()];
            for (int i = 0; i < size(); i++) {
                result[i] = get(i).asset_id;
            }
            return result;
        }

    }

    public static class HistoryResult {
        public int result;
        public HistoryList collection;
    }

}
