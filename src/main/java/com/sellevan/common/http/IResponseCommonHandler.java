/*
 * Declares three handlers that map a plain-text, JSON object or JSON array response to a
 * ResponseState.
 */
package com.sellevan.common.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface IResponseCommonHandler {
	public ResponseState handleText(String text);
	public ResponseState handleJSONObject(JSONObject obj);
	public ResponseState handleJSONArray(JSONArray array);
}
