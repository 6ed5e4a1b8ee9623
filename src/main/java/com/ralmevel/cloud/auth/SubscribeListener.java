/*
 * Callbacks for push subscribe, unsubscribe and their failures.
 */
package com.ralmevel.cloud.auth;

public interface SubscribeListener {
	public void subscribeComplete();

	public void unSubscribeComplete();

	public void error(Exception aError);
}
