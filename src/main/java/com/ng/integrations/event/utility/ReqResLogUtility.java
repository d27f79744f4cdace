/*
 * Writes one ReqResLog row for an event's call, linked to the event by its id.
 */
package com.ng.integrations.event.utility;

import com.ng.integrations.event.model.Events;
import com.ng.integrations.event.model.ReqResLog;
import com.ng.integrations.event.repo.ReqResLogRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReqResLogUtility {

	@Autowired
	private ReqResLogRepository repository;

	/**
	 * Stores the request and response of the event's call.
	 */
	public void saveReqRes(Events event, String request, String response) {
		ReqResLog log = new ReqResLog();
		// The event must already be saved. An unsaved event has a null id, and the log row would
		// then link to nothing.
		log.setEventId(event.getId());
		log.setRequest(request);
		log.setResponse(response);
		log.setCreatedAt(new Date().getTime());
		// Each call inserts a new row, so logging one event twice stores two rows.
		repository.save(log);
	}
}
