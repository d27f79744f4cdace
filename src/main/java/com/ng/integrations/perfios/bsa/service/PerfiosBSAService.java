/*
 * Declares the contract for bank statement operations. Every method returns a ResponseDetails and
 * receives the caller's request headers as a string map. Some methods declare checked exceptions
 * for cryptographic algorithm, URI and I/O failures. Every method taking a v2_1 request type
 * declares only JsonProcessingException. getReports and reprocessTransaction are each overloaded,
 * so the argument types decide which signature, and which checked exceptions, a call binds to.
 */
package com.ng.integrations.perfios.bsa.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.perfios.bsa.dto.BsaCallbackDTO;
import com.ng.integrations.perfios.bsa.dto.GenerateLinkRequestDTO;
import com.ng.integrations.perfios.bsa.dto.InitiateTransactionDTO;
import com.ng.integrations.perfios.bsa.dto.ProcessStatementDTO;
import com.ng.integrations.perfios.bsa.dto.UploadFileDTO;
import com.ng.integrations.perfios.bsa.reprocesstrx.request.ReprocessTransactionDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.BulkStatusDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.DeleteDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.GenerateLinkDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.InstitutionsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReportsDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.ReprocessDTO;
import com.ng.integrations.perfios.bsa.v2_1.request.StartProcess;
import com.ng.integrations.perfios.bsa.v2_1.request.TrxStatusDTO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

@Service
public interface PerfiosBSAService {

    /**
     * @param initiateTransactionDTO the transaction to initiate
     * @param headerMap request headers
     * @return ResponseDetails
     */
    ResponseDetails initiateTransaction(InitiateTransactionDTO initiateTransactionDTO, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    /**
     * Shares GenerateLinkRequestDTO with getTransactionLink, so one request object can be passed
     * to either link operation.
     */
    ResponseDetails getEphemeralTransactionLink(GenerateLinkRequestDTO request, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    /**
     * Identifies the transaction by its id string alone, unlike deleteData, which takes a v2_1
     * DeleteDTO.
     */
    ResponseDetails deleteTransaction(String transactionId, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    ResponseDetails getTransactionLink(GenerateLinkRequestDTO request, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    /**
     * This overload takes ReprocessTransactionDTO. The overload taking ReprocessDTO declares only
     * JsonProcessingException, so callers must handle different checked exceptions depending on
     * which one they call.
     */
    ResponseDetails reprocessTransaction(ReprocessTransactionDTO reprocessTransactionDTO, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    /**
     * Declares no checked exceptions, so callers need no try block. Its ReportsDTO overload
     * declares JsonProcessingException.
     */
    ResponseDetails getReports(String transactionId, String reportType, Map<String, String> headerMap);

    /**
     * The endpoint is chosen by the caller for each call rather than fixed by the contract.
     * uploadFile's uploadUrl and retrieveReports' reportUrl work the same way.
     */
    ResponseDetails processStatement(ProcessStatementDTO statementDto, String apiEndPoint, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails retrieveReports(String id, String reportUrl, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails reportGeneration(String uploadId, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails uploadFile(UploadFileDTO uploadFileDTO, String uploadUrl, Map<String, String> headerMap) throws JsonProcessingException;

    /**
     * The only method declaring InvalidKeyException, so implementations may fail on a rejected
     * cryptographic key while handling the callback.
     */
    ResponseDetails bsaCallback(BsaCallbackDTO bsaCallbackDTO, Map<String, String> headerMap) throws InvalidKeyException, RestClientException, URISyntaxException, NoSuchAlgorithmException, IOException;

    /**
     * Keeps request headers and URL parameters in two separate maps, with institutionType passed
     * on its own.
     */
    ResponseDetails listInstitutions(String institutionType, Map<String, String> headerMap, Map<String, String> urlParams) throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    /**
     * Looks up by a bare transaction id string, while transactionStatus takes a TrxStatusDTO.
     */
    ResponseDetails trxStatus(String perfiosTransactionId, Map<String, String> header) throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException;

    ResponseDetails startProcess(StartProcess startProcess, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails transactionStatus(TrxStatusDTO trxStatusDTO, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails bulkStatus(BulkStatusDTO bulkStatusDTO, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails generateLink(GenerateLinkDTO generateLinkDTO, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails getReports(ReportsDTO reportsDTO, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails deleteData(DeleteDTO deleteDTO, Map<String, String> headerMap) throws JsonProcessingException;

    /**
     * Takes the same DeleteDTO type as deleteData, so both operations share one request shape.
     */
    ResponseDetails requestReview(DeleteDTO deleteDTO, Map<String, String> headerMap) throws JsonProcessingException;

    ResponseDetails listInstitutionsV2_1(InstitutionsDTO institutionsDTO, Map<String, String> headerMap) throws JsonProcessingException;

    /**
     * Shares its name with the ReprocessTransactionDTO overload. A call passing a literal null as
     * the first argument is ambiguous between the two and needs a cast.
     */
    ResponseDetails reprocessTransaction(ReprocessDTO reprocessDTO, Map<String, String> headerMap) throws JsonProcessingException;
}
