/*
 * Splits the guide timeline into fixed-length segments, each with a load status and a fail
 * counter, so that data can be loaded in pieces. SegmentList keeps the segments sorted by start
 * only on demand: add and addAll just set a flag, and iteration, toArray, equals and hashCode sort
 * before they run. generate builds an even grid around local midnight, and getSegment and
 * getSegments find the segments that cover a time or a range. Times are in seconds, as the ×1000
 * conversion in roundTimeToDay shows.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.gdxuil.utils.LongUtils;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Segment
{
    public long startTime;

    public long duration;

    public Status status;

    public int failCounter;

    public Segment(long startTime, long duration)
    {
        this.startTime = startTime;
        this.duration = duration;
        this.status = Status.NOT_LOADED;
    }

    /**
     * Segments are half-open, so endTime itself belongs to the next segment.
     */
    public long endTime()
    {
        return startTime + duration;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Segment(");
        sb.append("startTime=").append(TimeUtils.timeToString(startTime, "dd.MM HH:mm")).append(", ");
        sb.append("endTime=").append(TimeUtils.timeToString(startTime + duration, "dd.MM HH:mm")).append(", ");
        sb.append("status=").append(status);
        sb.append(")");
        return sb.toString();
    }

    public static enum Status
    {
        NOT_LOADED,
        LOADING,
        LOAD;

        @Override
        public String toString()
        {
            switch (this)
            {
                case NOT_LOADED:
                    return "NOT_LOADED";
                case LOADING:
                    return "LOADING";
                case LOAD:
                    return "LOAD";
                default:
                    return "UNKNOWN";
            }
        }

        public boolean isLoaded()
        {
            return this == LOAD;
        }

        /**
         * needToLoad is true only for NOT_LOADED, so a segment that is LOADING is not reported as
         * needing a load.
         */
        public boolean needToLoad()
        {
            return this == NOT_LOADED;
        }
    }

    public static class SegmentList implements Collection<Segment>
    {
        private final List<Segment> segments;
        /**
         * Only add and addAll set this flag. Removing or clearing segments keeps the existing
         * order.
         */
        private boolean needToSort;

        public SegmentList()
        {
            segments = new ArrayList<Segment>();
        }

        public SegmentList(Collection<Segment> segments)
        {
            this.segments = new ArrayList<Segment>(segments);
            // The collection constructor sorts at once; the size constructor only reserves
            // capacity.
            sortSegments();
        }

        public SegmentList(int size)
        {
            this.segments = new ArrayList<Segment>(size);
        }

        private void sortSegments()
        {
            Collections.sort(segments, new Comparator<Segment>()
            {
                @Override
                public int compare(Segment t1, Segment t2)
                {
                    return LongUtils.compare(t1.startTime, t2.startTime);
                }
            });
            needToSort = false;
        }

        public Segment getSegment(long x)
        {
            // Iterating through this sorts the list first, so the earliest matching segment wins.
            for (Segment currentSegment : this)
            {
                if ((currentSegment.startTime <= x) && (x < currentSegment.startTime + currentSegment.duration))
                {
                    return currentSegment;
                }
            }
            return null;
        }

        /**
         * The backing list is indexed directly without sorting, so the result assumes the segments
         * are already in start order.
         */
        public List<Segment> getSegments(long startTime, long endTime)
        {
            if (startTime > endTime)
            {
                long tmp = startTime;
                startTime = endTime;
                endTime = tmp;
            }

            int si = 0;
            int ei = segments.size() - 1;
            boolean overlaps = false;
            // si ends as the last segment containing the start, and ei as the last containing the
            // end; when a bound falls outside every segment, they default to the first and last
            // index. For example, with segments [0,10), [10,20) and [20,30), the range 15..40
            // yields si 1 and ei 2.
            for (int i = 0; i < segments.size(); i++)
            {
                Segment segment = segments.get(i);
                if (segment.startTime <= endTime && startTime < segment.endTime())
                {
                    overlaps = true;
                }
                if (startTime >= segment.startTime && startTime < segment.endTime())
                {
                    si = i;
                }
                if (endTime >= segment.startTime && endTime < segment.endTime())
                {
                    ei = i;
                }
            }
            if (!overlaps)
            {
                // An immutable empty list is returned when no segment overlaps the range.
                return Collections.emptyList();
            }
            if (si > ei)
            {
                int tmp = si;
                si = ei;
                ei = tmp;
            }

            // The result is a read-only view of the backing list, so later changes to that list
            // show through it.
            return Collections.unmodifiableList(segments.subList(si, ei + 1));
        }

        public static long roundTimeToDay(long currentTime)
        {
            // The app's calendar decides the time zone, so the result is local midnight converted
            // back to seconds.
            Calendar date = RalmevelApp.getInstance().getCalendar();
            date.setTimeInMillis(currentTime * 1000L);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);

            return date.getTimeInMillis() / 1000;
        }

        public static SegmentList generate(long currentTime, long segmentSize, long daysCount)
        {
            currentTime = roundTimeToDay(currentTime);

            // The same count is used on each side of midnight, and integer division drops any
            // partial segment. For example, with a size of 21600 and one day, there are 4 before
            // and 4 after, covering midnight −24h to +24h. A segmentSize of 0 throws
            // ArithmeticException.
            int before = (int)((60 * 60 * 24 * daysCount) / segmentSize);
            int after = (int)((60 * 60 * 24 * daysCount) / segmentSize);

            SegmentList segments = new SegmentList(before + after);
            for (int i = -before; i < after; i++)
            {
                // i is widened to long when multiplied, so large offsets do not overflow int.
                Segment segment = new Segment(currentTime + i * segmentSize, segmentSize);
                segments.add(segment);
            }
            return segments;
        }


        @Override
        public int size()
        {
            return segments.size();
        }

        @Override
        public boolean isEmpty()
        {
            return segments.isEmpty();
        }

        @Override
        public boolean contains(Object o)
        {
            return segments.contains(o);
        }

        @Override
        public Iterator<Segment> iterator()
        {
            if (needToSort)
            {
                sortSegments();
            }
            return segments.iterator();
        }

        @Override
        public Object[] toArray()
        {
            if (needToSort)
            {
                sortSegments();
            }
            return segments.toArray();
        }

        @Override
        public <T> T[] toArray(T[] ts)
        {
            if (needToSort)
            {
                sortSegments();
            }
            return segments.toArray(ts);
        }

        @Override
        public boolean add(Segment segment)
        {
            needToSort = true;
            return segments.add(segment);
        }

        @Override
        public boolean remove(Object o)
        {
            return segments.remove(o);
        }

        @Override
        public boolean containsAll(Collection<?> collection)
        {
            return segments.containsAll(collection);
        }

        @Override
        public boolean addAll(Collection<? extends Segment> collection)
        {
            needToSort = true;
            return segments.addAll(collection);
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            return segments.removeAll(collection);
        }

        @Override
        public boolean retainAll(Collection<?> collection)
        {
            return segments.retainAll(collection);
        }

        @Override
        public void clear()
        {
            segments.clear();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o instanceof SegmentList)
            {
                // Both lists are sorted before they are compared, so insertion order does not
                // affect equality.
                if (needToSort)
                {
                    sortSegments();
                }
                SegmentList other = (SegmentList)o;
                if (other.needToSort)
                {
                    other.sortSegments();
                }
                return segments.equals(other.segments);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            if (needToSort)
            {
                sortSegments();
            }
            return segments.hashCode();
        }
    }
}
