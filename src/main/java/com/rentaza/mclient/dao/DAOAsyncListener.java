/*
 * Callback base for server requests; setProgressMessage does nothing unless a subclass overrides
 * it.
 */
package com.rentaza.mclient.dao;

/**
 * 异步请求的回调，在主线程上调用
 */
public abstract class DAOAsyncListener {

	public abstract void onSuccess(DAOReturnObject returnObject);

	public abstract void onError(DAOReturnObject returnObject);

	public void setProgressMessage(String message) {
	}
}
