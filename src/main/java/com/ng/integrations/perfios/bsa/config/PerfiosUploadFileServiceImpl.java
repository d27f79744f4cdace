package com.ng.integrations.perfios.bsa.config;

import static com.ng.integrations.perfios.bsa.constants.PerfiosBSAConstants.PERFIOS_BSA_CONFIG_BASE_NAME;

import com.ng.integrations.commons.dto.ResponseDetails;
import com.ng.integrations.commons.rest.RestTemplateFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Uploads a statement file to the provider as multipart form data.
 */
public class PerfiosUploadFileServiceImpl {

	/**
	 * Posts the file as the "file" part, under its name, with the signed headers given; through
	 * the proxy when the settings enable it. A remote error arrives as a RestTemplateRemoteException.
	 */
	public static ResponseDetails uploadFile(byte[] file, String fileName, HttpHeaders headers, String url, String payload,
			Map<String, String> settings) throws URISyntaxException {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
		parts.add("file", new ByteArrayResource(file) {
			@Override
			public String getFilename() {
				return fileName;
			}
		});
		ResponseEntity<String> response = RestTemplateFactory
				.createRestTemplate(new RestTemplateBuilder(), settings, PERFIOS_BSA_CONFIG_BASE_NAME)
				.postForEntity(new URI(url), new HttpEntity<>(parts, headers), String.class);
		ResponseDetails rd = new ResponseDetails();
		rd.setBody(response.getBody());
		rd.setResponseCode(response.getStatusCodeValue());
		return rd;
	}
}
