package com.garnovik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each call creates a new SimpleDateFormat in the default locale and time zone. Month addition
 * clamps the day, so 31 January plus one month gives the last day of February.
 */
public class DateUtils {

	/**
	 * date 加上 months 个月，按 pattern 格式化
	 */
	public static String getFormatMonthAdd(Date date, int months, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, months);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * 毫秒时间按 pattern 格式化
	 */
	public static String longToString(long time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
