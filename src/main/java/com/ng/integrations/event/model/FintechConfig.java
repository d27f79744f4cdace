/*
 * JPA entity for one settings row. Rows are loaded by name prefix and joined into a map of
 * settings.
 */
package com.ng.integrations.event.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * One settings row: a name and its value.
 */
@Data
@Entity
@Table(name = "fintech_config")
public class FintechConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	/**
	 * The value is stored in the config_value column, not in a column named value.
	 */
	@Column(name = "config_value")
	private String value;
}
