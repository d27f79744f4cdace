/*
 * Calls the remote BSA service, one method per operation, and returns each outcome as a
 * ResponseDetails holding the status code, a text body or file bytes, the URL and, where known, a
 * reference id. The older methods read paths, organization and key names from the configuration
 * map, sign a canonical request with getSignature, and send it through a factory RestTemplate or
 * the upload helper; bsaCallback instead forwards JSON unsigned. Methods after the v2.1 marker
 * sign an XML payload with getSignatureFSA and post it as form fields. Most methods first check a
 * mock flag that returns canned content. Every failure is rethrown as a
 * RestTemplateRemoteException.
 */
package com.ng.integrations.perfios.bsa.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.exception.RestTemplateRemoteException;
import com.ng.integrations.commons.rest.RestTemplateFactory;
import com.ng.integrations.commons.utilities.ApiUriBuilder;
import com.ng.integrations.commons.utilities.FintechConfigurationProperties;
import com.ng.integrations.commons.utilities.KeyUtility;
import com.ng.integrations.event.model.Events;
import com.ng.integrations.event.repo.EventRepository;
import com.ng.integrations.perfios.bsa.config.PerfiosUploadFileServiceImpl;
import com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants;
import com.ng.integrations.perfios.bsa.dto.BsaCallbackDTO;
import com.ng.integrations.perfios.bsa.dto.GenerateLinkRequestDTO;
import com.ng.integrations.perfios.bsa.dto.InitiateTransactionDTO;
import com.ng.integrations.perfios.bsa.dto.ProcessStatementDTO;
import com.ng.integrations.perfios.bsa.dto.UploadFileDTO;
import com.ng.integrations.perfios.bsa.mock.MockPerfiosBSAResponse;
import com.ng.integrations.perfios.bsa.reprocesstrx.request.ReprocessTransactionDTO;
import com.ng.integrations.perfios.bsa.reprocesstrx.response.Status;
import com.ng.integrations.perfios.bsa.v2_1.request.BulkStatusDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.DeleteDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.GenerateLinkDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.InstitutionsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReportsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReprocessDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.StartProcess;
import com.ng.integrations.perfios.bsa.v2_1.request.TrxStatusDTO;
import com.ng.integrations.perfios.bsa.v2_1.response.Institutions;
import com.ng.integrations.perfios.bsa.v2_1.response.RespError;
import com.ng.integrations.perfios.bsa.v2_1.response.Success;
import com.ng.integrations.perfios.bsa.v2_1.response.TrxStatus;
import com.ng.integrations.perfios.commons.utilities.DateUtility;
import com.ng.integrations.perfios.commons.utilities.PerfiosUtility;
import com.ng.integrations.perfios.commons.utilities.SignatureUtility;

import java.io.IOException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client class for integrating with Perfios BSA APIs
 */
@Component
public class PerfiosBSAClient {
	
	private static final Logger log = LoggerFactory.getLogger(PerfiosBSAClient.class);
	
	/**
	 * Key-value settings read on every call: base URLs, paths, organizations, signing key names,
	 * host and mock flags. Every mock-flag key a method reads has to be present, because its value
	 * is compared with equals directly; a missing key ends in the catch block as a 400.
	 */
	@Qualifier("FintechPerfiosBSAConfigurationProperties")
	@Autowired
	private FintechConfigurationProperties properties;

	/**
	 * Supplies a new RestTemplate for the "perfios.bsa" setting at each call; every method except
	 * uploadFile sends through it when not mocked.
	 */
	@Qualifier("RestTemplateFactoryPerfiosBSA")
	@Autowired
	private RestTemplateFactory restTemplateFactory;


	/**
	 * getSignature signs the canonical requests of the older methods; getSignatureFSA signs the
	 * XML payloads of the v2.1 methods.
	 */
	@Autowired
	private SignatureUtility signatureUtility;

	/**
	 * Used only by bsaCallback, which stores an Events row after forwarding a callback.
	 */
	@Autowired
	private EventRepository eventDao;
	
	/**
	 * Posts a new transaction request as JSON to the configured initiate path and returns the
	 * reply, with the transaction id taken from it as refId. The steps here are journey-based key
	 * lookup, canonical request, signature, headers, post and catch, and most of the older methods
	 * below repeat them with small changes.
	 */
	public ResponseDetails initiateTransaction(InitiateTransactionDTO body, Map<String,String> headers) throws IOException {

		log.debug("Entering PerfiosBSAClient : initiateTransaction");
		try {

			ObjectMapper mapper = new ObjectMapper();
			// Jackson holds one inclusion setting, so NON_DEFAULT, set second, is the one in
			// force: nulls and primitive defaults such as 0 or false are left out of json_body.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
			// This one string is logged, signed and sent, so the signed payload and the body match
			// byte for byte.
			String json_body = mapper.writeValueAsString(body);

			log.info("body: " + json_body);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.initiateTransactionLink.url");
			// canonicalUrl joins the base with the raw configured path, not with canonicalUri; it
			// is only logged and returned in rd, while the request itself goes to base plus
			// canonicalUri.
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			// A journey header switches to journey-specific settings: journey "retail" reads
			// perfios.bsa.retail.organization and perfios.bsa.retail.pvtkeysign. Without the
			// header the shared keys apply; a journey with no keys configured leaves both values
			// null.
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			// getCanonicalUri places the organization into the path; the third argument, a
			// transaction id in other methods, is null here. This resolved path is both signed and
			// requested.
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, null, null);

			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			// Mocking is on only for the exact string "true"; it is checked before any signing, so
			// mocked runs need no key, and the mocked reply carries no refId.
			if(properties.getMap().get("perfios.bsa.initiateTransactionLink.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaInitiateTxn"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				String httpMethod ="POST";
				String payload = json_body;
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				// One date value feeds the canonical request, the signature and the headers, so it
				// is read once and all three use the same value.
				String perfiosDate  = PerfiosUtility.Date();
				// The canonical request is the text that gets signed: method, resolved path, empty
				// query string, date, payload and host.
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				// A signing failure is printed and swallowed, leaving signature null; the request
				// is still built and sent with it.
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				// Builds the signed headers from host, date, signature and payload; the JSON
				// content type and accept values are added on top.
				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				// Sends to base plus canonicalUri, the same path that was signed.
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(perfiosBaseUrl+canonicalUri), entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				// The transaction id is pulled from the response and returned as refId.
				String perfiosTrxId = PerfiosUtility.getPerfiosTrxId(response);
				rd.setRefId(perfiosTrxId);
			}

			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : initiateTransaction");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}


	/**
	 * Requests an ephemeral transaction link. The flow is the same as initiateTransaction, but the
	 * requested month range is first overwritten from configuration, and the payload is serialized
	 * after that.
	 */
	public ResponseDetails getEphemeralTransactionLink(GenerateLinkRequestDTO request, Map<String,String> headerMap) throws IOException {

		log.debug("Entering PerfiosBSAClient : getEphemeralTransactionLink");
		try {

			// Plain mapper with no inclusion setting, so null fields are written; json_body is
			// only logged and reflects the request before the date range is set.
			ObjectMapper mapper = new ObjectMapper();
			String json_body = mapper.writeValueAsString(request);

			log.info("body: " + json_body);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.ephemralTransactionLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headerMap.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, null, null);

			ResponseDetails rd = new ResponseDetails();

			// Months of history: the perfios.bsa.txn.duration.months property when present, else
			// BSA_TXN_LINK_DURATION_MONTHS_DEFAULT. A non-numeric value makes parseInt throw,
			// which the catch reports as 400.
			int perfiosDuration = properties.getMap().get("perfios.bsa.txn.duration.months") == null ? PerfiosBSAConstants.BSA_TXN_LINK_DURATION_MONTHS_DEFAULT : Integer.parseInt(properties.getMap().get("perfios.bsa.txn.duration.months"));
			// Both bounds are written into the caller's request object, replacing any range it
			// carried; the DateUtility helpers derive them from the month count and the current
			// date.
			request.getPayload().setYearMonthFrom(DateUtility.getFromDateLastYearYYYY_MMByMonths(perfiosDuration));
			request.getPayload().setYearMonthTo(DateUtility.getCurrentDateYYYY_MMOrLastMonthIf1st());

			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.ephemralTransactionLink.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("EphemeralTxnLink"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {


				String httpMethod ="POST";
				// Serialized again so that the signed and sent payload includes the dates set
				// above.
				String payload = mapper.writeValueAsString(request);
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(perfiosBaseUrl+canonicalUri), entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				String perfiosTrxId = PerfiosUtility.getPerfiosTrxId(response);
				rd.setRefId(perfiosTrxId);
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : getEphemeralTransactionLink");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}
	
	/**
	 * Deletes a transaction by sending a signed DELETE to a path built around
	 * perfiosTransactionId, and returns the remote status and body with that id as refId.
	 */
	public ResponseDetails deleteTransaction(String perfiosTransactionId, Map<String,String> headers) throws IOException {

		log.debug("Entering PerfiosBSAClient : deleteTransaction");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.deleteTransactionLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			// The transaction id is the third argument, so it becomes part of the resolved path
			// that is signed and requested.
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);

			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			// The mock imitates a successful delete: an empty body with status 204, and no refId.
			if(properties.getMap().get("perfios.bsa.deleteTransactionLink.mock_flag").equals("true") ) {
				rd.setBody("");
				rd.setResponseCode(HttpStatus.NO_CONTENT.value());
			}
			else {


				String httpMethod ="DELETE";
				// The empty payload still goes into the canonical request and the headers, so the
				// signature covers an empty body.
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);


				log.info("perfiosBaseUrl + canonicalUri " +perfiosBaseUrl+canonicalUri);
				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				// exchange is used because RestTemplate.delete returns nothing, and the status and
				// body are needed here.
				ResponseEntity<String> response = restTemplate.exchange(new URI(perfiosBaseUrl+canonicalUri), HttpMethod.DELETE, entity, String.class);


				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				rd.setRefId(perfiosTransactionId);
			}

			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : deleteTransaction");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Requests a transaction link. The month range is set on the request as in
	 * getEphemeralTransactionLink, then the body is posted with headers from
	 * generateRequestHeaders instead of generateCanonicalRequestHeaders.
	 */
	public ResponseDetails getTransactionLink(GenerateLinkRequestDTO body, Map<String,String> headers) throws IOException {

		log.debug("Entering PerfiosBSAClient : getTransactionLink");
		try {

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.generateTransactionLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, null, null);


			// Same month-count rule as getEphemeralTransactionLink; the property, when set, has to
			// parse as an int.
			int perfiosDuration = properties.getMap().get("perfios.bsa.txn.duration.months") == null ? PerfiosBSAConstants.BSA_TXN_LINK_DURATION_MONTHS_DEFAULT : Integer.parseInt(properties.getMap().get("perfios.bsa.txn.duration.months"));
			body.getPayload().setYearMonthFrom(DateUtility.getFromDateLastYearYYYY_MMByMonths(perfiosDuration));
			body.getPayload().setYearMonthTo(DateUtility.getCurrentDateYYYY_MMOrLastMonthIf1st());

			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.generateTransactionLink.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaTxnLink"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				String httpMethod ="POST";
				// Serialized after the dates are set, with a plain mapper, so nulls are included.
				String payload = new ObjectMapper().writeValueAsString(body);
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				// An empty map goes through getCanonicalQueryString here, where
				// initiateTransaction passes a literal empty string.
				Map<String,String> queryParams = new HashMap<String, String>();
				String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(queryParams);
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);
				// This endpoint uses the generateRequestHeaders variant; like
				// generateCanonicalRequestHeaders, it takes host, date, signature and payload.
				HttpHeaders requestHeaders = PerfiosUtility.generateRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(perfiosBaseUrl+canonicalUri), entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				String perfiosTrxId = PerfiosUtility.getPerfiosTrxId(response);
				rd.setRefId(perfiosTrxId);
			}


			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : getTransactionLink");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	/**
	 * Asks for a transaction to be reprocessed. The payload part of the request is serialized to
	 * JSON, signed and posted, and the reply has to parse as Status before it is returned.
	 */
	public ResponseDetails reprocessTransaction(ReprocessTransactionDTO body, Map<String,String> headers) throws IOException {

		log.debug("Entering PerfiosBSAClient : reprocessTransaction");
		try {

			// Despite the variable name, ObjectMapper produces JSON here; only body.getPayload()
			// is signed and sent, not the whole DTO.
			String xmlBody = new ObjectMapper().writeValueAsString(body.getPayload());
			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.reprocessTransactionLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, null, null);

			ResponseDetails rd = new ResponseDetails();
			if(properties.getMap().get("perfios.bsa.reprocessTransactionLink.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaReprocessTxn"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

			String httpMethod ="POST";
			String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
			Map<String,String> queryParams = new HashMap<String, String>();
			String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(queryParams);
			String perfiosDate  = PerfiosUtility.Date();
			String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, xmlBody, host);

			log.info("canonicalRequest is: " + canonicalRequest);

			String signature=null;

			log.info("signKeyName: "+signKeyName);
			try {
				signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
			} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
				e.printStackTrace();
			}

			log.info("signature is: " + signature);




			// No content type or accept value is added after the headers are generated, so the
			// body goes out with whatever generateCanonicalRequestHeaders set.
			HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, xmlBody);

			log.info("headers are:" + requestHeaders);
			log.info("xmlBody are:" + xmlBody);
			log.info("perfiosBaseUrl + canonicalUri are:" + perfiosBaseUrl+canonicalUri);
			HttpEntity<String> entity = new HttpEntity<String>(xmlBody, requestHeaders);
			RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
			// The URL goes in as a String, so RestTemplate treats it as a URI template and encodes
			// it, whereas the other methods pass a ready URI.
			ResponseEntity<String> response = restTemplate.exchange(perfiosBaseUrl+canonicalUri, HttpMethod.POST, entity, String.class);
			// If readValue below throws, the catch reports 400 even though the remote call itself
			// returned normally.
			ObjectMapper objMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			// The body must parse as JSON into Status. Unknown fields are ignored, so a
			// successful reply with more fields than Status holds still succeeds.
			Status successResponse = objMapper.readValue(response.getBody(), Status.class);
			objMapper.writeValueAsString(successResponse);
			rd.setBody(response.getBody());
			rd.setResponseCode(response.getStatusCodeValue());
			// refId comes from the reply, as in initiateTransaction.
			String perfiosTrxId = PerfiosUtility.getPerfiosTrxId(response);
			rd.setRefId(perfiosTrxId);
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : reprocessTransaction");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}
			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}


	/**
	 * Fetches reports for a transaction as raw bytes with a signed GET, carrying the requested
	 * types as a single query parameter.
	 */
	public ResponseDetails getReports(String perfiosTransactionId, String types, Map<String,String> headers) throws IOException {

		log.debug("Entering PerfiosBSAClient : getReports");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.getReportsLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);

			ResponseDetails rd = new ResponseDetails();
			
			UriComponentsBuilder builder = null;
			
			// The request URI is base plus canonicalUri with types appended; for types "pdf" it
			// ends in ?types=pdf. The same single pair is put through getCanonicalQueryString
			// below, so the signed query and the sent one name the same parameter.
			builder = UriComponentsBuilder.fromUriString(perfiosBaseUrl+canonicalUri).queryParam("types", types);


			log.info("url is: " + canonicalUrl);

			// This flag key contains .url. before mock_flag, unlike the flags of the other older
			// methods. The mock fills file_content from getMockPDF instead of body.
			if(properties.getMap().get("perfios.bsa.getReportsLink.url.mock_flag").equals("true") ) {
				rd.setFile_content(new MockPerfiosBSAResponse().getMockPDF("BsaGetReports"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {


				String httpMethod ="GET";
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				Map<String,String> queryParams = new HashMap<String, String>();
				queryParams.put("types", types);
				String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(queryParams);
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);


				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);



				// The GET carries no body, while the signature was computed over the empty payload
				// string.
				HttpEntity<String> entity = new HttpEntity<String>(null, requestHeaders);

				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");

				// encode() percent-encodes the built URI. The reply is read as bytes so that
				// binary report content is kept intact in file_content.
				ResponseEntity<byte[]> response = restTemplate.exchange(builder.build().encode().toUri(),HttpMethod.GET, entity, byte[].class);

				rd.setFile_content(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				rd.setRefId(perfiosTransactionId);
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : getReports");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}



	/**
	 * Submits statement processing for an existing transaction. The DTO is posted as JSON to a
	 * path holding transactionId, and that id is returned as refId.
	 */
	public ResponseDetails processStatement(@Valid ProcessStatementDTO body, String transactionId, Map<String, String> headerMap) {
		log.debug("Entering PerfiosBSAClient : processStatement");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.processStatementLink.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headerMap.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}

			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, transactionId, null);

			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.processStatement.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaProcessStatement"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {


				String httpMethod ="POST";
				// Serialized with a plain ObjectMapper, so null fields appear in the payload that
				// is signed and sent.
				String payload = new ObjectMapper().writeValueAsString(body);
				log.debug("payload: "+payload);
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);
				log.info("perfiosBaseUrl + canonicalUri"+perfiosBaseUrl+canonicalUri);



				HttpHeaders requestHeaders = PerfiosUtility.generateRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);
				log.debug("requestHeaders: " + requestHeaders);
				// Only Accept is set; the content type is whatever generateRequestHeaders
				// supplied.
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				// Sent to the resolved path holding transactionId, the same path that was signed.
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(perfiosBaseUrl+canonicalUri), entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				rd.setRefId(transactionId);
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : processStatement");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	/**
	 * Retrieves reports as bytes with a signed GET carrying types as the only query parameter. The
	 * flow matches the first getReports except for the path key, the mock key and the entity body.
	 */
	public ResponseDetails retrieveReports(String perfiosTransactionId, String types, Map<String, String> headerMap) {

		log.debug("Entering PerfiosBSAClient : retrieveReports");
		try {

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.retrieveReports.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headerMap.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);
			UriComponentsBuilder builder = null;

			// Built before the mock check and used both for logging and as the request URI.
			builder = UriComponentsBuilder.fromUriString(perfiosBaseUrl+canonicalUri).queryParam("types", types);



			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.retrieveReports.mock_flag").equals("true") ) {
				rd.setFile_content(new MockPerfiosBSAResponse().getMockPDF("BsaRetrieveReports"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {



				String httpMethod ="GET";
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				Map<String,String> queryParams = new HashMap<String, String>();

				queryParams.put("types", types);
				String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(queryParams);
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);
				log.info("canonicalQueryString is: " + builder.build().encode().toUri());



				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				// Unlike getReports, the entity carries the empty string as its body; the
				// signature covers the same empty payload.
				HttpEntity<String> entity = new HttpEntity<String>(payload, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				
				ResponseEntity<byte[]> response = restTemplate.exchange(builder.build().encode().toUri(),HttpMethod.GET, entity, byte[].class);

				rd.setFile_content(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				rd.setRefId(perfiosTransactionId);
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : retrieveReports");
			return rd;
		}
		catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}
	}

	/**
	 * Triggers report generation for a transaction with a signed POST that has no body; the reply
	 * text and status are returned with the id as refId.
	 */
	public ResponseDetails reportGeneration(String perfiosTransactionId, Map<String, String> headerMap) {

		log.debug("Entering PerfiosBSAClient : reportGeneration");
		try {




			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.reportGeneration.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headerMap.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);



			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.reportGeneration.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaReportGeneration"));
				// The mock answers 202 Accepted rather than 200.
				rd.setResponseCode(HttpStatus.ACCEPTED.value());
			}
			else {



				String httpMethod ="POST";
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);



				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				log.info("headers are:" + requestHeaders);

				// No body is sent; the signature was computed over the empty payload string.
				HttpEntity<String> entity = new HttpEntity<String>(null, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.exchange(new URI(perfiosBaseUrl+canonicalUri),HttpMethod.POST, entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
			}	
			// Set after the branches, so mocked replies carry the transaction id too.
			rd.setRefId(perfiosTransactionId);
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : reportGeneration");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	/**
	 * Uploads a statement file for a transaction. The headers are signed here, and the multipart
	 * send itself is done by PerfiosUploadFileServiceImpl.uploadFile, whose result becomes the
	 * returned value.
	 */
	public ResponseDetails uploadFile(UploadFileDTO body, String perfiosTransactionId, Map<String, String> headerMap) {
		log.debug("Entering PerfiosBSAClient : uploadFile");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.uploadFile.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headerMap.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headerMap.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);
			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.uploadFile.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaUploadFile"));
				rd.setResponseCode(HttpStatus.ACCEPTED.value());
			}
			else {




				String httpMethod ="POST";
				// The canonical request is built over an empty payload, so the file bytes are not
				// part of what is signed.
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				String canonicalQueryString = "";
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);



				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				// The multipart content type replaces any content type the generated headers set.
				requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);


				// rd is replaced by the helper's result; refId and url are then set on whichever
				// object is returned, mocked or real.
				rd = PerfiosUploadFileServiceImpl.uploadFile(body.getFile(), body.getFileName(), requestHeaders, perfiosBaseUrl+canonicalUri, payload, properties.getMap());


			}

			rd.setRefId(perfiosTransactionId);
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : uploadFile");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}
	
	/**
	 * Forwards a callback body as JSON to the configured perfios.bsa.los.url and records the
	 * transaction id as an event. When retry is enabled and the call goes through the bean proxy,
	 * Spring Retry runs it up to 3 times with 100 ms between attempts. Every failure is rethrown
	 * as RestTemplateRemoteException, so any failure is retried. If saving the event fails after a
	 * successful post, the next attempt posts the callback again.
	 */
	@Retryable(maxAttemptsExpression = "3", backoff = @Backoff(delayExpression = "100"))
	public ResponseDetails bsaCallback(BsaCallbackDTO body, Map<String, String> headers) {
		
		log.debug("Entering PerfiosBSAClient : bsaCallback");
		try {
			
			
			ObjectMapper mapper = new ObjectMapper();
			// Serialized with a plain ObjectMapper, so null fields are included in what is
			// forwarded.
			String jsonBody =  mapper.writeValueAsString(body);
			
			
			
			String losUrl = properties.getMap().get("perfios.bsa.los.url");
			ResponseDetails rd = new ResponseDetails();
			Events response_events = new Events();

			// Fresh headers with no signature: this call goes to the configured URL, not to the
			// signed endpoints.
			HttpHeaders requestHeaders = new HttpHeaders();

			requestHeaders.setContentType(MediaType.APPLICATION_JSON);
			requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

			HttpEntity<Map<String, Object>> entity = new HttpEntity(jsonBody, requestHeaders);
			RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
			ResponseEntity<String> response = restTemplate.postForEntity(new URI(losUrl), entity, String.class);


			// The event holds only the transaction id as its reference, and it is saved only after
			// the post returned without an exception.
			response_events.setReferenceId(body.getPerfiosTransactionId());
			rd.setUrl(losUrl);
			rd.setBody(response.getBody());
			rd.setResponseCode(response.getStatusCodeValue());
			eventDao.save(response_events);
			log.debug("Exiting PerfiosBSAClient : bsaCallback");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}


	}
	
	/**
	 * Lists institutions with a signed GET to a separately configured base URL, sending
	 * requestParam as the query string; the reply is returned as text with no refId.
	 */
	public ResponseDetails listInstitutions(String body, Map<String, String> headers, Map<String, String> requestParam) {
		log.debug("Entering PerfiosBSAClient : listInstitutions");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
			
			// This base URL key differs from the one the other older methods use.
			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.listinstitutions.base.url");
			String url = properties.getMap().get("perfios.bsa.listinstitutions.url");
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, null, null);
			// Here canonicalUrl is built from the resolved canonicalUri, so it is the real target;
			// apiUrl adds requestParam to it and is both requested and returned as url.
			String canonicalUrl = perfiosBaseUrl+canonicalUri;
			String apiUrl = ApiUriBuilder.apiUriBuilder(canonicalUrl, requestParam);
			log.info("url is:"+apiUrl);
			
			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + apiUrl);

			if(properties.getMap().get("perfios.bsa.listinstitutions.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BSA_LIST_INSTITUTIONS"));
				// The mock answers 202 here, while the v2.1 listInstitutions mock answers 200.
				rd.setResponseCode(HttpStatus.ACCEPTED.value());
			}
			else {


				String httpMethod ="GET";
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				// The same requestParam map feeds both the signed query string and apiUrl, which
				// keeps the signed and sent queries in step.
				String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(requestParam);
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				log.info("canonicalRequest is: " + canonicalRequest);

				String signature=null;

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);

				HttpHeaders requestHeaders = PerfiosUtility.generateCanonicalRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);

				requestHeaders.setContentType(MediaType.APPLICATION_JSON);
				requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

				// The GET sends no body; the signature covers the empty payload.
				HttpEntity<Map<String, Object>> entity = new HttpEntity<>(null, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");

				ResponseEntity<String> response = restTemplate.exchange(new URI(apiUrl), HttpMethod.GET, entity, String.class);

				
				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
					
			}
			rd.setUrl(apiUrl);
			log.debug("Exiting PerfiosBSAClient : listInstitutions");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}
	}
	
	/**
	 * Reads a transaction's status with a signed GET to a path holding perfiosTransactionId. Only
	 * the headers from generateRequestHeaders are sent; no content type or accept value is set
	 * here.
	 */
	public ResponseDetails trxStatus(String perfiosTransactionId, Map<String, String> headers) {

		log.debug("Entering PerfiosBSAClient : trxStatus");
		try {

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.base.url");
			String url = properties.getMap().get("perfios.bsa.trxstatus.url");
			String canonicalUrl = perfiosBaseUrl+url;
			String organization = null;
			String signKeyName = null;
			if(headers.get("journey") != null) {
				organization = properties.getMap().get("perfios.bsa."+headers.get("journey")+".organization");
				signKeyName = properties.getMap().get("perfios.bsa."+headers.get("journey")+".pvtkeysign");
			}
			else {
				organization = properties.getMap().get("perfios.bsa.organization");
				signKeyName = properties.getMap().get("perfios.bsa.pvtkeysign");
			}
			String canonicalUri = PerfiosUtility.getCanonicalUri(url, organization, perfiosTransactionId, null);

			ResponseDetails rd = new ResponseDetails();
			log.info("url is: " + canonicalUrl);

			if(properties.getMap().get("perfios.bsa.trxstatus.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaTraxStatus"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {


				String httpMethod ="GET";
				String payload = "";
				String host = properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST);
				Map<String,String> queryParams = new HashMap<String, String>();
				String canonicalQueryString = PerfiosUtility.getCanonicalQueryString(queryParams);
				String perfiosDate  = PerfiosUtility.Date();
				String canonicalRequest = PerfiosUtility.createCanonicalRequest(httpMethod, canonicalUri, canonicalQueryString, perfiosDate, payload, host);

				String signature=null;

				try {
					signature = this.signatureUtility.getSignature(perfiosDate, canonicalRequest, signKeyName);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					// Unlike the other methods, this one also logs the signing failure with its
					// cause before carrying on with a null signature.
					log.debug("ERROR occured in trxStatus = "+e.getMessage()+" "+e.getCause(),e);
					e.printStackTrace();
				}




				HttpHeaders requestHeaders = PerfiosUtility.generateRequestHeaders(properties.getMap().get(PerfiosBSAConstants.PERFIOS_HOST), perfiosDate, signature, payload);
				HttpEntity<Map<String, Object>> entity = new HttpEntity<>(null, requestHeaders);
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");

				ResponseEntity<String> response = restTemplate.exchange(new URI(perfiosBaseUrl+canonicalUri), HttpMethod.GET, entity, String.class);

				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());

			}
			// Set after the branches, so mocked replies carry the id as well.
			rd.setRefId(perfiosTransactionId);
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : trxStatus");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){  
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}
	
	
	
	//v2.1 API changes below
	
	public ResponseDetails startProcess(StartProcess body, Map<String,String> headerMap) {
		// Starts processing through the v2.1 interface. Every method from here on follows one
		// pattern: XML of body.getPayload(), a signature of that string, and a form post of
		// payload and signature to base plus path. headerMap and the journey keys are not
		// consulted, and all of these methods share one signing key name.
		log.debug("Entering PerfiosBSAClient : processStatement");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			// v2.1 URLs are plain base plus path, with no organization or transaction id placed
			// into them.
			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.processStatement.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			// One flag, perfios.bsa.v2.mock_flag, turns mocking on for every v2.1 method at once.
			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaProcessStatement"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				// Only the payload part of the DTO is written as XML, and this exact string is
				// both signed and sent.
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					// getSignatureFSA receives the algorithm names as strings and the private key
					// loaded from the PEM named by perfios.bsa.v2.pvtkeysign. A failure is
					// printed, and the form is still posted with a null signature.
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				// Form-urlencoded body: the form converter percent-encodes each value, so
				// characters such as < and + in the XML or the signature travel encoded.
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				// LinkedMultiValueMap keeps insertion order, so payload is written before
				// signature in the form.
				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				// Posts to canonicalUrl itself, so the logged, requested and returned URL are the
				// same.
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);

				// The reply body is passed through as received, without XML parsing.
				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : processStatement");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Queries a transaction's status through the v2.1 form post and returns the XML reply
	 * converted to JSON.
	 */
	public ResponseDetails transactionStatus(TrxStatusDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : transactionStatus");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.trxStatus.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				// Mocked replies skip the XML conversion, so the canned text is returned as is.
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaTransactionStatus"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				// The reply is read into TrxStatus and written back out as JSON, so the returned
				// body is JSON; a reply that does not map onto TrxStatus throws and is reported as
				// 400.
				TrxStatus respBody = new XmlMapper().readValue(response.getBody(), TrxStatus.class);
				
				log.info("responseXML: "+respBody);

				rd.setBody(new ObjectMapper().writeValueAsString(respBody));
				rd.setResponseCode(response.getStatusCodeValue());
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : transactionStatus");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Queries the status of several transactions through the v2.1 form post and returns the reply
	 * as received.
	 */
	public ResponseDetails bulkStatus(BulkStatusDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : bulkStatus");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.bulk_trxStatus.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaBulkTransactionStatus"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				

				// No conversion happens here, unlike transactionStatus: the body keeps whatever
				// format the service returned.
				rd.setBody(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : bulkStatus");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Requests a link through the v2.1 form post and returns the reply, read as Success, converted
	 * to JSON.
	 */
	public ResponseDetails generateLink(GenerateLinkDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : generateLink");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.generate_link.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaGenerateLink"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				// Any reply that does not map onto Success, including an error document, throws
				// and ends as a 400.
				Success respBody = new XmlMapper().readValue(response.getBody(), Success.class);
				
				log.info("responseXML: "+respBody);

				rd.setBody(new ObjectMapper().writeValueAsString(respBody));
				rd.setResponseCode(response.getStatusCodeValue());
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : generateLink");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Fetches reports through the v2.1 form post and reads the reply as bytes. A 200 reply goes to
	 * file_content; any other status is read as an XML RespError and returned as JSON in body.
	 */
	public ResponseDetails getReports(ReportsDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : getReports");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.get_report.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				// The mocked text is stored as bytes in file_content, the same place a real report
				// goes.
				rd.setFile_content(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaGetReportsv2.1").getBytes());
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				// Read as bytes rather than String, so a binary report is kept intact.
				ResponseEntity<byte[]> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, byte[].class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				log.info("responseBodyString: "+new String(response.getBody()));
				
				// Only exactly 200 counts as a report; 201 or 204, for example, take the error
				// branch.
				if(response.getStatusCodeValue()==200) {
				
				log.info("responseXML: "+new String(response.getBody()));
				
				rd.setFile_content(response.getBody());
				rd.setResponseCode(response.getStatusCodeValue());
				}
				else {
					
					// new String uses the platform's default charset to turn the bytes back into
					// text before XML parsing.
					RespError er = new XmlMapper().readValue(new String(response.getBody()), RespError.class);
						
					// The error document is returned as JSON in body, while file_content stays
					// unset.
					rd.setBody(new ObjectMapper().writeValueAsString(er));
					rd.setResponseCode(response.getStatusCodeValue());
				}
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : getReports");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Asks for a transaction's data to be deleted through the v2.1 form post. A reply containing
	 * Success is replaced by a fixed JSON success body; anything else is read as RespError.
	 */
	public ResponseDetails deleteData(DeleteDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : deleteData");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.deleteData.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				// The mock returns canned text directly, not the fixed success body.
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaDeleteTxn"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				// This is a plain substring test: any reply text containing "Success" counts as
				// success, and the reply's own content is then dropped. A null body makes this
				// throw, ending as a 400.
				if(response.getBody().contains("Success")) {
				
				rd.setBody("{\"Status\": \"Success\"}");
				rd.setResponseCode(response.getStatusCodeValue());
				}
				else {
					
					// A reply without Success has to parse as RespError, or the exception ends as
					// a 400; the status code is passed on unchanged either way.
					RespError er = new XmlMapper().readValue(new String(response.getBody()), RespError.class);
					
					
					rd.setBody(new ObjectMapper().writeValueAsString(er));
					rd.setResponseCode(response.getStatusCodeValue());
				}
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : deleteData");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	/**
	 * Requests a review through the v2.1 form post. It takes the same DeleteDTO as deleteData and
	 * applies the same Success substring rule to the reply.
	 */
	public ResponseDetails requestReview(DeleteDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : requestReview");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.requestReview.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BsaRequestReview"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				// Same rule as deleteData: a reply containing "Success" anywhere is replaced by
				// the fixed JSON body.
				if(response.getBody().contains("Success")) {
				
				rd.setBody("{\"Status\": \"Success\"}");
				rd.setResponseCode(response.getStatusCodeValue());
				}
				else {
					
					RespError er = new XmlMapper().readValue(new String(response.getBody()), RespError.class);
					
					
					rd.setBody(new ObjectMapper().writeValueAsString(er));
					rd.setResponseCode(response.getStatusCodeValue());
				}
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : requestReview");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}


	/**
	 * Lists institutions through the v2.1 form post. A 200 reply is read as Institutions and
	 * returned as JSON; any other status is read as RespError.
	 */
	public ResponseDetails listInstitutions(InstitutionsDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : listInstitutions");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.listInstitutions.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BSA_LIST_INSTITUTIONS"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				// Exactly 200 selects the Institutions mapping; any other status is treated as an
				// error document.
				if(response.getStatusCodeValue()==200) {
				
				Institutions resp = new XmlMapper().readValue(response.getBody(), Institutions.class);
				
				rd.setBody(new ObjectMapper().writeValueAsString(resp));
				rd.setResponseCode(response.getStatusCodeValue());
				}
				else {
					
					RespError er = new XmlMapper().readValue(new String(response.getBody()), RespError.class);
					
					rd.setBody(new ObjectMapper().writeValueAsString(er));
					rd.setResponseCode(response.getStatusCodeValue());
				}
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : listInstitutions");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}

	
	/**
	 * Asks for a transaction to be reprocessed through the v2.1 form post. A 200 reply is read
	 * from XML into the same Status type that the older reprocessTransaction reads from JSON.
	 */
	public ResponseDetails reprocessTransaction(ReprocessDTO body, Map<String,String> headerMap) {
		log.debug("Entering PerfiosBSAClient : reprocessTransaction");
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

			String perfiosBaseUrl = properties.getMap().get("perfios.bsa.v2.base.url");
			String url = properties.getMap().get("perfios.bsa.v2.reprocessTransaction.url");
			String canonicalUrl = perfiosBaseUrl+url;

			ResponseDetails rd = new ResponseDetails();
			
			log.info("url is: " + canonicalUrl);
			

			if(properties.getMap().get("perfios.bsa.v2.mock_flag").equals("true") ) {
				rd.setBody(new MockPerfiosBSAResponse().getMockPerfiosResponse("BSA_REPROCESS_TRANSACTION"));
				rd.setResponseCode(HttpStatus.OK.value());
			}
			else {

				XmlMapper xmlMapper = new XmlMapper();
				
				String xmlBody = xmlMapper.writeValueAsString(body.getPayload());
				
				log.info("xmlBody is: " + xmlBody);

				String signature=null;
				String signKeyName = properties.getMap().get("perfios.bsa.v2.pvtkeysign");

				log.info("signKeyName: "+signKeyName);
				try {
					signature = this.signatureUtility.getSignatureFSA("RSA/ECB/PKCS1Padding", "SHA-1", KeyUtility.getPrivateKeyPem(signKeyName), xmlBody);
				} catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException | IOException e) {
					e.printStackTrace();
				}

				log.info("signature is: " + signature);




				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

				MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
				map.add("payload", xmlBody);
				map.add("signature", signature);
				
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, requestHeaders);
				
				RestTemplate restTemplate = restTemplateFactory.createRestTemplate("perfios.bsa");
				ResponseEntity<String> response = restTemplate.postForEntity(new URI(canonicalUrl), entity, String.class);
				
				log.info("response: "+response);
				log.info("responseBody: "+response.getBody());
				
				if(response.getStatusCodeValue()==200) {
				
				// XmlMapper is used here, whereas the older reprocessTransaction parses Status
				// with a JSON ObjectMapper.
				Status resp = new XmlMapper().readValue(response.getBody(), Status.class);
				
				rd.setBody(new ObjectMapper().writeValueAsString(resp));
				rd.setResponseCode(response.getStatusCodeValue());
				}
				else {
					
					// A non-200 reply has to parse as RespError; the status code is passed on
					// unchanged either way.
					RespError er = new XmlMapper().readValue(new String(response.getBody()), RespError.class);
					
					rd.setBody(new ObjectMapper().writeValueAsString(er));
					rd.setResponseCode(response.getStatusCodeValue());
				}
				
				
			}
			rd.setUrl(canonicalUrl);
			log.debug("Exiting PerfiosBSAClient : reprocessTransaction");
			return rd;
		}catch (Exception e) {
			e.printStackTrace();
			if(e instanceof RestTemplateRemoteException){
				log.debug("error:  "+e.getMessage());
				throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(), e.getMessage());
			}

			throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
		}

	}
	
}
