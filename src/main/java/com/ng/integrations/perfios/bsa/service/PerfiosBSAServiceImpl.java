/*
 * Wraps each call to the bank-statement-analysis client with an audit trail. Every public method
 * builds an event record and saves it before the remote call. It then updates and re-saves that
 * record with the outcome, and stores the serialized request and the response or error message
 * through the request/response log utility. Methods above the v2.1 marker take the provider label
 * from the "journey" header, with a fixed fallback; methods below it always use the fixed label
 * and first stamp the payload with API version 2.1 and a configured vendor id. Four methods also
 * look up an earlier stored event and mark it completed, and every failure is rethrown as
 * RestTemplateRemoteException.
 */
package com.ng.integrations.perfios.bsa.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.exception.RestTemplateRemoteException;
import com.ng.integrations.commons.utilities.CommonUtility;
import com.ng.integrations.commons.utilities.FintechConfigurationProperties;
import com.ng.integrations.commons.utilities.KeyUtility;
import com.ng.integrations.event.model.Events;
import com.ng.integrations.event.repo.EventRepository;
import com.ng.integrations.event.utility.EventEntityPopulator;
import com.ng.integrations.event.utility.ReqResLogUtility;
import com.ng.integrations.perfios.bsa.client.PerfiosBSAClient;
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
import com.ng.integrations.perfios.commons.utilities.PerfiosEncryptionUtility;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

/**
 * Keeps no per-call state in fields: every method works on its own local event and response
 * objects, so concurrent calls share only the injected collaborators below.
 */
@Service

public class PerfiosBSAServiceImpl implements PerfiosBSAService {

    /**
     * Used only for debug-level entry, exit and error lines; stack traces of caught exceptions are
     * printed separately with printStackTrace, not through this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(PerfiosBSAServiceImpl.class);

    /**
     * Performs the actual remote requests; each public method makes exactly one call on it,
     * between the first and second save of its event record.
     */
    @Autowired
    private PerfiosBSAClient bsaClient;

    /**
     * Persists event records. The instance returned by the first save is the one each method
     * mutates and saves again, and the finder methods locate earlier events so their status can be
     * set to completed.
     */
    @Autowired
    private EventRepository events_dao;

    /**
     * Stores request and response text against an event; each method passes the saved instance
     * (response_events), not the unsaved one built by the populator.
     */
    @Autowired
    private ReqResLogUtility reqResLog;

    /**
     * Configuration map for the v2.1 payloads: it supplies the vendor id and the certificate used
     * to encrypt email addresses. A missing key makes Map.get return null, and that null is set on
     * the payload unchanged.
     */
    @Qualifier("FintechPerfiosBSAConfigurationProperties")
    @Autowired
    private FintechConfigurationProperties properties;

    /**
     * Starts a transaction with the remote service under event type "BsaInitiateTxn". The outcome
     * is recorded with the "async" flag, and unlike the sync methods this one leaves the
     * transaction status to setResponseEvent instead of forcing it to "completed".
     */
    @Override
    public ResponseDetails initiateTransaction(InitiateTransactionDTO body, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : initiateTransaction");
        String provider = null;
        // Only null is checked: a present "journey" header is used as the provider even when it is
        // an empty string, and only a missing header falls back to the fixed label.
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        // Work item id and tenant id come straight from the headers; when either header is absent
        // the record is created with null for it.
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaInitiateTxn", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        // Saving before the remote call guarantees a record exists even if the call throws; the
        // returned instance carries whatever the repository assigned and is the one updated in
        // both branches below.
        Events response_events = events_dao.save(event_obj);
        try {
            // The ResponseDetails created above is only a placeholder; it is replaced by the
            // client result here, and on failure it is never read.
            rd = bsaClient.initiateTransaction(body, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "async");
            events_dao.save(response_events);
            // The request side is the serialized DTO and the response side is only rd.getBody(),
            // not the whole ResponseDetails; a fresh ObjectMapper is built for each serialization.
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : initiateTransaction");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            // The error is written onto the same event that was saved before the call, with the
            // same "async" flag the success path would have used.
            CommonUtility.setErrorResponseEvent(response_events, e, "async");
            events_dao.save(response_events);
            // This serialization runs inside the catch block, so if it fails its
            // JsonProcessingException leaves the method instead of the wrapped exception below.
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            // A RestTemplateRemoteException keeps its status code, for example a 404 from the
            // remote stays 404. Any other exception, such as a serialization or key error, becomes
            // 400 with the original message, and only the message is carried over, not the
            // exception as cause.
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Requests a short-lived transaction link under event type "EphemeralTxnLink". This is a sync
     * call: after setResponseEvent fills the event, the status is forced to "completed".
     */
    @Override
    public ResponseDetails getEphemeralTransactionLink(GenerateLinkRequestDTO body, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : getEphemeralTransactionLink");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("EphemeralTxnLink", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.getEphemeralTransactionLink(body, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            // Set after setResponseEvent so that "completed" is the final value, whatever status
            // setResponseEvent chose.
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : getEphemeralTransactionLink");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Deletes a remote transaction by id under event type "BsaDeleteTxn". The request is logged as
     * the bare id string, so no request serialization is needed on either path.
     */
    @Override
    public ResponseDetails deleteTransaction(String perfiosTransactionId, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : deleteTransaction");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaDeleteTxn", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.deleteTransaction(perfiosTransactionId, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            // The id itself is the logged request; only the response body is serialized.
            reqResLog.saveReqRes(response_events, perfiosTransactionId,
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : deleteTransaction");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Requests a transaction link under event type "BsaTxnLink"; like initiateTransaction it
     * records the outcome as "async" and does not force the status to "completed".
     */
    @Override
    public ResponseDetails getTransactionLink(GenerateLinkRequestDTO body, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : getTransactionLink");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaTxnLink", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.getTransactionLink(body, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "async");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : getTransactionLink");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "async");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Older reprocess call taking a ReprocessTransactionDTO under event type "BsaReprocessTxn";
     * the v2.1 overload further down takes a ReprocessDTO and records a different event type.
     */
    @Override
    public ResponseDetails reprocessTransaction(ReprocessTransactionDTO body, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : reprocessTransaction");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaReprocessTxn", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.reprocessTransaction(body, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : reprocessTransaction");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Fetches reports for a transaction id and a types string. It declares no checked exceptions,
     * so neither branch serializes anything: both logs use the plain id, and the success log
     * stores a null response instead of the report content.
     */
    @Override
    public ResponseDetails getReports(String perfiosTransactionId, String types, Map<String, String> headerMap) {
        log.debug("Entering PerfiosBSAServiceImpl : getReports");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaGetReports", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.getReports(perfiosTransactionId, types, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            // Looks up an earlier event by the fixed type "ITR_COMPLETE_TRANSACTION" and this id.
            // When one is found it gets the current time and status "completed"; when none is
            // found (null) the step is skipped without error.
            Events event = events_dao.findCompletedTransaction("ITR_COMPLETE_TRANSACTION", perfiosTransactionId);
            if (event != null) {
                // Date.getTime gives milliseconds since the epoch, the same unit as
                // System.currentTimeMillis.
                event.setUpdatedAt(new Date().getTime());
                event.setTransactionStatus("completed");
                events_dao.save(event);
            }
            // The current event is saved only after the earlier one. If that earlier save throws,
            // the catch block records this call as an error even though the remote call succeeded.
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, null);
            log.debug("Exiting PerfiosBSAServiceImpl : getReports");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Submits a statement for processing against the given transaction id. Only the DTO is logged
     * as the request; the transaction id is passed to the client but not stored in the log.
     */
    @Override
    public ResponseDetails processStatement(ProcessStatementDTO body, String transactionId,
            Map<String, String> headerMap) throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : processStatement");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaProcessStatement", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.processStatement(body, transactionId, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : processStatement");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Same flow as the older getReports, but the earlier event is found with findBSAComplete
     * instead of the fixed-type lookup, and the response is again logged as null.
     */
    @Override
    public ResponseDetails retrieveReports(String perfiosTransactionId, String types, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : retrieveReports");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaRetrieveReports", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.retrieveReports(perfiosTransactionId, types, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");

            // Marks the matching earlier BSA event as completed when the repository finds one;
            // with no match only the current event is saved.
            Events event = events_dao.findBSAComplete(perfiosTransactionId);
            if (event != null) {
                event.setUpdatedAt(new Date().getTime());
                event.setTransactionStatus("completed");
                events_dao.save(event);
            }

            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, null);
            log.debug("Exiting PerfiosBSAServiceImpl : retrieveReports");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Triggers report generation under event type "BsaReportGeneration". The outcome is recorded
     * as "async" with no forced "completed" on this event, yet the earlier BSA event found by id
     * is still marked completed.
     */
    @Override
    public ResponseDetails reportGeneration(String perfiosTransactionId, Map<String, String> headerMap)
            throws JsonProcessingException {

        log.debug("Entering PerfiosBSAServiceImpl : reportGeneration");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaReportGeneration", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.reportGeneration(perfiosTransactionId, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "async");

            Events event = events_dao.findBSAComplete(perfiosTransactionId);
            if (event != null) {
                event.setUpdatedAt(new Date().getTime());
                event.setTransactionStatus("completed");
                events_dao.save(event);
            }
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId,
                    new ObjectMapper().writeValueAsString(rd));
            log.debug("Exiting PerfiosBSAServiceImpl : reportGeneration");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "async");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }

    }

    /**
     * Uploads a file to the given transaction. The logged request is only the transaction id, so
     * the uploaded content in the DTO is not stored by the request/response log.
     */
    @Override
    public ResponseDetails uploadFile(UploadFileDTO body, String perfiosTransactionId, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : uploadFile");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaUploadFile", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.uploadFile(body, perfiosTransactionId, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            // As in reportGeneration, the full ResponseDetails is serialized as the logged
            // response.
            reqResLog.saveReqRes(response_events, perfiosTransactionId, new ObjectMapper().writeValueAsString(rd));
            log.debug("Exiting PerfiosBSAServiceImpl : uploadFile");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Handles an incoming callback under event type "PerfiosBSACallback". The client is called
     * first; after it succeeds, the transaction id used to find and complete the earlier BSA event
     * is read from the callback body, not from a parameter.
     */
    @Override
    public ResponseDetails bsaCallback(BsaCallbackDTO body, Map<String, String> headerMap)
            throws InvalidKeyException, RestClientException, URISyntaxException, NoSuchAlgorithmException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : bsaCallback");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("PerfiosBSACallback", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.bsaCallback(body, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");

            // Uses the same lookup as retrieveReports and reportGeneration, so any of the three
            // can be the call that marks that earlier event completed; repeating it only refreshes
            // the timestamp.
            Events event = events_dao.findBSAComplete(body.getPerfiosTransactionId());
            if (event != null) {
                event.setUpdatedAt(new Date().getTime());
                event.setTransactionStatus("completed");
                events_dao.save(event);
            }

            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd));
            log.debug("Exiting PerfiosBSAServiceImpl : bsaCallback");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body), e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Older institution listing. The body is already a string and is logged as is; requestParam is
     * forwarded to the client but not logged. The outcome is flagged "async", yet the status is
     * still forced to "completed".
     */
    @Override
    public ResponseDetails listInstitutions(String body, Map<String, String> headerMap,
            Map<String, String> requestParam)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : listInstitutions");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("listInstitutions", null,
                headerMap.get("workitemid"), provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.listInstitutions(body, headerMap, requestParam);
            CommonUtility.setResponseEvent(response_events, rd, "async");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, body, new ObjectMapper().writeValueAsString(rd));
            log.debug("Exiting PerfiosBSAServiceImpl : listInstitutions");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "async");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, body, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Queries a transaction's status by id under event type "BsaTraxStatus"; the id is the logged
     * request and the full ResponseDetails the logged response.
     */
    @Override
    public ResponseDetails trxStatus(String perfiosTransactionId, Map<String, String> headerMap)
            throws NoSuchAlgorithmException, RestClientException, URISyntaxException, IOException {
        log.debug("Entering PerfiosBSAServiceImpl : trxStatus");
        String provider = null;
        if (headerMap.get("journey") != null) {
            provider = headerMap.get("journey");
        } else {
            provider = "PERFIOS";
        }
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaTraxStatus", null, headerMap.get("workitemid"),
                provider, headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            rd = bsaClient.trxStatus(perfiosTransactionId, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, new ObjectMapper().writeValueAsString(rd));
            log.debug("Exiting PerfiosBSAServiceImpl : trxStatus");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, perfiosTransactionId, e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /////////////////////// Hereon are v2.1 methods

    @Override
    public ResponseDetails startProcess(StartProcess body, Map<String, String> headerMap) throws JsonProcessingException {
        // First v2.1 method: the provider is the fixed label and the "journey" header is ignored.
        // The payload is prepared inside the try, so a failure while loading the key or encrypting
        // is recorded on the event and rethrown as 400.
        log.debug("Entering PerfiosBSAServiceImpl : startProcess");

        Events event_obj = EventEntityPopulator.createEntityRecord("BsaStartProcess", null, headerMap.get("workitemid"),
                "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);

        try {
            // updateBody mutates the caller's object and returns the same instance, so body and
            // reqBody are one object; the request logged below therefore holds the stamped
            // version, the vendor id and the encrypted email, not what the caller sent.
            StartProcess reqBody = updateBody(body);
            rd = bsaClient.startProcess(reqBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : startProcess");
            return rd;

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            // On failure the body is logged in whatever state updateBody reached, for example with
            // version and vendor set but the email untouched if encryption threw.
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Prepares a start-process payload in place: it sets the version, then the vendor id, then
     * encrypts the email if present, then defaults the product type. Example: a payload with a
     * null product type and an email comes back with version "2.1", the configured vendor id, the
     * email replaced by its RSA ciphertext string, and product type "Renewals".
     */
    private StartProcess updateBody(StartProcess body)
            throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        body.getPayload().setApiVersion("2.1");
        // Overwrites any vendor id the caller supplied; a missing configuration key leaves it
        // null.
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        if (body.getPayload().getEmailId() != null) {
            // The configured value is a certificate, from which KeyUtility extracts the public
            // key. PKCS#1 v1.5 padding limits one RSA block to the key length minus 11 bytes, for
            // example 245 bytes for a 2048-bit key.
            String publicKey = properties.getMap().get("perfios.bsa.v2.public_key");
            String encryptedEmail = PerfiosEncryptionUtility.encryptWithPublic(body.getPayload().getEmailId(),
                    "RSA/ECB/PKCS1Padding", KeyUtility.getPublicKeyFromCert(publicKey));
            body.getPayload().setEmailId(encryptedEmail);
        }
        // Only null triggers the default; an empty string or any other value the caller sent is
        // kept.
        if (body.getPayload().getProductType() == null) {
            body.getPayload().setProductType("Renewals");
        }
        return body;
    }

    /**
     * Status query for the v2.1 interface. The populateBody overload is chosen at compile time
     * from the static type TrxStatusDTO; it stamps version and vendor id but does no encryption.
     */
    @Override
    public ResponseDetails transactionStatus(TrxStatusDTO body, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : transactionStatus");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaTransactionStatus", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            TrxStatusDTO updatedBody = populateBody(body);
            rd = bsaClient.transactionStatus(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));
            log.debug("Exiting PerfiosBSAServiceImpl : transactionStatus");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Stamps version "2.1" and the configured vendor id onto the payload in place, overwriting
     * caller values; the same instance is returned, so the logged request includes both fields.
     */
    private TrxStatusDTO populateBody(TrxStatusDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

    /**
     * Bulk status query with the same flow as transactionStatus, under event type
     * "BsaBulkTransactionStatus", using the BulkStatusDTO overload of populateBody.
     */
    @Override
    public ResponseDetails bulkStatus(BulkStatusDTO body, Map<String, String> headerMap) throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : bulkStatus");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaBulkTransactionStatus", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            BulkStatusDTO updatedBody = populateBody(body);
            rd = bsaClient.bulkStatus(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : bulkStatus");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Same stamping as the other simple overloads, applied to the bulk status payload in place.
     */
    private BulkStatusDTO populateBody(BulkStatusDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

    /**
     * Link generation for the v2.1 interface. Its populateBody overload also encrypts the email,
     * so key or cipher failures inside the try become a 400 just as in startProcess.
     */
    @Override
    public ResponseDetails generateLink(GenerateLinkDTO body, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : generateLink");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaGenerateLink", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            GenerateLinkDTO updatedBody = populateBody(body);
            rd = bsaClient.generateLink(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : generateLink");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Same as updateBody except that no product type default is applied; a null email skips
     * encryption entirely.
     */
    private GenerateLinkDTO populateBody(GenerateLinkDTO body)
            throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        if (body.getPayload().getEmailId() != null) {
            String publicKey = properties.getMap().get("perfios.bsa.v2.public_key");
            String encryptedEmail = PerfiosEncryptionUtility.encryptWithPublic(body.getPayload().getEmailId(),
                    "RSA/ECB/PKCS1Padding", KeyUtility.getPublicKeyFromCert(publicKey));
            body.getPayload().setEmailId(encryptedEmail);
        }
        return body;
    }

    /**
     * v2.1 report retrieval taking a ReportsDTO. Unlike the older getReports with the same name,
     * it touches no earlier event and logs the response body rather than null.
     */
    @Override
    public ResponseDetails getReports(ReportsDTO body, Map<String, String> headerMap) throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : getReports");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaGetReports", null, headerMap.get("workitemid"),
                "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            ReportsDTO updatedBody = populateBody(body);
            rd = bsaClient.getReports(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : getReports");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Stamps version and vendor id onto the reports payload in place.
     */
    private ReportsDTO populateBody(ReportsDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

    /**
     * v2.1 deletion. It records event type "BsaDeleteTxn", the same string used by the older
     * deleteTransaction, so records from both calls share one type.
     */
    @Override
    public ResponseDetails deleteData(DeleteDTO body, Map<String, String> headerMap) throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : deleteData");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaDeleteTxn", null, headerMap.get("workitemid"),
                "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            DeleteDTO updatedBody = populateBody(body);
            rd = bsaClient.deleteData(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : deleteData");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Shared by deleteData and requestReview, since both take a DeleteDTO; it stamps version and
     * vendor id in place.
     */
    private DeleteDTO populateBody(DeleteDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

    /**
     * Sends a review request under event type "BsaRequestReview". It takes a DeleteDTO and relies
     * on the DeleteDTO overload of populateBody for version and vendor id.
     */
    @Override
    public ResponseDetails requestReview(DeleteDTO body, Map<String, String> headerMap) throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : requestReview");
        Events event_obj = EventEntityPopulator.createEntityRecord("BsaRequestReview", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            DeleteDTO updatedBody = populateBody(body);
            rd = bsaClient.requestReview(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : requestReview");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * v2.1 institution listing under event type "BSA_LIST_INSTITUTIONS". Its debug lines reuse the
     * older listInstitutions name, so the event type is what tells the two versions apart in
     * records.
     */
    @Override
    public ResponseDetails listInstitutionsV2_1(InstitutionsDTO body, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : listInstitutions");
        Events event_obj = EventEntityPopulator.createEntityRecord("BSA_LIST_INSTITUTIONS", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            InstitutionsDTO updatedBody = populateBody(body);
            // Resolves to the client overload taking an InstitutionsDTO, not the string-and-params
            // version used by the older listInstitutions.
            rd = bsaClient.listInstitutions(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : listInstitutions");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Stamps version and vendor id onto the institutions payload in place.
     */
    private InstitutionsDTO populateBody(InstitutionsDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

    /**
     * v2.1 reprocess overload taking a ReprocessDTO, recorded as "BSA_REPROCESS_TRANSACTION"
     * rather than the older "BsaReprocessTxn".
     */
    @Override
    public ResponseDetails reprocessTransaction(ReprocessDTO body, Map<String, String> headerMap)
            throws JsonProcessingException {
        log.debug("Entering PerfiosBSAServiceImpl : reprocessTransaction");
        Events event_obj = EventEntityPopulator.createEntityRecord("BSA_REPROCESS_TRANSACTION", null,
                headerMap.get("workitemid"), "PERFIOS", headerMap.get("tenantId"));
        ResponseDetails rd = new ResponseDetails();
        Events response_events = events_dao.save(event_obj);
        try {
            ReprocessDTO updatedBody = populateBody(body);
            rd = bsaClient.reprocessTransaction(updatedBody, headerMap);
            CommonUtility.setResponseEvent(response_events, rd, "sync");
            response_events.setTransactionStatus("completed");
            events_dao.save(response_events);
            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    new ObjectMapper().writeValueAsString(rd.getBody()));

            log.debug("Exiting PerfiosBSAServiceImpl : reprocessTransaction");
            return rd;
        } catch (Exception e) {
            e.printStackTrace();

            CommonUtility.setErrorResponseEvent(response_events, e, "sync");
            events_dao.save(response_events);

            reqResLog.saveReqRes(response_events, new ObjectMapper().writeValueAsString(body),
                    e.getMessage());
            if (e instanceof RestTemplateRemoteException) {
                log.debug("error:  " + e.getMessage());
                throw new RestTemplateRemoteException(((RestTemplateRemoteException) e).getStatusCode(),
                        e.getMessage());
            } else {
                throw new RestTemplateRemoteException(HttpStatus.BAD_REQUEST, e.getMessage());
            }
        }
    }

    /**
     * Stamps version and vendor id onto the reprocess payload in place; the same object is
     * returned and later serialized for the request log.
     */
    private ReprocessDTO populateBody(ReprocessDTO body) {
        body.getPayload().setApiVersion("2.1");
        body.getPayload().setVendorId(properties.getMap().get("perfios.bsa.v2.vendor_id"));
        return body;
    }

}
