// Stand-in for com.npaw.youbora.lib6.persistence.entity.Event of the NPAW Youbora analytics library
// (not served by any registry): one row of the offline "Event" table.
package com.npaw.youbora.lib6.persistence.entity;

public class Event {
    private final int uid;
    private final String jsonEvents;
    private final long dateUpdate;
    private final int offlineId;

    public Event(int uid, String jsonEvents, long dateUpdate, int offlineId) {
        this.uid = uid;
        this.jsonEvents = jsonEvents;
        this.dateUpdate = dateUpdate;
        this.offlineId = offlineId;
    }

    public String getJsonEvents() {
        return jsonEvents;
    }

    public int getOfflineId() {
        return offlineId;
    }
}
