package com.ng.integrations.event.repo;

import com.ng.integrations.event.model.Events;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface EventRepository extends JpaRepository<Events, Long> {

	/**
	 * The newest event of that name for that reference id, or null.
	 */
	@Query(value = "select * from events where event_name = ?1 and reference_id = ?2 order by id desc limit 1", nativeQuery = true)
	Events findCompletedTransaction(String eventName, String referenceId);

	/**
	 * The newest async event for that provider transaction id, or null.
	 */
	@Query(value = "select * from events where reference_id = ?1 and type = 'async' order by id desc limit 1", nativeQuery = true)
	Events findBSAComplete(String referenceId);
}
