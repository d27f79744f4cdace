package com.ng.integrations.perfios.commons.utilities;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateUtility {

	private static final DateTimeFormatter YYYY_MM = DateTimeFormatter.ofPattern("yyyy-MM");

	/**
	 * "yyyy-MM" of the month that many months before now.
	 */
	public static String getFromDateLastYearYYYY_MMByMonths(int months) {
		return LocalDate.now().minusMonths(months).format(YYYY_MM);
	}

	/**
	 * "yyyy-MM" of this month, or of last month on the 1st, when this month has no statement yet.
	 */
	public static String getCurrentDateYYYY_MMOrLastMonthIf1st() {
		return getCurrentDateYYYY_MMOrLastMonthIf1st(LocalDate.now());
	}

	static String getCurrentDateYYYY_MMOrLastMonthIf1st(LocalDate today) {
		return (today.getDayOfMonth() == 1 ? today.minusMonths(1) : today).format(YYYY_MM);
	}
}
