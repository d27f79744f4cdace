package com.ng.integrations;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The service as it starts, with its seeded settings, calling the stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ServiceTestBase {

	@Autowired
	protected MockMvc mvc;

	protected final ObjectMapper json = new ObjectMapper();

	/**
	 * Static, so it runs once per test class; StandIn.start returns at once after the first start
	 * or when something already listens on 8089.
	 */
	@BeforeAll
	static void startStandIn() throws Exception {
		StandIn.start();
	}

	protected byte[] call(MockHttpServletRequestBuilder request, int status) throws Exception {
		// The status is checked before the body is taken, so a wrong status fails the test there.
		return mvc.perform(request).andExpect(status().is(status)).andReturn().getResponse().getContentAsByteArray();
	}

	protected JsonNode callJson(MockHttpServletRequestBuilder request, int status) throws Exception {
		return json.readTree(call(request, status));
	}

	protected static MockHttpServletRequestBuilder postJson(String url, String body) {
		return post(url).contentType(MediaType.APPLICATION_JSON).content(body);
	}

	/** A v1 transaction made through the initiate endpoint; its provider id. */
	protected String initiate(String txnId) throws Exception {
		// If the answer lacks the id, at() gives a missing node and asText() an empty string
		// rather than an error.
		return callJson(postJson("/v2/bsa/async/initiatetransaction", "{\"payload\":{\"txnId\":\"" + txnId + "\"}}"), 200)
				.at("/body/perfiosTransactionId").asText();
	}

	/** A v2.1 transaction made through the start-process endpoint; its provider id. */
	protected String startProcess(String txnId) throws Exception {
		return callJson(postJson("/v2.1/bsa/sync/startprocess", "{\"payload\":{\"txnId\":\"" + txnId + "\"}}"), 200)
				.at("/body/perfiosTransactionId").asText();
	}

	/**
	 * Returns entry names in archive order and appends every entry's text, decoded with the
	 * platform charset, to content.
	 */
	protected static List<String> zipEntries(byte[] zip, StringBuilder content) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName());
				content.append(new String(in.readAllBytes()));
			}
		}
		return names;
	}
}
