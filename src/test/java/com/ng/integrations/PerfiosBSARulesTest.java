package com.ng.integrations;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.ng.integrations.commons.utilities.FintechConfigurationProperties;
import com.ng.integrations.event.model.Events;
import com.ng.integrations.event.model.FintechConfig;
import com.ng.integrations.event.model.ReqResLog;
import com.ng.integrations.event.repo.EventRepository;
import com.ng.integrations.event.repo.FintechConfigurationRepository;
import com.ng.integrations.event.repo.ReqResLogRepository;
import com.ng.integrations.perfios.bsa.config.FintechPerfiosBSAConfigInitializerImpl;

import java.util.Comparator;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The rules the jobs rest on: events and their logs, failures, settings, v2.1 stamping, mock mode.
 */
class PerfiosBSARulesTest extends ServiceTestBase {

	@Autowired
	private EventRepository events;

	@Autowired
	private ReqResLogRepository reqResLogs;

	@Autowired
	private FintechConfigurationRepository settingsRows;

	@Qualifier("FintechPerfiosBSAConfigurationProperties")
	@Autowired
	private FintechConfigurationProperties settings;

	/**
	 * Takes the highest id among events of this name as the newest; orElseThrow fails the test
	 * when there is none.
	 */
	private Events newestEvent(String name) {
		return events.findAll().stream().filter(e -> name.equals(e.getEventName()))
				.max(Comparator.comparing(Events::getId)).orElseThrow();
	}

	@Test
	void asyncEventStaysPendingUntilItsCallbackAndEachCallIsLogged() throws Exception {
		String id = callJson(postJson("/v2/bsa/async/initiatetransaction", "{\"payload\":{\"txnId\":\"R1\"}}")
				.header("WorkItemId", "W-1").header("tenantid", "T-1"), 200).at("/body/perfiosTransactionId").asText();
		Events initiated = newestEvent("BsaInitiateTxn");
		assertThat(initiated.getReferenceId()).isEqualTo(id);
		assertThat(initiated.getTransactionStatus()).isEqualTo("pending");
		assertThat(initiated.getWorkItemId()).isEqualTo("W-1");
		assertThat(initiated.getTenantId()).isEqualTo("T-1");
		assertThat(reqResLogs.findAll()).anyMatch(row -> initiated.getId().equals(row.getEventId()) && row.getRequest().contains("R1"));

		// The callback carries only the provider id, which is kept on the event as its reference
		// id, and that alone must mark the event completed.
		callJson(postJson("/v2/bsa/callback", "{\"perfiosTransactionId\":\"" + id + "\"}"), 200);
		assertThat(events.findById(initiated.getId()).orElseThrow().getTransactionStatus()).isEqualTo("completed");
	}

	@Test
	void aFailureThatIsNotRemoteAnswers400AndLeavesAFailedEvent() throws Exception {
		// With no payload the call fails inside the service, so 400 is expected as the HTTP
		// status, as responseCode in the body and on the event.
		JsonNode answer = callJson(postJson("/v2/bsa/sync/getephemerallink", "{}"), 400);
		assertThat(answer.get("responseCode").asInt()).isEqualTo(400);
		Events failed = newestEvent("EphemeralTxnLink");
		assertThat(failed.getTransactionStatus()).isEqualTo("failed");
		assertThat(failed.getResponseCode()).isEqualTo(400);
	}

	@Test
	void aJourneyWithoutSettingsOfItsOwnIsRefused() throws Exception {
		// The retail journey has no settings rows of its own, so the call is refused, yet the
		// event is still written with retail as its provider.
		callJson(postJson("/v2/bsa/async/initiatetransaction", "{\"payload\":{\"txnId\":\"R3\"}}").header("journey", "retail"), 400);
		assertThat(newestEvent("BsaInitiateTxn").getProvider()).isEqualTo("retail");
	}

	@Test
	void v21StampsVersionAndVendorAndKeepsAProductTypeSent() throws Exception {
		JsonNode answer = callJson(postJson("/v2.1/bsa/sync/startprocess",
				"{\"payload\":{\"txnId\":\"R4\",\"apiVersion\":\"1.0\",\"vendorId\":\"someone\",\"productType\":\"Retail\"}}"), 200);
		assertThat(answer.at("/body/productType").asText()).isEqualTo("Retail");
		Long eventId = newestEvent("BsaStartProcess").getId();
		// The log holds the payload as the service sent it on, so stamping is read there: the
		// apiVersion and vendorId that were sent must have been replaced.
		ReqResLog logged = reqResLogs.findAll().stream().filter(row -> eventId.equals(row.getEventId())).findFirst().orElseThrow();
		JsonNode sent = json.readTree(logged.getRequest()).get("payload");
		assertThat(sent.get("apiVersion").asText()).isEqualTo("2.1");
		assertThat(sent.get("vendorId").asText()).isEqualTo("acmeLender");
	}

	@Test
	void aMockFlagAnswersFromItsResource() throws Exception {
		Map<String, String> map = settings.getMap();
		// The finally block sets both flags to false, not back to the values they held before.
		map.put("perfios.bsa.getReportsLink.url.mock_flag", "true");
		map.put("perfios.bsa.v2.mock_flag", "true");
		try {
			assertThat(new String(call(get("/v2/bsa/sync/UNKNOWN/getreports").param("types", "json"), 200))).startsWith("%PDF");
			JsonNode answer = callJson(postJson("/v2.1/bsa/sync/trxstatus", "{\"payload\":{\"txnId\":\"UNKNOWN\"}}"), 200);
			assertThat(answer.at("/body/txnId").asText()).isEqualTo("MOCK-TXN-1");
		} finally {
			map.put("perfios.bsa.getReportsLink.url.mock_flag", "false");
			map.put("perfios.bsa.v2.mock_flag", "false");
		}
	}

	@Test
	void theSettingsMapHoldsOnlyThePerfiosRows() {
		FintechConfig other = new FintechConfig();
		other.setName("other.service.url");
		other.setValue("http://localhost:9999");
		settingsRows.save(other);
		try {
			// The initializer is built by hand, with the repository set by reflection, so it reads
			// the table afresh, including the row just saved.
			FintechPerfiosBSAConfigInitializerImpl initializer = new FintechPerfiosBSAConfigInitializerImpl();
			ReflectionTestUtils.setField(initializer, "repository", settingsRows);
			Map<String, String> map = initializer.setFintechPerfiosBSAConfigurationProperties().getMap();
			assertThat(map).containsEntry("perfios.bsa.base.url", "http://localhost:8089").doesNotContainKey("other.service.url");
			assertThat(map.keySet()).allMatch(name -> name.startsWith("perfios.bsa"));
		} finally {
			settingsRows.delete(other);
		}
	}
}
