/*
 * Fetches the programme guide for a channel and hands its listener up to three schedule entries,
 * starting with the one still running at the requested time. fetchProgram asks the API for a
 * six-hour window and remembers the channel and start time of that latest request. update receives
 * every ApiFacade notification and moves handling onto the main thread. handleResponse picks the
 * entries and posts them to the EPGListener. The constructor registers the observer, and dispose
 * unregisters it.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.utils.Disposable;
import com.ralmevel.cloud.RalmevelApp;

import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChannelController implements Observer, Disposable {

	public interface EPGListener {
		void onEPGFetched(@NonNull ChannelController sender, @NonNull List<Schedule> epgList);
	}

	private final ApiFacade apiFacade = ApiFacade.api();

	/**
	 * Start of the latest request in seconds, used to skip programmes that ended earlier.
	 */
	private long scheduleRequestStartTime;
	private long scheduleRequestChannelID = -1;

	@Nullable
	private EPGListener epgListener;

	@NonNull
    private final Context context;
	@NonNull
    private final Handler handler;
	@Nullable
    private Query scheduleQuery;

	public ChannelController(@NonNull Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());

        apiFacade.register(this);
    }

	@Nullable
	public EPGListener getEpgListener() {
		return epgListener;
	}

	public void setEpgListener(@Nullable EPGListener epgListener) {
		this.epgListener = epgListener;
	}

	/**
	 * timeStart is in seconds. The finish time is six calendar hours later: for example, 3600
	 * gives 25200 when no clock change falls in between. If the app has no calendar, nothing is
	 * requested.
	 */
	public void fetchProgram(long channelId, long timeStart) {
		Calendar calendar = RalmevelApp.getInstance().getCalendar();
		if (calendar != null) {
			calendar.setTimeInMillis(timeStart * 1000L);
			calendar.add(Calendar.HOUR_OF_DAY, 6);

			long timeFinish = calendar.getTimeInMillis() / 1000L;

			Query.QueryBuilder query = ApiQuery.getSchedules(channelId, timeStart, timeFinish);
			query.tag(this);

			scheduleRequestStartTime = timeStart;
			scheduleRequestChannelID = channelId;

			scheduleQuery = ApiFacade.api().lighthouseRequest(query, EPG.EPGs.class);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationMessage) {
			final NotificationMessage msg = (NotificationMessage) data;
			// Only successful replies tagged with this object reach handleResponse. Failures and
			// notifications meant for others go to handleError, which ignores them.
			if (msg.successful && (msg.tag == this)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleResponse(msg);
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleError(msg);
					}
				}); 
			}
		}
	}

	@Override
	public void dispose() {
		apiFacade.unregister(this);
	}
	
	private void handleResponse(NotificationMessage msg) {
		// Only the schedule query id is handled; replies to any other query fall through unused.
		switch (msg.query.id) {
			// schedule request
			case 5911: {
				EPG.EPGList epgList = ((EPG.EPGs)msg.response).channels;
				if (epgList != null && epgList.size() > 0) {
					List<Schedule> scheduleList = epgList.get(0).schedule;
					if (scheduleList != null && scheduleList.size() > 0) {
						int index;
						// Finds the first entry whose finish is at or after the requested start.
						// For example, start 100 with finishes 50, 120 and 200 selects index 1.
						for (index = 0; index < scheduleList.size(); index++) {
							Schedule schedule = scheduleList.get(index);
							if (schedule.getFinishTime() >= scheduleRequestStartTime) {
								break;
							}
						}

						if (index < scheduleList.size()) {
							Schedule firstSchedule = scheduleList.get(index);
							// A different channel means the reply answers an earlier request, so
							// it is dropped.
							if (firstSchedule.getChannelID() != scheduleRequestChannelID) {
								return;
							}

							// Caps the result at three entries: with five entries and index 3,
							// endIndex is 5 and two entries are delivered.
							int endIndex = Math.min(index + 3, scheduleList.size());

							final List<Schedule> result = scheduleList.subList(index, endIndex);

							// Posted again, so the listener runs in a later main-thread turn and
							// sees a null listener if it was cleared meanwhile.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (epgListener != null) {
										epgListener.onEPGFetched(ChannelController.this, result);
									}
								}
							});
						}
					}
				}
				break;
			}
		}
	}
	
	private void handleError(NotificationMessage msg) {
		
	}
}
