package com.branonia.clientlib;

/**
 * Stand-in for the Branonia client library's callback (outside code that can't be had): what
 * {@link BranoniaConnect} reports from the Branonia service, the session and the product's
 * authorisation.
 */
public interface Callback {
	void onSessionID(String sessionID);

	void onProductAuth(int remainingDevices, int remainDays, int permissionCode);
}
