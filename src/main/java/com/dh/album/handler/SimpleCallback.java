/*
 * Callback with a typed success value S and a typed error F.
 */
package com.dh.album.handler;

public interface SimpleCallback<S,F> {
	void onSuccess(S data);

	void onFailed(F errorInfo);
}
