/*
 * Collects the fields of a request body and lets Jackson write them as JSON or as XML under a
 * payload root element. The income-tax documents are a nested object holding a list. Every other
 * value is carried as a String, including amounts, durations, flags and timeouts, so nothing here
 * parses or range-checks them.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

/**
 * NON_EMPTY omits null fields and empty strings in both JSON and XML, so with emailId set to ""
 * and loanAmount null, neither appears; the root name matches TrxStatusPayload, so the root alone
 * does not tell the two apart.
 */
@Data
@JacksonXmlRootElement(localName = "payload")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class payload {

    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;
    @JsonProperty("destination")
    @JacksonXmlProperty(localName = "destination")
    public String destination;
    @JsonProperty("emailId")
    @JacksonXmlProperty(localName = "emailId")
    public String emailId;
    @JsonProperty("loanAmount")
    @JacksonXmlProperty(localName = "loanAmount")
    public String loanAmount;
    @JsonProperty("loanDuration")
    @JacksonXmlProperty(localName = "loanDuration")
    public String loanDuration;
    @JsonProperty("loanType")
    @JacksonXmlProperty(localName = "loanType")
    public String loanType;
    @JsonProperty("transactionCompleteCallbackUrl")
    @JacksonXmlProperty(localName = "transactionCompleteCallbackUrl")
    public String transactionCompleteCallbackUrl;
    @JsonProperty("txnId")
    @JacksonXmlProperty(localName = "txnId")
    public String txnId;
    @JsonProperty("vendorId")
    @JacksonXmlProperty(localName = "vendorId")
    public String vendorId;
    @JsonProperty("acceptancePolicy")
    @JacksonXmlProperty(localName = "acceptancePolicy")
    public String acceptancePolicy;
    @JsonProperty("form26ASDOB")
    @JacksonXmlProperty(localName = "form26ASDOB")
    public String form26ASDOB;
    /**
     * This timeout and the requireIdleUserCallback flag are independent strings, and nothing here
     * links one to the other.
     */
    @JsonProperty("idleUserCallbackTimeoutSeconds")
    @JacksonXmlProperty(localName = "idleUserCallbackTimeoutSeconds")
    public String idleUserCallbackTimeoutSeconds;
    @JsonProperty("institutionId")
    @JacksonXmlProperty(localName = "institutionId")
    public String institutionId;
    /**
     * A null reference is omitted, but a non-null wrapper is still written even when its list is
     * null.
     */
    @JsonProperty("incomeTaxDocuments")
    @JacksonXmlProperty(localName = "incomeTaxDocuments")
    public incomeTaxDocuments incomeTaxDocuments;
    @JsonProperty("requireIdleUserCallback")
    @JacksonXmlProperty(localName = "requireIdleUserCallback")
    public String requireIdleUserCallback;
    @JsonProperty("returnUrl")
    @JacksonXmlProperty(localName = "returnUrl")
    public String returnUrl;
    /**
     * This value and yearMonthTo are free text, and this class checks neither their format nor
     * their order.
     */
    @JsonProperty("yearMonthFrom")
    @JacksonXmlProperty(localName = "yearMonthFrom")
    public String yearMonthFrom;
    @JsonProperty("yearMonthTo")
    @JacksonXmlProperty(localName = "yearMonthTo")
    public String yearMonthTo;
    @JsonProperty("productType")
    @JacksonXmlProperty(localName = "productType")
    public String productType;

}
