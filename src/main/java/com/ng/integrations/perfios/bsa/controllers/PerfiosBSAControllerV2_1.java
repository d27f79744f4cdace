/*
 * Exposes POST endpoints under /v2.1/bsa/sync that forward each typed request body to the injected
 * service, together with the request headers flattened into a string map by HeaderTransformer. The
 * service answers with a ResponseDetails whose responseCode becomes the HTTP status of the reply.
 * For the JSON endpoints, a 200 result has its body re-parsed from text into a generic object tree
 * before it is returned, and any other code returns the body exactly as the service left it.
 * getReports takes a different path: the service result goes to ResponseMaker, which builds a zip
 * file response.
 */
package com.ng.integrations.perfios.bsa.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.utilities.HeaderTransformer;
import com.ng.integrations.commons.utilities.ResponseMaker;
import com.ng.integrations.perfios.bsa.service.PerfiosBSAServiceImpl;
import com.ng.integrations.perfios.bsa.v2_1.request.BulkStatusDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.DeleteDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.GenerateLinkDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.InstitutionsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReportsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReprocessDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.StartProcess;
import com.ng.integrations.perfios.bsa.v2_1.request.TrxStatusDTO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;

/**
 * Instance state is just the logger and the injected service, so one controller instance can serve
 * concurrent requests; each handler creates its own ObjectMapper rather than sharing one.
 */
@RestController
public class PerfiosBSAControllerV2_1 {

	private static final Logger log = LoggerFactory.getLogger(PerfiosBSAControllerV2_1.class);
	/**
	 * Every handler delegates to this one service bean, which is injected as the concrete
	 * implementation class rather than an interface.
	 */
	@Autowired
	private PerfiosBSAServiceImpl bsaService;

	/**
	 * Starts processing for the given StartProcess body. It follows the same convert-headers,
	 * call-service, re-parse-on-200 sequence that the other JSON endpoints copy.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/startprocess", produces = "application/json")
	public ResponseEntity<ResponseDetails> startProcess(@RequestBody StartProcess body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :startProcess");

		// The service receives headers as a plain Map<String, String>, not as Spring's
		// HttpHeaders, so the conversion must happen before the call.
		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.startProcess(body, headerMap);

		// Only an exact 200 triggers re-parsing; a 201 or a 400 reply carries the service's body
		// through unchanged.
		if (response.getResponseCode() == 200) {
			// Reading toString() into Object.class yields Jackson's map/list/scalar tree, so the
			// body is written out as nested JSON instead of one escaped string. If that text is
			// not valid JSON, the IOException escapes this method and the request fails.
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :startProcess");
		// HttpStatus.valueOf throws IllegalArgumentException for a code it does not define, such
		// as 0, so the service must return a real HTTP status code.
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Looks up transaction status for a TrxStatusDTO. The flow is identical to startProcess, with
	 * only the service method differing.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/trxstatus", produces = "application/json")
	public ResponseEntity<ResponseDetails> transactionStatus(@RequestBody TrxStatusDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :transactionStatus");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.transactionStatus(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :transactionStatus");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Queries status for several items at once through BulkStatusDTO. A 200 body is re-parsed
	 * exactly as in startProcess.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/bulkstatus", produces = "application/json")
	public ResponseEntity<ResponseDetails> bulkStatus(@RequestBody BulkStatusDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :bulkStatus");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.bulkStatus(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :bulkStatus");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Requests a generated link through GenerateLinkDTO. The body is re-parsed on 200, and the
	 * service's code is mirrored as the HTTP status.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/generateLink", produces = "application/json")
	public ResponseEntity<ResponseDetails> generateLink(@RequestBody GenerateLinkDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :generateLink");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.generateLink(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :generateLink");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Returns report content as a streamed resource rather than as a ResponseDetails JSON wrapper.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/getReports", produces = "application/json")
	public ResponseEntity<InputStreamResource> getReports(@RequestBody ReportsDTO body, @RequestHeader HttpHeaders httpHeaders,
			HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :getReports");
		ResponseEntity<InputStreamResource> res;

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.getReports(body, headerMap);

		// There is no 200 check here: the whole ResponseDetails, including a failed one, is handed
		// to ResponseMaker, which decides both status and content.
		ResponseMaker responseObj = new ResponseMaker();
		// ResponseMaker packages the service result as a zip download wrapped in an
		// InputStreamResource.
		res = responseObj.response_file_maker_zip(response);
		log.debug("Exiting PerfiosBSAController :getReports");
		return res;

	}

	/**
	 * Deletes data identified by a DeleteDTO. A 200 body is re-parsed to a JSON tree before
	 * returning.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/deleteData", produces = "application/json")
	public ResponseEntity<ResponseDetails> deleteData(@RequestBody DeleteDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :deleteData");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.deleteData(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :deleteData");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Takes the same DeleteDTO request type as deleteData, so both endpoints accept the same JSON
	 * shape and differ only in the service method called.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/requestReview", produces = "application/json")
	public ResponseEntity<ResponseDetails> requestReview(@RequestBody DeleteDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :requestReview");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.requestReview(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :requestReview");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	@PostMapping(value = "/v2.1/bsa/sync/listInstitutions", produces = "application/json")
	public ResponseEntity<ResponseDetails> listInstitutions(@RequestBody InstitutionsDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :listInstitutions");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		// Calls the service's V2_1-specific institutions method, not a general one, so changes to
		// this endpoint belong in that method.
		ResponseDetails response = bsaService.listInstitutionsV2_1(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :listInstitutions");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

	/**
	 * Reprocesses a transaction described by ReprocessDTO, with the same status mirroring and
	 * 200-only re-parsing as the other JSON endpoints.
	 */
	@PostMapping(value = "/v2.1/bsa/sync/reprocessTransaction", produces = "application/json")
	public ResponseEntity<ResponseDetails> reprocessTransaction(@RequestBody ReprocessDTO body,
			@RequestHeader HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {

		log.debug("Entering PerfiosBSAController :reprocessTransaction");

		Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);

		ResponseDetails response = bsaService.reprocessTransaction(body, headerMap);

		if (response.getResponseCode() == 200) {
			response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
		}
		log.debug("Exiting PerfiosBSAController :reprocessTransaction");
		return new ResponseEntity<ResponseDetails>(response, HttpStatus.valueOf(response.getResponseCode()));

	}

}
