/*
 * Response envelope whose data stays raw JSON text until a caller asks for it as a given type.
 */
package com.youku.tv.assistant.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class RequestResultParser<T extends BaseModel> implements BaseModel {

	private static final long serialVersionUID = 8131648371495689685L;
	public int code;
	public String msg;
	public String data;

	/**
	 * Treats a code of 0 as success and every other value as failure.
	 */
	public boolean success() {
		return code==0;
	}

	/**
	 * Parses data with fastjson on every call, without caching; a null data gives null, and text
	 * that does not parse raises JSONException.
	 */
	public T getData(Class<T> clazz) throws JSONException {
		return (data == null) ? null : JSON.parseObject(data, clazz);
	}
}
