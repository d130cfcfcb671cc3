/*
 * Callback for text requests: the body on status 200, otherwise a status.
 */
package com.evrorix.util.net;

public interface ServerResponse {
	public void onSuccess(String response);
	public void onError(int responseCode);
}
