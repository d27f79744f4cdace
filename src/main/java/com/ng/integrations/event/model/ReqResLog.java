/*
 * JPA entity keeping the raw request and response texts, linked to an Events row by its id.
 */
package com.ng.integrations.event.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Data;

/**
 * The request and response text of one event's call.
 */
@Data
@Entity
@Table(name = "req_res_log")
public class ReqResLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A plain number and not a mapped relation, so nothing stops it from naming a missing event.
	 */
	private Long eventId;

	@Lob
	private String request;

	@Lob
	private String response;

	private Long createdAt;
}
