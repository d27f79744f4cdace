package com.ng.integrations.commons.utilities;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.http.HttpHeaders;

public class HeaderTransformer {

	/**
	 * One value a header (the first). HTTP header names are case-insensitive, so the map's keys are
	 * too.
	 */
	public static Map<String, String> transform(HttpHeaders httpHeaders) {
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		httpHeaders.forEach((name, values) -> map.put(name, values.isEmpty() ? null : values.get(0)));
		return map;
	}
}
