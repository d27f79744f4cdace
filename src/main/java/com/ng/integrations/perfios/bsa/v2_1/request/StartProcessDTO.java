/*
 * Holds the settings to start a process (loan details, callback and return URLs, month range,
 * institution and document options) as a mutable bean for Jackson to write as JSON, with Lombok
 * supplying accessors, equality, hashing and toString.
 */
package com.ng.integrations.perfios.bsa.v2_1.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class StartProcessDTO {
    public String apiVersion;
    public String destination;
    public String emailId;
    public int loanAmount;

    public int loanDuration;
    public String loanType;
    public String transactionCompleteCallbackUrl;
    public String txnId;
    public String vendorId;
    public String acceptancePolicy;
    public String form26ASDOB;
    public int idleUserCallbackTimeoutSeconds;
    public int institutionId;
    public incomeTaxDocuments incomeTaxDocuments;
    public boolean requireIdleUserCallback;
    public String returnUrl;
    public String yearMonthFrom;
    public String yearMonthTo;

}
