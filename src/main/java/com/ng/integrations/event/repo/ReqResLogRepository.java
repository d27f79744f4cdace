/*
 * Saves and reads request and response log rows by their generated id.
 */
package com.ng.integrations.event.repo;

import com.ng.integrations.event.model.ReqResLog;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReqResLogRepository extends JpaRepository<ReqResLog, Long> {
}
