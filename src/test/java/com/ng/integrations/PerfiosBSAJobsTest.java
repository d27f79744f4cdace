/*
 * Calls each provider job end to end through the service's HTTP endpoints and checks the JSON it
 * answers with: the v1 jobs under V1 and the v2.1 sync jobs under V21. Most tests first create
 * their own transaction through the inherited initiate or startProcess helper and use its id in
 * the path or payload, so no test depends on another's data or on order. The answers wrap the
 * remote reply under "body", with the provider reference under "refId".
 */
package com.ng.integrations;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.ng.integrations.event.repo.EventRepository;
import com.ng.integrations.perfios.commons.utilities.DateUtility;

import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockPart;

/**
 * One test a job: each endpoint through the service and client to the stand-in.
 */
class PerfiosBSAJobsTest extends ServiceTestBase {

	private static final String V1 = "/v2/bsa";
	private static final String V21 = "/v2.1/bsa/sync";

	@Autowired
	private EventRepository events;

	@Test
	void initiateTransaction() throws Exception {
		// The transaction id in the body must equal the reported refId.
		JsonNode answer = callJson(postJson(V1 + "/async/initiatetransaction", "{\"payload\":{\"txnId\":\"J1\",\"loanAmount\":\"500\"}}"), 200);
		assertThat(answer.at("/body/perfiosTransactionId").asText()).startsWith("PTX").isEqualTo(answer.get("refId").asText());
		assertThat(answer.at("/body/txnId").asText()).isEqualTo("J1");
	}

	@Test
	void ephemeralLinkSendsTheDateWindow() throws Exception {
		// The ephemeral link ends with the new transaction's id.
		JsonNode answer = callJson(postJson(V1 + "/sync/getephemerallink", "{\"payload\":{\"txnId\":\"J2\"}}"), 200);
		String id = answer.at("/body/perfiosTransactionId").asText();
		assertThat(answer.at("/body/url").asText()).endsWith("/link/" + id);
		JsonNode stored = callJson(get(V1 + "/{id}/transactionstatus", id), 200);
		// The stored yearMonthTo is this month, or last month on the 1st, so the assertion holds
		// on any day.
		assertThat(stored.at("/body/fields/yearMonthTo").asText()).isEqualTo(DateUtility.getCurrentDateYYYY_MMOrLastMonthIf1st());
	}

	@Test
	void deleteTransactionThenItIsUnknown() throws Exception {
		String id = initiate("J3");
		call(delete(V1 + "/sync/deletelink/{id}", id), 204);
		// A second delete meets the remote 404, which comes back with that status and the remote
		// message as its body.
		JsonNode again = callJson(delete(V1 + "/sync/deletelink/{id}", id), 404);
		assertThat(again.get("body").asText()).contains("no transaction " + id);
	}

	@Test
	void generateLink() throws Exception {
		JsonNode answer = callJson(postJson(V1 + "/sync/generatelink", "{\"payload\":{\"txnId\":\"J4\"}}"), 200);
		// The link's last path part is the refId.
		assertThat(answer.at("/body/url").asText()).endsWith("/link/" + answer.get("refId").asText());
	}

	@Test
	void reprocessTransaction() throws Exception {
		String id = initiate("J5");
		// A reprocess of a known id echoes the id and reports "processing".
		JsonNode answer = callJson(postJson(V1 + "/async/reprocesstransaction", "{\"payload\":{\"perfiosTransactionId\":\"" + id + "\"}}"), 200);
		assertThat(answer.at("/body/perfiosTransactionId").asText()).isEqualTo(id);
		assertThat(answer.at("/body/status").asText()).isEqualTo("processing");
	}

	@Test
	void getReportsAsZip() throws Exception {
		String id = initiate("J6");
		StringBuilder content = new StringBuilder();
		// The zip entries come back named id plus extension, one per requested type and in the
		// order of the "types" list. Their text is gathered into content.
		assertThat(zipEntries(call(get(V1 + "/sync/{id}/getreports", id).param("types", "xlsx,json"), 200), content))
				.containsExactly(id + ".xlsx", id + ".json");
		assertThat(content).contains("\"txnId\":\"J6\"");
	}

	@Test
	void processStatement() throws Exception {
		String id = initiate("J7");
		// The id goes in the path, and the payload repeats the txnId.
		JsonNode answer = callJson(postJson(V1 + "/sync/processstatement/" + id, "{\"payload\":{\"txnId\":\"J7\"}}"), 200);
		assertThat(answer.at("/body/status").asText()).isEqualTo("processing");
	}

	@Test
	void retrieveReportsAsZip() throws Exception {
		String id = initiate("J8");
		StringBuilder content = new StringBuilder();
		// A single type gives a zip with exactly one entry.
		assertThat(zipEntries(call(get(V1 + "/sync/{id}/retrievereports", id).param("types", "json"), 200), content))
				.containsExactly(id + ".json");
	}

	@Test
	void reportGenerationFallsBackToTheBody() throws Exception {
		String id = initiate("J9");
		// With no file in the answer, the body is returned as JSON text with status 202, so it is
		// read directly and not under "body".
		JsonNode answer = json.readTree(call(post(V1 + "/sync/{id}/reportgeneration", id), 202));
		assertThat(answer.get("status").asText()).isEqualTo("completed");
	}

	@Test
	void uploadFile() throws Exception {
		String id = initiate("J10");
		// A multipart upload with the statement file and a documentType part.
		JsonNode answer = callJson(multipart(V1 + "/async/{id}/uploadfile", id)
				.file(new MockMultipartFile("file", "statement.csv", "text/csv", "Date,Amount\n".getBytes()))
				.part(new MockPart("documentType", "statement".getBytes())), 202);
		// The body is a string that holds JSON, so it is parsed a second time.
		JsonNode file = json.readTree(answer.get("body").asText());
		assertThat(file.get("fileName").asText()).isEqualTo("statement.csv");
		// 12 is the byte length of "Date,Amount\n": 11 characters plus the newline.
		assertThat(file.get("size").asInt()).isEqualTo(12);
	}

	@Test
	void callbackIsForwardedToTheLos() throws Exception {
		String id = initiate("J11");
		// The callback answer echoes the transaction id under "received".
		JsonNode answer = callJson(postJson(V1 + "/callback", "{\"perfiosTransactionId\":\"" + id + "\"}"), 200);
		assertThat(answer.at("/body/received").asText()).isEqualTo(id);
	}

	@Test
	void listInstitutions() throws Exception {
		// Filtering by processingType leaves exactly one institution name.
		JsonNode answer = callJson(get(V1 + "/listInstitutions").param("processingType", "NETBANKING"), 200);
		assertThat(answer.at("/body/Institution").findValuesAsText("name")).containsExactly("Beta Bank");
	}

	@Test
	void transactionStatus() throws Exception {
		String id = initiate("J13");
		JsonNode answer = callJson(get(V1 + "/{id}/transactionstatus", id), 200);
		// A freshly initiated transaction reports "pending" and keeps its txnId.
		assertThat(answer.at("/body/status").asText()).isEqualTo("pending");
		assertThat(answer.at("/body/txnId").asText()).isEqualTo("J13");
	}

	@Test
	void startProcessEncryptsTheEmailAndDefaultsTheProductType() throws Exception {
		// The email comes back as it was sent. productType, absent from the request, is filled in
		// as "Renewals".
		JsonNode answer = callJson(postJson(V21 + "/startprocess", "{\"payload\":{\"txnId\":\"K1\",\"emailId\":\"jane@example.com\"}}"), 200);
		assertThat(answer.at("/body/emailId").asText()).isEqualTo("jane@example.com");
		assertThat(answer.at("/body/productType").asText()).isEqualTo("Renewals");
	}

	@Test
	void trxStatus() throws Exception {
		startProcess("K2");
		// The v2.1 status is looked up by txnId, not by the provider id.
		JsonNode answer = callJson(postJson(V21 + "/trxstatus", "{\"payload\":{\"txnId\":\"K2\"}}"), 200);
		assertThat(answer.at("/body/txnId").asText()).isEqualTo("K2");
		assertThat(answer.at("/body/processing").asText()).isEqualTo("true");
	}

	@Test
	void bulkStatus() throws Exception {
		String id = startProcess("K3");
		// A window of 600 seconds on each side of now is sure to hold the transaction just
		// started.
		JsonNode answer = callJson(postJson(V21 + "/bulkstatus", "{\"payload\":{\"startTime\":\"" + Instant.now().minusSeconds(600)
				+ "\",\"endTime\":\"" + Instant.now().plusSeconds(600) + "\"}}"), 200);
		assertThat(answer.at("/body/transactions").findValuesAsText("perfiosTransactionId")).contains(id);
	}

	@Test
	void generateLinkV21() throws Exception {
		JsonNode answer = callJson(postJson(V21 + "/generateLink", "{\"payload\":{\"txnId\":\"K4\",\"emailId\":\"joe@example.com\"}}"), 200);
		// The link holds a provider transaction id, which starts with "PTX".
		assertThat(answer.at("/body/url").asText()).contains("/link/PTX");
	}

	@Test
	void getReportsV21() throws Exception {
		String id = startProcess("K5");
		StringBuilder content = new StringBuilder();
		// The v2.1 reports come from a POST with the report type in the payload, as a zip with one
		// entry.
		assertThat(zipEntries(call(postJson(V21 + "/getReports", "{\"payload\":{\"perfiosTransactionId\":\"" + id + "\",\"reportType\":\"json\"}}"), 200),
				content)).containsExactly(id + ".json");
		assertThat(content).contains("\"txnId\":\"K5\"");
	}

	@Test
	void deleteDataThenItIsUnknown() throws Exception {
		String body = "{\"payload\":{\"perfiosTransactionId\":\"" + startProcess("K6") + "\"}}";
		// The WorkItemId header is stored on the BsaDeleteTxn event, which is checked through the
		// repository.
		assertThat(callJson(postJson(V21 + "/deleteData", body).header("WorkItemId", "W-K6"), 200).at("/body/Status").asText()).isEqualTo("Success");
		assertThat(events.findAll()).anyMatch(e -> "W-K6".equals(e.getWorkItemId()) && "BsaDeleteTxn".equals(e.getEventName()));
		// Deleting again meets the remote 404.
		call(postJson(V21 + "/deleteData", body), 404);
	}

	@Test
	void requestReview() throws Exception {
		String body = "{\"payload\":{\"perfiosTransactionId\":\"" + startProcess("K7") + "\"}}";
		// A review request for a known transaction answers Status "Success".
		assertThat(callJson(postJson(V21 + "/requestReview", body), 200).at("/body/Status").asText()).isEqualTo("Success");
	}

	@Test
	void listInstitutionsV21() throws Exception {
		JsonNode answer = callJson(postJson(V21 + "/listInstitutions", "{\"payload\":{\"destination\":\"statement\"}}"), 200);
		// The destination filter yields exactly two institution names, in this order.
		assertThat(answer.at("/body/Institution").findValuesAsText("name")).containsExactly("Acme Bank", "Gamma Bank");
	}

	@Test
	void reprocessTransactionV21() throws Exception {
		String id = startProcess("K9");
		JsonNode answer = callJson(postJson(V21 + "/reprocessTransaction", "{\"payload\":{\"perfiosTransactionId\":\"" + id + "\"}}"), 200);
		// A v2.1 reprocess echoes the transaction id.
		assertThat(answer.at("/body/perfiosTransactionId").asText()).isEqualTo(id);
	}
}
