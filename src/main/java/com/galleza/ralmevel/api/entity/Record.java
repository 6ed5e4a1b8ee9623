/*
 * Represents a scheduled recording of a programme on a channel. It carries ids, numeric state and
 * operation codes, timing fields, its own title and description, and an optional embedded Program.
 * The display getters use the record's own text or, when asked and the programme is a series, the
 * programme's text. Equality and RecordList lookups match by id or by the lcn and schedule_time
 * pair, and the nested result types hold a list, a new id or one recording with a result code.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Record {


    public static class Records extends Result {
        public RecordList schedule;
    }

    private static final int STATE_PENDING   = 0;
    private static final int STATE_SCHEDULED = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_FINISHED  = 3;
    private static final int STATE_FAILED    = 4;
    private static final int STATE_CANCELLED = 5;

    private static final int OPERATION_REMOVING = 2;

    private static final int OPERATION_CANCELLED = 5;
    /**
     * Zero marks an id that is not yet assigned; isValid and equals treat it as having no id.
     */
    private static final long INVALID_ID = 0;
    public long epg_schedule_item_id = -1;
    public long epg_program_id = -1;
    public long channel_id = -1;
    public long epg_channel_id = -1;

    public long schedule_time;

    public long id = INVALID_ID;
    public String error;
    public long state;
    public long operation;
    public long lcn;

    public boolean recur;
    public long subscriber_id;
    public long duration;

    public long create_time;
    public long last_update_time;
    public long start_time;
    public long end_time;

    public String title = "";
    public String description;

    public Program epg_program;


    /**
     * When the flag is set and the programme is a series, builds the record title, a blank line,
     * and then the record's description, else the programme's, else "". Otherwise it returns
     * description, which may be null. Language is not used.
     */
    public String getDesc(boolean isEpgGeneratingTitle, String language) {
        if (isEpgGeneratingTitle && epg_program != null && epg_program.is_series) {
            StringBuilder result = new StringBuilder();
            result.append(title).append("\n\n");
            result.append(description != null
                    ? description
                    : (epg_program.description != null
                    ? epg_program.description
                    : ""));
            return result.toString();
        }
        return description;
    }

    /**
     * When the flag is set and the programme is a series, returns the programme's title; otherwise
     * returns the record's own title.
     */
    public String getTitle(boolean isEpgGeneratingTitle, String language) {
        if (isEpgGeneratingTitle && epg_program != null && epg_program.is_series) {
            return epg_program.title;
        }
        return title;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Record) {
            if (id != INVALID_ID && id == ((Record) object).id) {
                return true;
            }
            if (lcn == ((Record) object).lcn && schedule_time == ((Record) object).schedule_time) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    /**
     * Operation codes 2 and 5 both count as removal in progress.
     */
    public boolean isRemoveInProgress() {

        return operation == OPERATION_REMOVING || operation == OPERATION_CANCELLED;
    }

    public boolean isValid() {
        return id != INVALID_ID;
    }

    public String getLocalizedTitle(String lang) {
        return title;
    }

    /**
     * Returns the record's title unless it is null or empty, then the programme's title, then "".
     */
    public String getLocalizedTitleFromEPG(String lang) {

        if (!StringUtils.isEmpty(title)) {
            return title;
        } else if (epg_program != null) {
            return epg_program.title;
        }

        return "";
    }

    public String getLocalizedDesc(String lang) {
        return description;
    }

    public static class RecordList extends ArrayList<Record> {
        public RecordList(int capacity) {
            super(capacity);
        }

        public RecordList() {
            super();
        }

        public RecordList(java.util.Collection<? extends Record> list) {
            super(list);
        }

        /**
         * Compares the argument with each record's epg_schedule_item_id.
         */
        public boolean hasRecords(long myEpgPrgId) {
            for (Record rec : this)
                if (rec.epg_schedule_item_id == myEpgPrgId) {
                    return true;
                }
            return false;
        }

        /**
         * The array is parallel to the list, with one epg_program_id per record in order.
         */
        public long[] programIds() {
            long[] ret = new long[size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = get(i).epg_program_id;
            }
            return ret;
        }

        /**
         * Returns the first record with the given lcn and schedule_time, or null.
         */
        public Record getRecord(long channelNumber, long scheduleTime) {
            for (Record record : this) {
                if (record.lcn == channelNumber && record.schedule_time == scheduleTime) {
                    return record;
                }
            }
            return null;
        }


        /**
         * Scans for the first record with this id and returns null if none has it;
         * containsRecordById is built on this.
         */
        public Record getRecordById(long id) {
            for (Record record : this) {
                if (record.id == id) {
                    return record;
                }
            }

            return null;
        }

        public boolean containsRecordById(long id) {
            return getRecordById(id) != null;
        }
    }

    public static class RecordAddResult {
        public long result;
        public long recording_id;
    }

    public static class RecordResult {
        public long result;
        public Record recording;
    }

}
