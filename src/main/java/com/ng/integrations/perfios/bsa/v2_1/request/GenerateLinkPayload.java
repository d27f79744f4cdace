/*
 * Request bean for generating a link, mapped by Jackson to JSON or to XML under a root element
 * named payload. Lombok adds accessors, equals, hashCode and toString, and the fields are also
 * public, so callers may set them directly. Under the NON_EMPTY rule, a field left null or set to
 * an empty string is dropped from the output, so only the fields a caller fills in are sent.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import lombok.Data;

/**
 * The same root name is used by InstitutionsPayload, so the XML root alone does not tell the two
 * bodies apart.
 */
@JacksonXmlRootElement(localName = "payload")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Data
public class GenerateLinkPayload {
    @JsonProperty("apiVersion")
    @JacksonXmlProperty(localName = "apiVersion")
    public String apiVersion;
    @JsonProperty("destination")
    @JacksonXmlProperty(localName = "destination")
    public String destination;
    /**
     * Amounts, durations, timeouts and flags are all typed as String, so no number formatting or
     * range check happens here, and whatever text the caller sets is written out as is.
     */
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
    @JsonProperty("emailId")
    @JacksonXmlProperty(localName = "emailId")
    public String emailId;
    @JsonProperty("acceptancePolicy")
    @JacksonXmlProperty(localName = "acceptancePolicy")
    public String acceptancePolicy;
    @JsonProperty("form26ASDOB")
    @JacksonXmlProperty(localName = "form26ASDOB")
    public String form26ASDOB;
    @JsonProperty("idleUserCallbackTimeoutSeconds")
    @JacksonXmlProperty(localName = "idleUserCallbackTimeoutSeconds")
    public String idleUserCallbackTimeoutSeconds;
    /**
     * This is the only nested object; NON_EMPTY omits it when null, but a non-null instance is
     * always written as a child object or element.
     */
    @JsonProperty("incomeTaxDocuments")
    @JacksonXmlProperty(localName = "incomeTaxDocuments")
    public incomeTaxDocuments incomeTaxDocuments;
    @JsonProperty("institutionId")
    @JacksonXmlProperty(localName = "institutionId")
    public String institutionId;
    @JsonProperty("requireIdleUserCallback")
    @JacksonXmlProperty(localName = "requireIdleUserCallback")
    public String requireIdleUserCallback;
    @JsonProperty("returnUrl")
    @JacksonXmlProperty(localName = "returnUrl")
    public String returnUrl;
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
