/*
 * Checks the static helpers that build a canonical query string and fill a URI template, and the
 * rule that picks the report month.
 */
package com.ng.integrations.perfios.commons.utilities;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PerfiosUtilityTest {

	@Test
	void canonicalQueryStringIsSortedAndEncoded() {
		// Keys sort "a b" before "types"; a space becomes +, & becomes %26 and a comma becomes
		// %2C.
		assertThat(PerfiosUtility.getCanonicalQueryString(Map.of("types", "xlsx,json", "a b", "c&d"))).isEqualTo("a+b=c%26d&types=xlsx%2Cjson");
		assertThat(PerfiosUtility.getCanonicalQueryString(Map.of())).isEmpty();
	}

	@Test
	void canonicalUriFillsOnlyTheTokensGiven() {
		String template = "/v1/<organisationName>/transactions/<perfiosTransactionId>";
		assertThat(PerfiosUtility.getCanonicalUri(template, "org", "PTX1", null)).isEqualTo("/v1/org/transactions/PTX1");
		assertThat(PerfiosUtility.getCanonicalUri(template, "org", null, null)).isEqualTo("/v1/org/transactions/<perfiosTransactionId>");
	}

	@Test
	void theWindowEndsLastMonthOnlyOnTheFirst() {
		// On the first of January the month before is given, crossing back a year, while the
		// second of January keeps January.
		assertThat(DateUtility.getCurrentDateYYYY_MMOrLastMonthIf1st(LocalDate.of(2026, 1, 1))).isEqualTo("2025-12");
		assertThat(DateUtility.getCurrentDateYYYY_MMOrLastMonthIf1st(LocalDate.of(2026, 1, 2))).isEqualTo("2026-01");
	}
}
