/*
 * Fetches the settings rows whose names start with an integration's prefix.
 */
package com.ng.integrations.event.repo;

import com.ng.integrations.event.model.FintechConfig;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FintechConfigurationRepository extends JpaRepository<FintechConfig, Long> {

	/**
	 * Spring Data derives a LIKE 'prefix%' query from the method name.
	 */
	List<FintechConfig> findByNameStartsWith(String prefix);
}
