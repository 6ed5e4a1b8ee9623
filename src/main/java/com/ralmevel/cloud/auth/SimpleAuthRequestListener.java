/*
 * A no-op implementation of every AuthRequestsListener callback, so callers can subclass it and
 * override only the callbacks they need.
 */
package com.ralmevel.cloud.auth;

public class SimpleAuthRequestListener implements AuthRequestsListener {

	@Override
	public void loginProcessFailed(Exception aError) {
	}

	@Override
	public void loginProcessCompleted() {

	}

	@Override
	public void deviceTokenCompleted() {
	}

	@Override
	public void logoutProcessFailed(int aResultCode) {
	}

	@Override
	public void logoutProcessCompleted() {
	}
}
