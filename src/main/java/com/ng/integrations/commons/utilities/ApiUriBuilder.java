package com.ng.integrations.commons.utilities;

import java.util.Map;

import org.springframework.web.util.UriComponentsBuilder;

public class ApiUriBuilder {

	/**
	 * The url with the map as its encoded query.
	 */
	public static String apiUriBuilder(String url, Map<String, String> params) {
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(url);
		params.forEach(builder::queryParam);
		return builder.build().encode().toUriString();
	}
}
