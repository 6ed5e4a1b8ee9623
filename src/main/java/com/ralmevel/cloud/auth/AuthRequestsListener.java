/*
 * Callbacks through which the auth manager reports token, login and logout outcomes.
 */
package com.ralmevel.cloud.auth;

public interface AuthRequestsListener {
	public void deviceTokenCompleted();

	public void loginProcessCompleted();

	public void loginProcessFailed(Exception aError);

	public void logoutProcessCompleted();

	public void logoutProcessFailed(int aResultCode);
}
