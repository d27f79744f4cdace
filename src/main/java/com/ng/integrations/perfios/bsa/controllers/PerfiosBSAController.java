/*
 * Exposes REST endpoints under /v2/bsa that turn the incoming headers into a String map with
 * HeaderTransformer and pass it, with the request data, to PerfiosBSAServiceImpl, which answers
 * with a ResponseDetails. On the JSON endpoints, a 200 reply has its body text re-parsed into a
 * generic Jackson object so it is written out as nested JSON, and the HTTP status is copied from
 * the service's response code. The report endpoints give the ResponseDetails to ResponseMaker to
 * build a stream or file reply instead. The controller keeps no per-request state: the injected
 * service is the only shared member, and each call makes its own ObjectMapper and ResponseMaker.
 */
package com.ng.integrations.perfios.bsa.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.utilities.HeaderTransformer;
import com.ng.integrations.commons.utilities.RequestParamExtractor;
import com.ng.integrations.commons.utilities.ResponseMaker;
import com.ng.integrations.perfios.bsa.dto.BsaCallbackDTO;
import com.ng.integrations.perfios.bsa.dto.GenerateLinkRequestDTO;
import com.ng.integrations.perfios.bsa.dto.InitiateTransactionDTO;
import com.ng.integrations.perfios.bsa.dto.ProcessStatementDTO;
import com.ng.integrations.perfios.bsa.dto.UploadFileDTO;
import com.ng.integrations.perfios.bsa.reprocesstrx.request.ReprocessTransactionDTO;
import com.ng.integrations.perfios.bsa.service.PerfiosBSAServiceImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class PerfiosBSAController {
    /**
     * Used only for the entry and exit debug lines around each handler; no request or response
     * data is logged.
     */
    private static final Logger log = LoggerFactory.getLogger(PerfiosBSAController.class);

    /**
     * Field-injected concrete service that every handler delegates to; the controller is a
     * singleton bean by default, so this one reference serves all concurrent requests.
     */
    @Autowired
    private PerfiosBSAServiceImpl bsaService;

  /**
   * Starts a transaction from the posted DTO; the raw ResponseEntity built at the end is why
   * unchecked and rawtypes warnings are suppressed. The checked exceptions from the service and
   * from JSON parsing are declared, not caught, so they leave through Spring's error handling.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/async/initiatetransaction",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> initiateTransaction(@RequestBody InitiateTransactionDTO body, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :initiatetransaction");
      // The service sees only this flattened map, never the HttpHeaders object itself.
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.initiateTransaction(body,headerMap);
    // Only exactly 200 is re-parsed. A body of text {"id":"T1"} becomes a Map with id=T1, so the
    // client gets {"id":"T1"} inside the reply rather than one escaped string. Text that is not
    // valid JSON makes readValue throw a Jackson exception, which is an IOException and ends the
    // request. Bodies with other codes, such as 201 or 400, are returned as they stand.
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :initiatetransaction");
    // The service code becomes the real HTTP status: 200 gives OK and 502 gives BAD_GATEWAY.
    // HttpStatus.valueOf throws IllegalArgumentException for a number it has no constant for.
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Takes the same GenerateLinkRequestDTO as generatelink but calls the service's ephemeral-link
   * method; the rest of the flow matches initiateTransaction.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/sync/getephemerallink",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> getEphemeralTransactionLink(@RequestBody GenerateLinkRequestDTO body, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :getEphemeralTransactionLink");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.getEphemeralTransactionLink(body,headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :getEphemeralTransactionLink");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * DELETE with no body; the transaction id comes only from the path, and the reply follows the
   * same 200 re-parse and status copy.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @DeleteMapping(value = "/v2/bsa/sync/deletelink/{transactionId}",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> deleteTransaction(@PathVariable String transactionId, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :deleteTransaction");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.deleteTransaction(transactionId,headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :deleteTransaction");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Builds a transaction link from the posted DTO; the shape and error behaviour are the same as
   * the ephemeral-link endpoint, only the service method differs.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/sync/generatelink",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> getTransactionLink(@RequestBody GenerateLinkRequestDTO body, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :getTransactionLink");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.getTransactionLink(body,headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :getTransactionLink");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Sends a ReprocessTransactionDTO to the service; an unparseable 200 body or an unknown status
   * code fails as in initiateTransaction.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/async/reprocesstransaction",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> reprocessTransaction(@RequestBody ReprocessTransactionDTO body, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :reprocessTransaction");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.reprocessTransaction(body,headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :reprocessTransaction");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }

  /**
   * Returns a stream rather than ResponseDetails. The types parameter is required, so Spring
   * rejects a request without it with 400 before this method runs; its value is passed to the
   * service as-is.
   */
  @GetMapping(value = "/v2/bsa/sync/{transactionId}/getreports",produces = {"application/json"})
  public ResponseEntity<InputStreamResource> getReports(@PathVariable String transactionId, @RequestParam String types, @RequestHeader
                                                             HttpHeaders httpHeaders, HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException {
                                                                     log.debug("Entering PerfiosBSAController :getReports");
                                                                     Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders
                                                                                     );
                                                                     ResponseDetails response = bsaService.getReports(transactionId, types, headerMap
                                                                                     );
                                                                     // The response code is not checked here; how a
                                                                     // failed service reply is turned into a file or
                                                                     // error response is left to ResponseMaker.
                                                                     ResponseMaker responseObj = new ResponseMaker();
                                                                     ResponseEntity<InputStreamResource> res = responseObj.response_file_maker_zip(response);
                                                                     log.debug("Exiting PerfiosBSAController :getReports");
                                                                     return res;
                                                                     }

  /**
   * Takes both a JSON body and the transaction id from the path, and passes them to the service in
   * that order with the header map.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/sync/processstatement/{transactionId}",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> processStatement(@RequestBody ProcessStatementDTO body, @PathVariable String transactionId, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :processStatement");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.processStatement(body,transactionId,headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :processStatement");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Follows the same flow as getReports, with required types and a zip reply from ResponseMaker,
   * but calls the service's retrieveReports.
   */
  @GetMapping(value = "/v2/bsa/sync/{transactionId}/retrievereports",produces = {"application/json"})
  public ResponseEntity<InputStreamResource> retrieveReports(@PathVariable String transactionId, @RequestParam String types,@RequestHeader
		  HttpHeaders httpHeaders,
          HttpServletRequest request) throws IOException, IllegalAccessException,
          IllegalArgumentException, InvocationTargetException,
          RestClientException, NoSuchAlgorithmException,
          URISyntaxException
  { 
	  log.debug("Entering PerfiosBSAController :retrieveReports");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
			  // The id, the raw types string and the header map go to the service unchanged.
			  ResponseDetails response = bsaService.retrieveReports(transactionId, types,headerMap);
			  ResponseMaker responseObj = new ResponseMaker();
			  ResponseEntity<InputStreamResource> res = responseObj.response_file_maker_zip(response);
			  log.debug("Exiting PerfiosBSAController :retrieveReports");
			  return  res;
  }

  /**
   * Declared as ResponseEntity<?> because it returns either what ResponseMaker builds or, on
   * failure, a reply carrying the service body.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/sync/{transactionId}/reportgeneration",produces = {"application/json"})
  public ResponseEntity<?> reportGeneration(@PathVariable String transactionId, @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :reportGeneration");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    // No body is sent; the service works from the path id and headers alone.
    ResponseDetails response = bsaService.reportGeneration(transactionId,headerMap);
    ResponseMaker responseObj = new ResponseMaker();
    ResponseEntity<?> res;
    try{
    // Any exception raised while building the file reply, runtime ones included, is caught and
    // replaced by a reply with the service's code and raw body. The exception itself is not logged
    // or rethrown. Unlike the JSON endpoints, this body is not re-parsed.
    res = responseObj.response_file_maker(response);
    } catch (Exception e) {
    	// Fall back to the plain body when it cannot be served as a file
    	res =  ResponseEntity
				.status(response.getResponseCode())
				.body(response.getBody());
	}
    log.debug("Exiting PerfiosBSAController :reportGeneration");
   return  res;
  }
  
  /**
   * Multipart upload: file and documentType parts are required, so Spring rejects a request
   * without them; password may be absent.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/async/{transactionId}/uploadfile",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> uploadFile(@RequestPart(name = "file") MultipartFile body, @RequestPart(name = "password", required = false ) String password, @RequestPart(name = "documentType") String documentType,
		  @PathVariable String transactionId, @RequestHeader 
		  HttpHeaders httpHeaders,
          HttpServletRequest request) throws IOException, IllegalAccessException,
          IllegalArgumentException, InvocationTargetException,
          RestClientException, NoSuchAlgorithmException,
          URISyntaxException
  { 
	  log.debug("Entering PerfiosBSAController :uploadFile");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
			  // The multipart parts are copied into one DTO so the service receives plain values
			  // rather than Spring's MultipartFile.
			  UploadFileDTO obj = new UploadFileDTO();
			  // getBytes reads the whole upload into memory; an IOException here ends the request
			  // before the service is called.
			  obj.setFile(body.getBytes());
			  // The name is whatever the client sent as the original file name, and it is passed
			  // on unchanged.
			  obj.setFileName(body.getOriginalFilename());
			  obj.setDocumentType(documentType);
			  // Null when no password part was sent, because the part is optional.
			  obj.setPassword(password);
			  ResponseDetails response = bsaService.uploadFile(obj,transactionId, headerMap
					  );
			  if(response.getResponseCode() == 200)
			      response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
			  log.debug("Exiting PerfiosBSAController :uploadFile");
			  return  new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @PostMapping(value = "/v2/bsa/callback",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> bsaCallback(@Valid @RequestBody BsaCallbackDTO body,  @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, RestClientException, NoSuchAlgorithmException, URISyntaxException, InvalidKeyException{
      log.debug("Entering PerfiosBSAController :bsaCallback");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    RequestParamExtractor.extractParams(request);
    // Only the body and headers reach the service; after that the usual 200 re-parse and status
    // copy apply.
    ResponseDetails response = bsaService.bsaCallback(body, headerMap);
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :bsaCallback");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Lists institutions for the required processingType query parameter, passed to the service as
   * its first argument; a request without it gets 400 from Spring.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @GetMapping(value = "/v2/bsa/listInstitutions",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> listInstitutions(@Valid @RequestParam("processingType") String body,  @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :listInstitutions");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
      // The map RequestParamExtractor builds from the request goes to the service with the single
      // processingType value.
      Map<String, String> requestParam = RequestParamExtractor.extractParams(request);
	    ResponseDetails response = bsaService.listInstitutions(body, headerMap,requestParam);
	    if(response.getResponseCode() == 200)
	        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
	    log.debug("Exiting PerfiosBSAController :listInstitutions");
	    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
  
  /**
   * Reads a transaction's status from the path id with a GET and no body; the reply is shaped like
   * the other JSON endpoints.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @GetMapping(value = "/v2/bsa/{transactionId}/transactionstatus",produces = {"application/json"})
  public ResponseEntity<ResponseDetails> trxStatus(@Valid @PathVariable String transactionId,  @RequestHeader HttpHeaders httpHeaders,HttpServletRequest request) throws IOException, RestClientException, NoSuchAlgorithmException, URISyntaxException{
      log.debug("Entering PerfiosBSAController :trxStatus");
      Map<String, String> headerMap = HeaderTransformer.transform(httpHeaders);
    ResponseDetails response = bsaService.trxStatus(transactionId, headerMap);
    // As elsewhere, a 200 body must be JSON text, or readValue throws and the status reply is
    // lost.
    if(response.getResponseCode() == 200)
        response.setBody(new ObjectMapper().readValue(response.getBody().toString(), Object.class));
    log.debug("Exiting PerfiosBSAController :trxStatus");
    return new ResponseEntity(response, HttpStatus.valueOf(response.getResponseCode()));
  }
}
