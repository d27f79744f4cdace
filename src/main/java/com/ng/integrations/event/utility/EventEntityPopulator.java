/*
 * Creates the Events row for a call before the call is made. CommonUtility later sets its type,
 * outcome and update time.
 */
package com.ng.integrations.event.utility;

import com.ng.integrations.event.model.Events;

import java.util.Date;

public class EventEntityPopulator {

	/**
	 * A new event, "initiated" now.
	 */
	public static Events createEntityRecord(String eventName, String referenceId, String workItemId, String provider,
			String tenantId) {
		// The entity is not saved here, so its id stays null until a repository saves it.
		Events event = new Events();
		event.setEventName(eventName);
		event.setReferenceId(referenceId);
		event.setWorkItemId(workItemId);
		event.setProvider(provider);
		event.setTenantId(tenantId);
		// Each event starts as "initiated" and later turns "pending", "completed" or "failed".
		event.setTransactionStatus("initiated");
		event.setCreatedAt(new Date().getTime());
		return event;
	}
}
