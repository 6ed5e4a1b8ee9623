/*
 * Holds Notification objects added by callers in a private list. As a BaseManager it registers
 * with the API when it is built, but prepare and both handlers take no action. Notifications
 * therefore reach it only through addNotification.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Notification;

public class NotificationManager extends BaseManager {
	
	public NotificationManager(ApiFacade apiAccessor) {
		super(apiAccessor);
	}
	
	private final Notification.NotificationList mNotifications = new Notification.NotificationList();
	
	
	@Override
	public void prepare(boolean silent, boolean important) {
	}
	
	@Override
	protected void handleResponse(NotificationMessage msg) {
	}
	
	@Override
	protected void handleError(NotificationMessage msg) {
	}
	
	public void addNotification(Notification notification) {
		this.mNotifications.add(notification);
	}
}
