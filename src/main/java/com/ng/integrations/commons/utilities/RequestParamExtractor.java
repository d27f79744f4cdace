/*
 * Flattens a servlet request's parameters into one value per name.
 */
package com.ng.integrations.commons.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestParamExtractor {

	/**
	 * The request's query parameters, the first value of each.
	 */
	public static Map<String, String> extractParams(HttpServletRequest request) {
		Map<String, String> params = new LinkedHashMap<>();
		// A repeated name keeps only its first value, so "?a=1&a=2" gives a=1, and the
		// LinkedHashMap keeps the request's order.
		request.getParameterMap().forEach((name, values) -> params.put(name, values.length == 0 ? null : values[0]));
		return params;
	}
}
