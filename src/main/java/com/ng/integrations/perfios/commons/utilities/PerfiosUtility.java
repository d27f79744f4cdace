/*
 * Builds the pieces of a signed v1 provider request. getCanonicalUri fills the path template and
 * getCanonicalQueryString orders the query. createCanonicalRequest joins the method, path, query,
 * host, content-hash and date lines, the signed-header list and the payload hash. SignatureUtility
 * signs that text, and generateRequestHeaders sends the same date, hash and signature as headers.
 * Pass one Date() value and one payload to both steps, because the signed text and the headers
 * each carry them.
 */
package com.ng.integrations.perfios.commons.utilities;

import static com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Builds the signed v1 requests: the canonical request, its parts and the X-Perfios-* headers.
 */
public class PerfiosUtility {

	/**
	 * The path template with its tokens filled by the values given; a null value leaves its token.
	 */
	public static String getCanonicalUri(String url, String organization, String perfiosTransactionId, String fileId) {
		// String.replace swaps every occurrence of a token, and the tokens are filled in the order
		// organization, transaction id, file id.
		String uri = url;
		if (organization != null) {
			uri = uri.replace(CANONICAL_ORGANIZATION, organization);
		}
		if (perfiosTransactionId != null) {
			uri = uri.replace(CANONICAL_PERFIOS_TXN_ID, perfiosTransactionId);
		}
		if (fileId != null) {
			uri = uri.replace(CANONICAL_PERFIOS_FILE_ID, fileId);
		}
		return uri;
	}

	/**
	 * The current UTC time as yyyyMMdd'T'HHmmss'Z'.
	 */
	public static String Date() {
		return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
	}

	/**
	 * name=value pairs sorted by name, each part URL-encoded, joined by '&'.
	 */
	public static String getCanonicalQueryString(Map<String, String> params) {
		// A TreeMap sorts names in case-sensitive order with capitals first, so {b=2, A=3, a=1}
		// gives "A=3&a=1&b=2". A null name throws, and an empty map gives "".
		return new TreeMap<>(params).entrySet().stream()
				.map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
				.collect(Collectors.joining("&"));
	}

	private static String encode(String value) {
		// Form encoding turns a space into "+", so "x y" becomes "x+y". A null value becomes an
		// empty string, giving "name=".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public static String createCanonicalRequest(String httpMethod, String canonicalUri, String canonicalQueryString,
			String perfiosDate, String payload, String host) throws NoSuchAlgorithmException {
		// The one hash fills both the content-hash line and the last line.
		String payloadHash = sha256Hex(payload);
		// The text has eight lines, and the header lines use the lower-case names.
		return String.join("\n", httpMethod, canonicalUri, canonicalQueryString,
				PERFIOS_HOST_HEADER + ":" + host,
				PERFIOS_CONTENT_SHA256_CONSTANT_L + ":" + payloadHash,
				PERFIOS_DATE_CONSTANT_L + ":" + perfiosDate,
				SIGNED_HEADER_CONSTANT, payloadHash);
	}

	public static HttpHeaders generateCanonicalRequestHeaders(String host, String perfiosDate, String signature,
			String payload) throws NoSuchAlgorithmException {
		HttpHeaders headers = new HttpHeaders();
		headers.set(PERFIOS_ALGORITHM_CONSTANT, PERFIOS_ALGORITHM);
		// The hash is computed again from the payload given here, so it must be the exact text
		// hashed into the canonical request.
		headers.set(PERFIOS_CONTENT_SHA256_CONSTANT, sha256Hex(payload));
		headers.set(PERFIOS_DATE_CONSTANT, perfiosDate);
		headers.set(PERFIOS_SIGNATURE_CONSTANT, signature);
		headers.set(PERFIOS_SIGNED_HEADER_CONSTANT, SIGNED_HEADER_CONSTANT);
		headers.set(PERFIOS_HOST_HEADER, host);
		return headers;
	}

	/**
	 * The canonical request headers with a JSON content type.
	 */
	public static HttpHeaders generateRequestHeaders(String host, String perfiosDate, String signature, String payload)
			throws NoSuchAlgorithmException {
		HttpHeaders headers = generateCanonicalRequestHeaders(host, perfiosDate, signature, payload);
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	/**
	 * The perfiosTransactionId of a JSON answer, or null.
	 */
	public static String getPerfiosTrxId(ResponseEntity<String> response) throws IOException {
		// A null or empty body gives null without any parsing.
		if (response.getBody() == null || response.getBody().isEmpty()) {
			return null;
		}
		// A missing field gives null. Text that is not JSON throws, as IOException or one of its
		// subclasses.
		JsonNode id = new ObjectMapper().readTree(response.getBody()).get("perfiosTransactionId");
		return id == null ? null : id.asText();
	}

	public static String sha256Hex(String text) throws NoSuchAlgorithmException {
		// The digest is 32 bytes, which gives 64 lower-case hex characters.
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String hex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
