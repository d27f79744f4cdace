package com.ng.integrations.commons.rest;

import com.ng.integrations.commons.exception.RestTemplateRemoteException;
import com.ng.integrations.commons.utilities.FintechConfigurationProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Makes the RestTemplates of one integration from its settings: "<prefix>.proxy.enabled" "true"
 * sends the calls through "<prefix>.proxy.host":"<prefix>.proxy.port". A remote 4xx or 5xx answer
 * becomes a RestTemplateRemoteException with that status and the remote body as its message.
 */
public class RestTemplateFactory {

	private final RestTemplateBuilder builder;
	private final FintechConfigurationProperties properties;

	public RestTemplateFactory(RestTemplateBuilder builder, FintechConfigurationProperties properties) {
		this.builder = builder;
		this.properties = properties;
	}

	public RestTemplate createRestTemplate(String prefix) {
		return createRestTemplate(builder, properties.getMap(), prefix);
	}

	public static RestTemplate createRestTemplate(RestTemplateBuilder builder, Map<String, String> settings, String prefix) {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		// Buffered, so that a 401 answer reaches the error handler instead of failing the stream.
		requestFactory.setOutputStreaming(false);
		if ("true".equals(settings.get(prefix + ".proxy.enabled"))) {
			requestFactory.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.get(prefix + ".proxy.host"),
					Integer.parseInt(settings.get(prefix + ".proxy.port")))));
		}
		return builder.requestFactory(() -> requestFactory).errorHandler(new ResponseErrorHandler() {
			@Override
			public boolean hasError(ClientHttpResponse response) throws IOException {
				return response.getRawStatusCode() >= 400;
			}

			@Override
			public void handleError(ClientHttpResponse response) throws IOException {
				throw new RestTemplateRemoteException(HttpStatus.valueOf(response.getRawStatusCode()),
						StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8));
			}
		}).build();
	}
}
