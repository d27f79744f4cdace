/*
 * Holds the shared constants for the bank statement integration: operation names, configuration
 * keys for endpoint URLs and mock flags, proxy and signing settings, placeholder tokens, HTTP
 * header names and cryptographic algorithm names. Keys starting with "perfios.bsa" fall under the
 * prefix the config initializer loads into its name-to-value map, and lookups compare exact text,
 * so changing a key's value here breaks lookups unless the stored row names change with it.
 */
package com.ng.integrations.perfios.bsa.constants;

public class PerfiosBSAConstants {
	
    public static final String PROVIDER = "PERFIOS";
    public static final String PERFIOS_BSA_FILE_EMBEDDED_FLAG = "perfios.bsa.fileembedded.flag";
    
    /**
     * Operation names in camel case beginning with Bsa; they are labels, not configuration keys,
     * and do not fall under the perfios.bsa prefix.
     */
    public static final String BSA_DELETE_TXN = "BsaDeleteTxn";
    public static final String PERFIOS_BSA_PROXY_ENABLED = "perfios.bsa.proxy.enabled";

    public static final String BSA_EPHEMERAL_TXN_LINK = "EphemeralTxnLink";
	public static final String BSA_GET_REPORTS = "BsaGetReports";
	/**
	 * Differs from BSA_GET_REPORTS only by the v2.1 suffix, which matches BSA_API_VERSION, so the
	 * two must stay distinct.
	 */
	public static final String BSA_GET_REPORT = "BsaGetReportsv2.1";
	public static final String BSA_REQUEST_REVIEW = "BsaRequestReview";
	public static final String BSA_TXN_LINK = "BsaTxnLink";
	public static final String BSA_REPROCESS_TXN ="BsaReprocessTxn";
	public static final String BSA_INITIATE_TXN = "BsaInitiateTxn";
	public static final String BSA_PROCESS_STATEMENT = "BsaProcessStatement";
	public static final String BSA_START_PROCESS = "BsaStartProcess";
	public static final String BSA_TRX_STATUS = "BsaTransactionStatus";
	public static final String BSA_BULK_TRX_STATUS = "BsaBulkTransactionStatus";
	public static final String BSA_GENERATELINK = "BsaGenerateLink";
	public static final String BSA_RETRIEVE_REPORTS = "BsaRetrieveReports";
	public static final String BSA_REPORT_GENERATION = "BsaReportGeneration";
	public static final String BSA_UPLOAD_FILE = "BsaUploadFile";
	
	
	/**
	 * These keys name rows holding endpoint URLs; the v2 keys are separate rows from the older
	 * ones, so BSA_REPROCESS_TRX_URL and BSA_REPROCESS_TXN_URL read two different rows.
	 */
	public static final String BSA_UPLOAD_FILE_URL = "perfios.bsa.uploadFile.url";
	public static final String BSA_REPORT_GENERATION_URL = "perfios.bsa.reportGeneration.url";
	public static final String BSA_PROCESS_STATEMENT_URL = "perfios.bsa.processStatementLink.url";
	public static final String BSA_START_PROCESS_URL = "perfios.bsa.v2.processStatement.url";
	public static final String BSA_TRX_STATUS_URL = "perfios.bsa.v2.trxStatus.url";
	public static final String BSA_BULK_TRX_STATUS_URL = "perfios.bsa.v2.bulk_trxStatus.url";
	public static final String BSA_GENERATE_LINK_URL = "perfios.bsa.v2.generate_link.url";
	public static final String BSA_GET_REPORT_URL = "perfios.bsa.v2.get_report.url";
	public static final String BSA_DELETE_DATA_URL = "perfios.bsa.v2.deleteData.url";
	public static final String BSA_REQUEST_REVIEW_URL = "perfios.bsa.v2.requestReview.url";
	public static final String BSA_LIST_INSTITUTIONS_URL = "perfios.bsa.v2.listInstitutions.url";
	public static final String BSA_REPROCESS_TRX_URL = "perfios.bsa.v2.reprocessTransaction.url";
	public static final String BSA_REPROCESS_TXN_URL = "perfios.bsa.reprocessTransactionLink.url";
	public static final String BSA_RETRIEVE_REPORTS_URL = "perfios.bsa.retrieveReports.url";
	
	/**
	 * These operation names use upper snake case, unlike the Bsa-prefixed names above.
	 */
	public static final String BSA_LIST_INSTITUTIONS = "BSA_LIST_INSTITUTIONS";
	public static final String BSA_REPROCESS_TRX = "BSA_REPROCESS_TRANSACTION";
    public static final String BSA_LIST_INSTITUTIONS_SEND_DATA = "BSA_LIST_INSTITUTIONS_SEND_DATA";
    public static final String BSA_TXN_STATUS_BY_ID = "BSA_TXN_STATUS_BY_ID";
    public static final String BSA_TXN_STATUS_BY_START_END_TIME = "BSA_TXN_STATUS_BY_START_END_TIME";
	/**
	 * Lookups compare exact text, so this key and its mock-flag companion keep the spelling
	 * ephemral as written.
	 */
	public static final String BSA_EPHEMERAL_TXN_LINK_URL = "perfios.bsa.ephemralTransactionLink.url";
	public static final String BSA_INITIATE_TXN_URL = "perfios.bsa.initiateTransactionLink.url";
	public static final String BSA_DELETE_TXN_URL = "perfios.bsa.deleteTransactionLink.url";
	public static final String BSA_TXN_LINK_URL = "perfios.bsa.generateTransactionLink.url";
	public static final String BSA_GET_REPORTS_URL = "perfios.bsa.getReportsLink.url";
	
	/**
	 * Each mock flag key shares the path segment of its URL key with a mock_flag suffix; its value
	 * arrives as a string from the config map.
	 */
	public static final String BSA_EPHEMERAL_TXN_LINK_MOCK_FLAG = "perfios.bsa.ephemralTransactionLink.mock_flag";
    public static final String BSA_DELETE_TXN_MOCK_FLAG = "perfios.bsa.deleteTransactionLink.mock_flag";
	public static final String BSA_TXN_LINK_MOCK_FLAG = "perfios.bsa.generateTransactionLink.mock_flag";
	public static final String BSA_REPROCESS_TXN_MOCK_FLAG = "perfios.bsa.reprocessTransactionLink.mock_flag";
	public static final String BSA_INITIATE_TXN_MOCK_FLAG = "perfios.bsa.initiateTransactionLink.mock_flag";
	public static final String BSA_PROCESS_STATEMENT_MOCK_FLAG = "perfios.bsa.processStatement.mock_flag";
	public static final String BSA_MOCK_FLAG = "perfios.bsa.v2.mock_flag";
	public static final String BSA_UPLOAD_FILE_MOCK_FLAG = "perfios.bsa.uploadFile.mock_flag";
	/**
	 * Unlike its neighbours, this key keeps the .url segment before mock_flag, so it cannot be
	 * derived from the URL key by swapping url for mock_flag.
	 */
	public static final String BSA_GET_REPORTS_MOCK_FLAG = "perfios.bsa.getReportsLink.url.mock_flag";
	public static final String BSA_RETRIEVE_REPORTS_MOCK_FLAG = "perfios.bsa.retrieveReports.mock_flag";
	public static final String BSA_REPORT_GENERATION_MOCK_FLAG = "perfios.bsa.reportGeneration.mock_flag";
	public static final String PERFIOS_ORGANIZATION = "perfios.bsa.organization"; 
	
	/**
	 * Literal tokens in angle brackets; code using them must match these exact strings, brackets
	 * included.
	 */
	public static final String CANONICAL_ORGANIZATION = "<organisationName>";
	public static final String CANONICAL_REPORT_FORMAT = "<reportFormat>";
	public static final String CANONICAL_PERFIOS_TXN_ID = "<perfiosTransactionId>";
	public static final String CANONICAL_PERFIOS_FILE_ID = "<fileId>";

    /**
     * Signature algorithm name in the digest-with-RSA form, selecting PSS padding.
     */
    public static final String ENCRYPTION_ALGO = "SHA256withRSA/PSS";
    
	/**
	 * Equals PERFIOS_HOST_HEADER, PERFIOS_CONTENT_SHA256_CONSTANT_L and PERFIOS_DATE_CONSTANT_L
	 * joined with semicolons in that order, all lowercase.
	 */
	public static final String SIGNED_HEADER_CONSTANT = "host;x-perfios-content-sha256;x-perfios-date";
	
	/**
	 * Declared as Object, not String, so it works directly as a Map.get key but needs a cast or
	 * toString wherever a String is required.
	 */
	public static final Object PERFIOS_HOST = "perfios.bsa.host";
	/**
	 * Prefix the config initializer passes to findByNameStartsWith; the URL, mock flag, proxy and
	 * signing-key entries start with it and are loaded, while the Bsa operation names are not.
	 */
	public static final String PERFIOS_BSA_CONFIG_BASE_NAME = "perfios.bsa";
	/**
	 * The port arrives as a string from the config map and must be parsed before use as a number.
	 */
	public static final String PERFIOS_PROXY_HOST = "perfios.bsa.proxy.host";
	public static final String PERFIOS_PROXY_PORT = "perfios.bsa.proxy.port";
	public static final String PERFIOS_BSA_PRIVATE_KEY_SIGN_NAME = "perfios.bsa.pvtkeysign";
	public static final String PERFIOS_BSA_V2_PRIVATE_KEY_SIGN_NAME = "perfios.bsa.v2.pvtkeysign";
	public static final String PERFIOS_BSA_TRAX_STATUS = "BsaTraxStatus";
	public static final String PERFIOS_BSA_TRAX_STATUS_API = "perfios.bsa.trxstatus.url";
    public static final String PERFIOS_BSA_TRAX_STATUS_MOCK_FLAG = "perfios.bsa.trxstatus.mock_flag";
    /**
     * Mixed-case header names; HTTP header names are case-insensitive, and the lowercase forms
     * further down are the ones SIGNED_HEADER_CONSTANT lists.
     */
    public static final String PERFIOS_ALGORITHM_CONSTANT = "X-Perfios-Algorithm";
    public static final String PERFIOS_ALGORITHM = "PERFIOS-RSA-SHA256";
    public static final String PERFIOS_CONTENT_SHA256_CONSTANT ="X-Perfios-Content-Sha256";
    public static final String PERFIOS_DATE_CONSTANT ="X-Perfios-Date";
    public static final String PERFIOS_SIGNATURE_CONSTANT ="X-Perfios-Signature";
    public static final String PERFIOS_SIGNED_HEADER_CONSTANT ="X-Perfios-Signed-Headers";
    public static final String PERFIOS_BSA_BASE_URL = "perfios.bsa.base.url";
    public static final String PERFIOS_BSA_V2_BASE_URL = "perfios.bsa.v2.base.url";
    /**
     * Plain file names ending in .pem rather than configuration keys, so they do not match the
     * perfios.bsa prefix.
     */
    public static final String PERFIOS_PRIVATE_KEY_SIGN_NAME = "privateKey_sign_acmeLenderMSME.pem";
    public static final String PERFIOS_PRIVATE_KEY_PII_NAME = "privateKey_v1_acmeLenderMSME.pem";
    public static final String ITR_COMPLETE_TRANSACTION = "ITR_COMPLETE_TRANSACTION";
    public static final String LIST_INSTITUTIONS = "listInstitutions";
    /**
     * Same value as LIST_INSTITUTIONS_BSA_BASE_URL, so both constants read one row; the two
     * list-institutions mock flag constants below likewise share one key.
     */
    public static final String LIST_INSTITUTIONS_BASE_URL = "perfios.bsa.listinstitutions.base.url";
    public static final String LIST_INSTITUTIONS_BSA_BASE_URL = "perfios.bsa.listinstitutions.base.url";
    public static final String LIST_INSTITUTIONS_BSA_API_URL = "perfios.bsa.listinstitutions.url";
    public static final String LIST_INSTITUTIONS_MOCK_FLAG = "perfios.bsa.listinstitutions.mock_flag";
    public static final String LIST_INSTITUTIONS_BSA_MOCK_FLAG = "perfios.bsa.listinstitutions.mock_flag";
    public static final String ACCEPT_HEADER = "Accept";
    public static final String ACCEPT_HEADER_JSON = "application/json";
    public static final String REQUEST_HEADER_PROCESSING_TYPE = "processingType";
    public static final String PERFIOS_HOST_HEADER = "host";
    public static final String PERFIOS_CONTENT_SHA256_CONSTANT_L = "x-perfios-content-sha256";
    public static final String PERFIOS_DATE_CONSTANT_L ="x-perfios-date";
    /**
     * Both report formats in one comma-separated string, xlsx first.
     */
    public static final String PERFIOS_REPORT_TYPES = "xlsx,json";
    public static final String PERFIOS_BSA_CALLBACK = "PerfiosBSACallback";
    public static final String PERFIOS_LOS_URL = "perfios.bsa.los.url";
    public static final String PERFIOS_LIST_INSTITUTIONS_LOS_URL = "perfios.bsa.los.bsa.list_institutions.url";
    
    /**
     * The config map holds this key's value as a string that must be parsed; the int below is a
     * default of 6 months.
     */
    public static final String BSA_TXN_LINK_DURATION_MONTHS = "perfios.bsa.txn.duration.months";
    public static final int BSA_TXN_LINK_DURATION_MONTHS_DEFAULT = 6;
    /**
     * Standard MessageDigest algorithm name.
     */
    public static final String FSA_SIGNATURE_DIGEST_ALGO = "SHA-1";
    public static final String BSA_API_VERSION = "2.1";
    /**
     * Cipher transformation in algorithm/mode/padding form: RSA, ECB, PKCS#1 v1.5 padding.
     */
    public static final String BSA_ENCRYPTION_ALGO = "RSA/ECB/PKCS1Padding";
    public static final String BSA_RSA_PUBLIC_KEY = "perfios.bsa.v2.public_key";
    public static final String BSA_VENDOR_ID = "perfios.bsa.v2.vendor_id";

    /**
     * Fixed values rather than configuration keys; neither starts with the config prefix.
     */
    public static final String PRODUCT_TYPE = "Renewals";
    public static final String JOURNEY = "journey"; 
}
