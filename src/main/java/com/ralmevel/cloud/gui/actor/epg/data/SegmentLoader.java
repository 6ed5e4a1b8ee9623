/*
 * Loads EPG schedules for all channels in fixed-length time segments, requesting only segments
 * that overlap the visible range and still need loading. tryLoadEpg converts a screen span to
 * times through the EPGTimeMapper, and tryToLoad picks the matching segments. loadSegment sends a
 * schedules request tagged with this loader and records the query-to-segment pair in
 * loadingSegments. Replies come back through networkObserver, which filters on that tag and passes
 * each one to handleResponse or handleError; handleError schedules delayed retries on a Timer.
 * dispose must be called to unregister the observer and stop the timer.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class SegmentLoader implements Disposable {

    private static final String TAG = SegmentLoader.class.getName();

    /**
     * A failed segment is retried only while its failCounter is below this, so at most five
     * retries follow the first failure. The sixth failure leaves the segment NOT_LOADED for good.
     */
    private static final int MAX_FAIL_COUNT = 5;
    /**
     * Multiplied by failCounter to give the Timer delay in milliseconds: the first retry waits 1
     * ms and the fifth waits 5 ms.
     */
    private static final int FAIL_DELAY = 1;
    /**
     * 4 * 60 * 60 = 14400, in the same time units as the mapper and the schedule query. It is also
     * how far the look-around windows in tryToLoad reach past each edge.
     */
    private static final long SEGMENT_SIZE = 4 * 60 * 60;

    private final Segment.SegmentList segments;

    private final Timer errorTime;      // для отложенной загрузки

    private EPGTimeMapper timeMapper;

    public interface Listener {
        void onEpgLoad(final EPG.EPGList epgList);

        void onNetworkError(final String title, final String msg);
    }

    private Channel.ChannelsList channels;
    private Listener listener;
    private final Map<Query, Segment> loadingSegments = new HashMap<>();

    //-----------------------------------------------------------------------
    private final ApiFacade api;

    public SegmentLoader(Channel.ChannelsList channels, EPGTimeMapper timeMapper) {
        this.api = ApiFacade.api();
        this.errorTime = new Timer();
        this.timeMapper = timeMapper;
        this.channels = channels;

        // Segments start at the mapper's current time, with SEGMENT_SIZE as the length and 14 as
        // the count argument.
        long startEpgTime = timeMapper.getCurrentTime();
        segments = Segment.SegmentList.generate(startEpgTime, SEGMENT_SIZE, 14);

        // Paired with unregister in dispose; until then API notifications reach networkObserver.
        api.register(networkObserver);
    }

    @Override
    public void dispose() {
        api.unregister(networkObserver);
        // Cancelling drops pending retries. A failure reported after this makes schedule throw
        // IllegalStateException, which handleError ignores.
        errorTime.cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    //-----------------------------------------------------------------------
    private boolean tryToLoadSegment(Segment segment) {
        // Returns true only when a request was actually sent. A null segment, or one whose status
        // says no load is needed, is skipped.
        boolean loaded = false;
        if (segment != null) {
            if (segment.status.needToLoad()) {
                loadSegment(segment);
                loaded = true;
            }
        }
        return loaded;
    }

    private void loadSegment(Segment segment) {
        // Each request covers every channel for the segment's span, from startTime to startTime +
        // duration.
        List<Long> channelsIdList = channels.getIds();

        Query.QueryBuilder queryBuilder =
                ApiQuery.getSchedules(
                        channelsIdList, segment.startTime,
                        segment.startTime + segment.duration);

        String timeFrom = TimeUtils.timeToString(segment.startTime, "dd.MM HH:mm");
        String timeTo = TimeUtils.timeToString(segment.startTime + segment.duration, "dd.MM HH:mm");
        GdxUtils.log(TAG, "EPGNetwork: Load EPG(AllChannels): from: " + timeFrom + "("
                + segment.startTime + "), to: " + timeTo
                + "(" + (segment.startTime + segment.duration) + ")");
        // Tagging with this loader lets networkObserver pick out replies to its own requests among
        // all API notifications. The returned Query becomes the key that the reply is matched by.
        Query query = ApiFacade.api().lighthouseRequest(queryBuilder.tag(this), EPG.EPGs.class);
        // The status changes to LOADING as soon as the request is sent, and tryToLoadSegment
        // consults the status before every request.
        segment.status = Segment.Status.LOADING;
        loadingSegments.put(query, segment);
    }

    /**
     * Loads segments overlapping startTime..endTime; direction false reverses the order that
     * getSegments returns. Returns true when a request was started for a segment inside the range
     * itself; neighbour loads never change the result.
     */
    public boolean tryToLoad(long startTime, long endTime, boolean direction, boolean loadAround) {
        boolean result = false;
        List<Segment> found = segments.getSegments(startTime, endTime);
        if (found != null && found.size() != 0) {
            if (direction == false) {
                found = new ArrayList<Segment>(found);
                Collections.reverse(found);
            }
            // stops requesting further segments once one load has been started
            for (Segment segment : found) {
                if (result || tryToLoadSegment(segment)) {
                    result = true;
                }
            }

            // Unlike the main loop, every segment in the neighbour windows is tried, so several
            // requests can start at once.
            if (loadAround) {
                // Reversed so the segment next to startTime comes first. For example, startTime
                // 20000 gives a window from 20000 - 14400 - 1 = 5599 up to 20000.
                List<Segment> sbefore = new ArrayList<Segment>(segments.getSegments(startTime - SEGMENT_SIZE - 1, startTime));
                Collections.reverse(sbefore);
                // For example, endTime 30000 gives a window from 30000 up to 30000 + 14400 - 1 =
                // 44399.
                List<Segment> safter = segments.getSegments(endTime, SEGMENT_SIZE + endTime - 1);
                // The neighbours on the side of travel are requested first: the after window when
                // direction is true, the before window otherwise.
                if (direction == true) {
                    for (Segment segment : safter) {
                        tryToLoadSegment(segment);
                    }
                    for (Segment segment : sbefore) {
                        tryToLoadSegment(segment);
                    }
                } else {
                    for (Segment segment : sbefore) {
                        tryToLoadSegment(segment);
                    }
                    for (Segment segment : safter) {
                        tryToLoadSegment(segment);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Takes a horizontal screen span, maps both of its edges to times and delegates to tryToLoad.
     */
    public boolean tryLoadEpg(float lastLeft, float width, boolean direction, boolean loadAround) {
        GdxUtils.log(TAG, "tryLoadEpg: screen=(" + lastLeft + ", " + (lastLeft + width) + ")");
        long startTime = timeMapper.xToTime(lastLeft);
        long endTime = timeMapper.xToTime(lastLeft + width);
        GdxUtils.log(TAG, "tryLoadEpg: startTime=" + startTime +
                "(" + TimeUtils.timeToString(startTime, "dd.MM HH:mm") + " endTime=" + endTime +
                "(" + TimeUtils.timeToString(endTime, "dd.MM HH:mm") + ")");
        return tryToLoad(startTime, endTime, direction, loadAround);
    }

    //-----------------------------------------------------------------------
    private final Observer networkObserver = new Observer() {

        @Override
        public void update(Observable observable, final Object data) {
            final NotificationMessage msg = (NotificationMessage) data;

            // Identity comparison with the tag set in loadSegment; notifications for other
            // requests are ignored.
            if (msg.tag == SegmentLoader.this) {
                // Handling is posted through GdxUtils.postRunnable rather than run on the
                // notifying thread; the retry timer posts through the same call.
                GdxUtils.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.successful) {
                            handleResponse(msg);
                        } else {
                            handleError(msg);
                        }
                    }
                });
            }
        }
    };

    private void handleResponse(NotificationMessage msg) {
        Segment segment = null;
        // Only replies with the schedules query id are processed; other ids are dropped without a
        // log entry.
        switch (msg.query.id) {
            case 4119: // schedules query
                segment = loadingSegments.get(msg.query);
                if (segment != null) {
                    GdxUtils.log(TAG, "segment is loaded: " + segment);
                    final EPG.EPGList epgList = ((EPG.EPGs) msg.response).channels;
                    if (listener != null) {
                        listener.onEpgLoad(epgList);
                    }
                    // Marked loaded only after the listener has received the data.
                    segment.status = Segment.Status.LOAD;
                } else {
                    GdxUtils.error(TAG, "unknown query: " + msg.query);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for any failed reply tagged with this loader. The listener is told about the network
     * error even when no segment matches the query.
     */
    private void handleError(NotificationMessage msg) {
        Segment segment = loadingSegments.get(msg.query);
        GdxUtils.error(TAG, "error: query=" + msg.query + "segment=" + segment, msg.error);
        if (segment != null) {
            // Resetting from LOADING lets the delayed retry, which goes through tryToLoadSegment,
            // judge the segment by its status again.
            segment.status = Segment.Status.NOT_LOADED;

            if (segment.failCounter < MAX_FAIL_COUNT) {
                segment.failCounter++;
                try {
                // The task runs on the Timer thread only to post back through
                // GdxUtils.postRunnable, where tryToLoadSegment re-checks the status. For example,
                // the second failure waits 2 * FAIL_DELAY = 2 ms.
                errorTime.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        GdxUtils.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                tryToLoadSegment(segment);
                            }
                        });
                    }
                }, segment.failCounter * FAIL_DELAY);
                } catch (IllegalStateException e) {
                    // the timer is cancelled once the loader is disposed
                }
            }
        }

        if (listener != null) {
            listener.onNetworkError(LF.tre("network", "title"), LF.tre("network", "msg"));
        }
    }
}
