/*
 * Holds the result of a server call: a return code, a message that is never null, and an optional
 * payload. toString gives "code:message".
 */
package com.rentaza.mclient.dao;

/**
 * 服务端返回结果：0 成功，3 会话已结束，4 需要登录，其它为错误
 */
public class DAOReturnObject {
	public static final int CODE_OK = 0;
	/**
	 * Also used locally for transport, certificate and other client-side failures.
	 */
	public static final int CODE_ERROR = 1;
	public static final int CODE_SESSION_END = 3;
	public static final int CODE_NEED_LOGIN = 4;

	private int returnCode;
	private String returnMessage;
	private Object returnObject;

	public DAOReturnObject(int returnCode, String returnMessage, Object returnObject) {
		this.returnCode = returnCode;
		// A null message is stored as "" so callers can show it without a null check.
		this.returnMessage = returnMessage == null ? "" : returnMessage;
		this.returnObject = returnObject;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public String toString() {
		return returnCode + ":" + returnMessage;
	}
}
