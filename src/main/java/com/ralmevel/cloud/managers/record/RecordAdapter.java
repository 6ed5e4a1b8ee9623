/*
 * Answers record queries about EPG schedules and forwards record requests, reading all state from
 * an IRecordManager rather than keeping its own copy. A schedule is matched by turning its EPG
 * channel id into a channel number (lcn) through the channel list and pairing that with the
 * schedule's start time. When reporting recording state, partial record data from the manager
 * takes precedence over the full record list. The channel list must be set before any
 * schedule-based lookup.
 */
package com.ralmevel.cloud.managers.record;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity2.Device2;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

public class RecordAdapter {
	/**
	 * Returned by getRecords when the manager has no list yet, so lookups here see an empty list
	 * rather than null.
	 */
	private final Record.RecordList EMPTY = new Record.RecordList();

	private final IRecordManager recordManager;
	/**
	 * Not final, because setChannelsList can replace it; a null value makes getRecord(Schedule)
	 * throw IllegalStateException.
	 */
	private Channel.ChannelsList channelsList;


	private IRecordManager.PartialRecordBag getPartialRecordBag() {
		return this.recordManager.getPartialRecordBag();
	}

	private Record.RecordList getRecords() {
		Record.RecordList records = this.recordManager.getRecordList();
		return records != null ? records : EMPTY;
	}

	public RecordAdapter(IRecordManager recordManager, Channel.ChannelsList channelsList) {
		this.recordManager = recordManager;
		this.channelsList = channelsList;

	}

	public void setChannelsList(Channel.ChannelsList channelsList) {
		this.channelsList = channelsList;
	}

	public boolean hasRecord(Schedule schedule) {
		Record record = getRecord(schedule);
		return record != null ? hasRecord(record) : false;
	}

	/**
	 * Returns the isRecording flag from partial data when the manager has an entry for this
	 * schedule and lcn. Otherwise it falls back to whether the full list contains the matching
	 * record, giving false when none matches.
	 */
	public Boolean hasRecordState(Schedule schedule) {
		Boolean result = null;

		long lcn = this.channelsList.getLcnByEpgChannelId(schedule.getChannelID());
		IRecordManager.PartialRecordData data = getPartialRecordBag().getDataFromSchedule(
		        schedule, lcn);
		if (data != null) {
			result = data.isRecording;
		} else {
			Record record = getRecord(schedule);
			result = (record != null) ? hasRecord(record) : false;
		}

		return result;
	}

	public boolean hasSerialRecord(Schedule schedule) {
		Record record = getRecord(schedule);
		return record != null ? hasSerialRecord(record) : false;
	}

	/**
	 * Builds a probe Record holding only the start time and lcn and finds it with indexOf, so
	 * whether it matches depends on how Record defines equality. Returns the stored record, null
	 * when none matches, or the blank probe itself when schedule is null.
	 */
	public Record getRecord(Schedule schedule) {
		Record record = new Record();
		if (schedule != null) {
			record.schedule_time = schedule.start;
			if (channelsList != null) {
				long lcn = this.channelsList.getLcnByEpgChannelId(schedule.getChannelID());
				record.lcn = lcn;

				Record.RecordList records = getRecords();
				int index = records.indexOf(record);
				record = index != -1 ? records.get(index) : null;
			} else {
				throw new IllegalStateException("Need set channel list");
			}
		}


		return record;
	}


	public Record getRecord(long lcn, long startTime) {
		Record.RecordList records = getRecords();
		return records.getRecord(lcn, startTime);
	}

	public boolean hasRecord(Record record) {
		Record.RecordList records = getRecords();
		return records.contains(record);
	}

	public boolean hasSerialRecord(Record record) {
		Record.RecordList records = getRecords();
		int index = records.indexOf(record);
		boolean result = index != -1 ? records.get(index).recur : false;
		return result;
	}


	public void requestAddRecordByLcn(long channel_lcn_id, long start, long duration,
	        ResultBoolCompletion completion) {
		recordManager.addRecordByLcn(channel_lcn_id, start, duration, completion);
	}

	public void requestAddSerialRecordByLcn(long channel_lcn_id, long start, long duration,
	        ResultBoolCompletion completion) {
		recordManager.addSeriesRecordByLcn(channel_lcn_id, start, duration, completion);
	}


	public void requestCancelRecord(long recordId, BoolCompletion completion) {
		recordManager.cancelRecord(recordId, completion);
	}

	/**
	 * With no matching record there is nothing to cancel, so the callback is told success at once
	 * and the manager is not called.
	 */
	public void requestCancelRecord(Schedule schedule, BoolCompletion completion) {
		Record record = getRecord(schedule);
		if (record != null) {
			recordManager.cancelRecord(record.id, completion);
		} else {
			completion.onCompleted(true, null);
		}
	}

	public void requestCancelSerialRecord(long record_id, BoolCompletion completion) {
		recordManager.cancelSeriesRecord(record_id, completion);
	}


	public void requestCancelSerialRecord(Schedule schedule, BoolCompletion completion) {
		Record record = getRecord(schedule);
		if (record != null) {
			requestCancelSerialRecord(record.id, completion);
		} else {
			completion.onCompleted(true, null);
		}
	}

	/**
	 * True only when the device, its platform and its operator are all present and the operator's
	 * npvr flag is set.
	 */
	public boolean canRecord() {
		Device2 myDevice = this.recordManager.getMyDevice();
		boolean result = myDevice != null &&
		        myDevice.platform != null &&
		        myDevice.platform.operator != null ?
		        myDevice.platform.operator.npvr : false;
		return result;
	}


}
