package com.wellatix.android.guide.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for the texts stored in tlc items (e.g. a comment's event date).
 */
public class DateFormatHelper {

	public static final String DATE_FORMAT_DATE = "dd.MM.yyyy";

	/**
	 * @return the date in the given pattern and locale, or null for a null date
	 */
	public static String printDateStr(Date pDate, String pPattern, Locale pLocale) {
		if (pDate == null) {
			return null;
		}
		return new SimpleDateFormat(pPattern, pLocale).format(pDate);
	}
}
