/*
 * Decides whether a response counts as success. A JSON object is judged by its boolean state
 * field, with code and message copied out on failure, while plain text and JSON arrays always
 * count as success.
 */
package com.sellevan.igo.http;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sellevan.common.http.IResponseCommonHandler;
import com.sellevan.common.http.ResponseState;

public class IgoResponseHandler implements IResponseCommonHandler {
    @Override
    public ResponseState handleText(String text) {
        return new ResponseState();
    }

    @Override
    public ResponseState handleJSONObject(JSONObject json) {
        // Code and message are read only when state is false.
        boolean succ = json.getBoolean("state");

        if (succ) {
            return new ResponseState();
        } else {
            String code = json.getString("code");
            String message = json.getString("message");

            return new ResponseState(false, code, message);
        }
    }

    @Override
    public ResponseState handleJSONArray(JSONArray jsonArray) {
        return new ResponseState();
    }
}
