/*
 * Holds a generic one-method callback through which an asynchronous operation hands back a single
 * result value.
 */
package com.minonix.iportal.service.common;

public class CallBack {

	public interface ValueResultCallBack<T> {
		void onResult(T value);
	}
}
