/*
 * Wraps one schedule entry as a guide card with its row, its column and a start and duration
 * snapped to a grid. quantization rounds the start and end to grid lines and caches the result for
 * each grid size. normalization then moves the card past the previous card's snapped end, and
 * EPGOneChannel runs both steps in list order. equals and hashCode are keyed on the row, so a hash
 * set merges duplicate cards within a row.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Schedule;
import com.ralmevel.cloud.managers.ReminderManager;
import com.ralmevel.cloud.managers.record.RecordManager;
import com.ralmevel.cloud.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class EpgCardObject
{
    private static final String TAG = EpgCardObject.class.getSimpleName();

    /**
     * Snapped results are kept per grid size; no code in this class removes entries.
     */
    private Map<Integer, Quantity> quantityMap = new HashMap<Integer, Quantity>();
    
    public boolean justLoaded = true;
    
    public final Schedule schedule;

    public EPG epg;

    public long channel_lcn_id;

    public int index_x;
    public int index_y;

    public int quantity_start;
    public int quantity_duration;

    public boolean binding;

    public EpgCardObject(Schedule schedule, EPG epg, long _channel_lcn_id)
    {
        if (schedule == null || epg == null)
        {
            throw new IllegalArgumentException("Schedule or EPG not be null");
        }
        this.schedule = schedule;
        this.epg = epg;
        this.channel_lcn_id = _channel_lcn_id;

        // Both snapped fields stay -1 until quantization runs.
        this.quantity_start = -1;
        this.quantity_duration = -1;
    }

    /**
     * The copy starts with its own empty cache and default justLoaded and binding values; schedule
     * and EPG are shared with the source.
     */
    public EpgCardObject(EpgCardObject data)
    {
        this.schedule = data.schedule;
        this.epg = data.epg;
        this.index_x = data.index_x;
        this.index_y = data.index_y;
        this.quantity_duration = data.quantity_duration;
        this.quantity_start = data.quantity_start;
        this.channel_lcn_id = data.channel_lcn_id;
    }

    @Override
    public int hashCode()
    {
        // hashCode uses only the row, which is consistent with equals because equal cards always
        // share a row.
        return index_y;
    }

    /**
     * Two cards are equal when they share a row and have either the same start and duration or the
     * same schedule ID. hashCode uses only the row.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof EpgCardObject)
        {
            EpgCardObject cardObject = (EpgCardObject)obj;
            if (this.schedule.start == cardObject.schedule.start && this.schedule.duration == cardObject.schedule.duration &&
                    this.index_y == ((EpgCardObject)obj).index_y)
            {
                return true;
            }
            return this.schedule.getID() == ((EpgCardObject)obj).schedule.getID() && this.index_y == ((EpgCardObject)obj).index_y;
        }

        return super.equals(obj);
    }
    
    public void quantization(int min_duration)
    {
        // results are cached per quant value
        Quantity quantity = quantityMap.get(min_duration);
        if(quantity != null)
        {
            this.quantity_start = quantity.start;
            this.quantity_duration = quantity.duration;
        }
        else
        {
            // The start rounds to the nearest grid line, and a tie rounds up. For example, with
            // grid 30, start 100 and duration 50: mod 10 is below 15, so the start becomes 90. The
            // shifted end 140 has mod 20, so it moves up to 150, giving a duration of 60.
            int middle_min_duration = min_duration / 2;
            int mod = this.schedule.start % min_duration;

            int diff_start = mod < middle_min_duration ? -mod : min_duration - mod;
            this.quantity_start = this.schedule.start + diff_start;

            int end_time = this.schedule.start + diff_start + this.schedule.duration;

            int total_mod = end_time % min_duration;
            int diff_end = total_mod < middle_min_duration ? -total_mod : min_duration - total_mod;

            this.quantity_duration = (end_time - this.quantity_start) + diff_end;

            // normal_total_diff is the real end's offset into its grid step, and total_diff is the
            // snapped end minus the real end. In the example above both are 0, so neither
            // correction below applies.
            int normal_total_diff = (this.schedule.start + this.schedule.duration) % min_duration;
            int total_diff = (this.quantity_start + this.quantity_duration) - this.schedule.start - this.schedule.duration;

            // When the real end is in the lower half of its step and the snapped end lands a full
            // step above that step's start, one step is removed. An exact half on both values is
            // excluded.
            if ((normal_total_diff == middle_min_duration && total_diff == middle_min_duration) == false)
            {
                if (normal_total_diff <= middle_min_duration)
                {
                    if (normal_total_diff + total_diff == min_duration)
                    {
                        this.quantity_duration -= min_duration;
                    }
                }
            }

            // When the real end is in the upper half of its step and the snapped end is exactly
            // that step's start, one step is added.
            if (normal_total_diff > middle_min_duration)
            {
                if (normal_total_diff + total_diff == 0)
                {
                    this.quantity_duration += min_duration;
                }
            }

            // Short cards are given one grid step. For example, with grid 30, start 100 and
            // duration 5, the start becomes 90 and the duration computes to 0, which becomes 30.
            if (this.quantity_duration == 0)
            {
                this.quantity_duration = min_duration;
            }
            
            Quantity newQuantity = new Quantity();
            newQuantity.start = this.quantity_start;
            newQuantity.duration = this.quantity_duration;
            quantityMap.put(min_duration, newQuantity);
        }
    }

    public void reset()
    {
    }
    
    public boolean hasReminder(ReminderManager reminderManager)
    {
        return reminderManager.hasReminder(schedule);
    }

    public boolean hasRecord(RecordManager recordManager)
    {
        Boolean recordState = recordManager.hasRecordState(schedule);
        // A null record state counts as no record.
        return recordState == null ? false : recordState;
    }

    public boolean hasCatchup()
    {
        return this.schedule.is_catchup_available;
    }

    public String title()
    {
        return schedule.getTitle(true, LF.l());
    }

    public String timeToString()
    {
        return TimeUtils.timeToString(schedule.start, TimeUtils.getCommonTimeFormatHoursMinutes());
    }

    /**
     * Trims overlap with the previous card. E.g. if the previous card ends at 40 and this one
     * starts at 30 lasting 20, it becomes 40 lasting 10. If the overlap covers the whole card, its
     * duration becomes 0 and it starts where the previous card ends.
     */
    public void normalization(EpgCardObject prev_object)
    {
        if (prev_object != null)
        {
            // This reads the previous card's snapped values, so that card must already be
            // quantized and normalized.
            int need_start = (prev_object.quantity_start + prev_object.quantity_duration);

            int diff = this.quantity_start - need_start;

            if (diff < 0)
            {
                if (Math.abs(diff) < this.quantity_duration)
                {
                    this.quantity_duration += diff;
                    this.quantity_start -= diff;
                }
                else
                {
                    this.quantity_duration = 0;
                    this.quantity_start = need_start;
                }
            }
        }
    }


    public long start()
    {
        return schedule.start;
    }

    public long end()
    {
        // This is the unsnapped end, the schedule start plus its duration.
        return schedule.start + schedule.duration;
    }
}
