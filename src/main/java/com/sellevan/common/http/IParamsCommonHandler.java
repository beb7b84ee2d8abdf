/*
 * Declares one hook that receives a request's URL path and parameter map and returns a map of
 * parameters.
 */
package com.sellevan.common.http;

import java.util.Map;

public interface IParamsCommonHandler {
	public Map<String,String> handleParams(String urlPath,Map<String,String> params);
}
