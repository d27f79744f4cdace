/*
 * Builds the Spring beans for the bank statement integration from stored configuration. The
 * properties bean copies every repository row whose name starts with the "perfios.bsa" prefix into
 * a name-to-value map, and the rest template factory is built from that bean plus the injected
 * RestTemplateBuilder.
 */
package com.ng.integrations.perfios.bsa.config;

import static com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants.PERFIOS_BSA_CONFIG_BASE_NAME;

import com.ng.integrations.commons.rest.RestTemplateFactory;
import com.ng.integrations.commons.utilities.FintechConfigurationProperties;
import com.ng.integrations.event.model.FintechConfig;
import com.ng.integrations.event.repo.FintechConfigurationRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FintechPerfiosBSAConfigInitializerImpl {

	private static final Logger log = LoggerFactory.getLogger(FintechPerfiosBSAConfigInitializerImpl.class);

	@Autowired
	private FintechConfigurationRepository repository;

	@Autowired
	private RestTemplateBuilder builder;
	
	@Bean(name = "FintechPerfiosBSAConfigurationProperties")
	public FintechConfigurationProperties setFintechPerfiosBSAConfigurationProperties() {
		FintechConfigurationProperties configProperties = new FintechConfigurationProperties();
		// The prefix match also loads the v2, proxy and mock-flag keys because they share this
		// base name; rows under other prefixes are not loaded.
		List<FintechConfig> list = repository.findByNameStartsWith(PERFIOS_BSA_CONFIG_BASE_NAME);
		log.debug("data returned from the select query for " + PERFIOS_BSA_CONFIG_BASE_NAME + " is " + list.size());
		Map<String, String> map = new HashMap<>();
		// If two rows share a name, the later one in the list overwrites the earlier entry in the
		// map.
		for (FintechConfig item : list) {
			map.put(item.getName(), item.getValue());
		}
		configProperties.setMap(map);
		return configProperties;
	}
	
	@Bean(name="RestTemplateFactoryPerfiosBSA")
	public RestTemplateFactory getRestTemplateFactory() {
		// With the default bean-method proxying of @Configuration, this call returns the
		// container's existing properties bean rather than running the query again.
		return new RestTemplateFactory(builder, setFintechPerfiosBSAConfigurationProperties());
	}

}
