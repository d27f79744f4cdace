/*
 * Holds a request body as a Jackson-mapped bean. Each field is bound to the JSON key of the same
 * name, any field left null is dropped on serialization, and keys are written in the fixed order
 * listed on the class. Lombok's @Data supplies the getters and setters, so a caller fills the bean
 * through setters and passes it to an ObjectMapper. The dataSources object and the company-name
 * lists serialize through their own classes' annotations.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import lombok.Data;

import java.util.List;

/**
 * NON_NULL is checked per field, so an unset field is left out of the JSON rather than sent as
 * null, while an empty list is still written as [].
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "loanAmount",
        "loanDuration",
        "loanType",
        "processingType",
        "transactionCompleteCallbackUrl",
        "txnId",
        "employmentType",
        "facility",
        "sourceSystem",
        "productType",
        "employerName",
        "acceptancePolicy",
        "currency",
        "dataSources",
        "companyNames",
        "sisterCompanyNames",
        "incomeTaxDocuments",
        "form26ASDOB",
        "idleUserCallbackTimeoutSeconds",
        "institutionId",
        "maxVintageDays",
        "requireIdleUserCallback",
        "returnUrl",
        "yearMonthFrom",
        "yearMonthTo",
})
@Data
public class Payload {

    // Each key is set by its annotation rather than taken from the field name, so renaming a Java
    // field keeps the JSON key the same as long as the annotation stays.
    @JsonProperty("loanAmount")
    private String loanAmount;
    @JsonProperty("loanDuration")
    private String loanDuration;
    @JsonProperty("loanType")
    private String loanType;
    @JsonProperty("processingType")
    private String processingType;
    @JsonProperty("transactionCompleteCallbackUrl")
    private String transactionCompleteCallbackUrl;
    @JsonProperty("txnId")
    private String txnId;
    @JsonProperty("employmentType")
    private String employmentType;
    @JsonProperty("facility")
    private String facility;
    @JsonProperty("sourceSystem")
    private String sourceSystem;
    @JsonProperty("productType")
    private String productType;


    @JsonProperty("employerName")
    private String employerName;
    @JsonProperty("acceptancePolicy")
    private String acceptancePolicy;
    @JsonProperty("currency")
    private String currency;
    @JsonProperty("dataSources")
    private DataSources dataSources;
    @JsonProperty("companyNames")

    private List<CompanyNamePattern> companyNames;
    @JsonProperty("sisterCompanyNames")

    private List<SisterCompanyName> sisterCompanyNames;
    @JsonProperty("incomeTaxDocuments")
    private List<String> incomeTaxDocuments;
    @JsonProperty("form26ASDOB")
    private String form26ASDOB;
    // This is the only Integer field, so it is written as a JSON number; every other scalar,
    // including maxVintageDays and requireIdleUserCallback, is a String and is written quoted, for
    // example "true" rather than true.
    @JsonProperty("idleUserCallbackTimeoutSeconds")
    private Integer idleUserCallbackTimeoutSeconds;
    @JsonProperty("institutionId")
    private String institutionId;
    @JsonProperty("maxVintageDays")
    private String maxVintageDays;
    @JsonProperty("requireIdleUserCallback")
    private String requireIdleUserCallback;
    @JsonProperty("returnUrl")
    private String returnUrl;
    @JsonProperty("yearMonthFrom")
    private String yearMonthFrom;
    @JsonProperty("yearMonthTo")
    private String yearMonthTo;
}
