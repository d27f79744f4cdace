package com.ng.integrations.commons.utilities;

import java.util.Map;

import lombok.Data;

/**
 * The settings rows of one integration, by name.
 */
@Data
public class FintechConfigurationProperties {
	private Map<String, String> map;
}
