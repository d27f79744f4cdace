package com.ng.integrations;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;

/**
 * Starts the integrations service. The scan from this package covers the commons, event and
 * perfios layers; retry support makes the @Retryable on PerfiosBSAClient.bsaCallback take effect.
 */
@SpringBootApplication
@EnableRetry
public class IntegrationsApplication {

	public static void main(String[] args) {
		SpringApplication.run(IntegrationsApplication.class, args);
	}
}
