package com.ng.integrations.commons.utilities;

import com.ng.integrations.commons.dto.ResponseDetails;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Turns the file bytes of a ResponseDetails into a download with its response code.
 */
public class ResponseMaker {

	/**
	 * The file bytes as a zip download; with none, the body as JSON text.
	 */
	public ResponseEntity<InputStreamResource> response_file_maker_zip(ResponseDetails response) {
		if (response.getFile_content() == null) {
			String body = response.getBody() == null ? "" : response.getBody().toString();
			return ResponseEntity.status(response.getResponseCode()).contentType(MediaType.APPLICATION_JSON)
					.body(new InputStreamResource(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
		}
		return download(response, "report.zip", MediaType.parseMediaType("application/zip"));
	}

	/**
	 * The file bytes as a download; throws when there are none.
	 */
	public ResponseEntity<InputStreamResource> response_file_maker(ResponseDetails response) {
		if (response.getFile_content() == null) {
			throw new IllegalStateException("no file in the response");
		}
		return download(response, "report", MediaType.APPLICATION_OCTET_STREAM);
	}

	private ResponseEntity<InputStreamResource> download(ResponseDetails response, String fileName, MediaType type) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentDisposition(ContentDisposition.attachment().filename(fileName).build());
		headers.setContentType(type);
		headers.setContentLength(response.getFile_content().length);
		return ResponseEntity.status(response.getResponseCode()).headers(headers)
				.body(new InputStreamResource(new ByteArrayInputStream(response.getFile_content())));
	}
}
