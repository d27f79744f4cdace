/*
 * Holds a request payload that Jackson writes to JSON, each field under a key equal to its name,
 * with Lombok @Data supplying the getters, setters, equals, hashCode and toString. Class-level
 * NON_NULL drops any field left null from the output.
 */
package com.ng.integrations.perfios.bsa.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InitiateTransactionPayload {
    @JsonProperty("txnId")
    private String txnId;
    /**
     * Amounts, durations and year-month bounds are plain strings, so whatever text the caller sets
     * is sent unchanged, with no number handling here.
     */
    @JsonProperty("loanAmount")
    private String loanAmount;
    @JsonProperty("loanDuration")
    private String loanDuration;
    @JsonProperty("loanType")
    private String loanType;
    @JsonProperty("processingType")
    private String processingType;
    @JsonProperty("productType")
    private String productType;
    @JsonProperty("transactionCompleteCallbackUrl")
    private String transactionCompleteCallbackUrl;
    @JsonProperty("acceptancePolicy")
    private String acceptancePolicy;
    @JsonProperty("yearMonthFrom")
    private String yearMonthFrom;
    @JsonProperty("yearMonthTo")
    private String yearMonthTo;
    @JsonProperty("facility")
    private String facility;
    @JsonProperty("institutionId")
    private String institutionId;
    @JsonProperty("uploadingScannedStatements")
    private String uploadingScannedStatements;
    /**
     * A primitive boolean can never be null, so NON_NULL never drops it, and an unset value still
     * goes out as false.
     */
    @JsonProperty("sanctionLimitFixed")
    private boolean sanctionLimitFixed;
    @JsonProperty("sanctionLimitFixedAmount")
    private String sanctionLimitFixedAmount;
    @JsonProperty("drawingPowerVariableAmounts")
    private List<DrawingPowerVariableAmount> drawingPowerVariableAmounts;
    /**
     * Shares its element type with drawingPowerVariableAmounts, so entries in both lists serialize
     * with the same shape.
     */
    @JsonProperty("sanctionLimitVariableAmounts")
    private List<DrawingPowerVariableAmount> sanctionLimitVariableAmounts;
    @JsonProperty("companyNames")
    private List<CompanyNamePattern> companyNames;
    @JsonProperty("sisterCompanyNames")
    private List<SisterCompanyName> sisterCompanyNames;


}
