/*
 * Keeps a set of event days as "yyyy-MM-dd" strings and a chosen day, and offers static helpers
 * that parse "yyyy-MM-dd HH:mm:ss" timestamps and reformat them for display, database keys and
 * query bounds. The constructor sorts the given days and, when the "show_all_days_for_event"
 * preference is set, widens them to every day between the first and the last. It then picks today
 * if today is in that set, otherwise the earliest given day. getTimeForQuery joins "HH:mm" strings
 * with the chosen day into epoch milliseconds. All instance and static methods share the static
 * SimpleDateFormat fields.
 */
package com.prisaza.dm.android.venuelib.utilities;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.widget.TextView;

import com.prisaza.dm.android.common.preferences.PropertyManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public class DateConverter implements Serializable {

	private static final long serialVersionUID = 2027294410081907204L;

	/**
	 * Holds day strings in "yyyy-MM-dd" form. It stays an empty list when the constructor gets
	 * null.
	 */
	private List<String> supportedDates = new ArrayList<String>();

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_FORMAT = "HH:mm";
	private static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
	private static final String MONTH_DAY_FORMAT = "dd.MM";
	private static final String DATE_FORMAT = "dd.M";
	private static final String DAY_FORMAT = "EEE";

	private static final String DATABASE_TIME = "HHmm";
	private static final String DATABASE_DATE = "yyyyMMdd";

	private static SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(MONTH_DAY_FORMAT);

	/**
	 * Midnight of the selected day; it starts as today.
	 */
	private Date choosenDate;
	private int currentDateHour;

	/**
	 * True only when the constructor picked today; setChooseDate clears it.
	 */
	private boolean choosenDateIsCurrentDate = false;

	private final String currentDateString;

	/**
	 * Sorting works on the caller's list in place. For "yyyy-MM-dd" strings, text order is also
	 * date order. Without the preference, the stored list is that same list object.
	 */
	public DateConverter(List<String> pDateList) {
		Date currentDate = getCurrentDate();
		currentDateString = simpleDateFormat.format(currentDate);
		choosenDate = currentDate;
		if (pDateList != null) {
			Collections.sort(pDateList);
			supportedDates = PropertyManager.getInstance().getBoolean("show_all_days_for_event") ? getSupportedDates(pDateList) : pDateList;
			// With an empty list, Collections.min throws NoSuchElementException, which is caught,
			// so the chosen date stays today even though today is not supported.
			if (supportedDates.contains(currentDateString)) {
				choosenDate = currentDate;
				choosenDateIsCurrentDate = true;
			} else {
				try {
					choosenDate = simpleDateFormat.parse(Collections.min(pDateList));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the hour captured at construction only while the chosen day is today. For example,
	 * it returns 14 if the object was built at 14:35 and today is supported, and 0 otherwise.
	 */
	public int getCurrentDateHour() {
		return choosenDateIsCurrentDate ? currentDateHour : 0;
	}
	
	/**
	 * The flag is cleared only after a successful parse, so bad input leaves both the date and the
	 * flag unchanged. The flag is cleared even when pDate is today's day.
	 */
	public Date setChooseDate(String pDate) {
		try {
			choosenDate = simpleDateFormat.parse(pDate);
			choosenDateIsCurrentDate = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return choosenDate;
	}

	/**
	 * As a side effect, stores the current hour of day in currentDateHour before the calendar is
	 * moved back to midnight.
	 */
	private Date getCurrentDate() {
		Calendar time = GregorianCalendar.getInstance();
		Date currentDate = new Date(System.currentTimeMillis());
		time.setTime(currentDate);
		currentDateHour = time.get(Calendar.HOUR_OF_DAY);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		return time.getTime();
	}

	/**
	 * The day span is rounded, so a 71- or 73-hour gap caused by a daylight-saving change still
	 * counts as 3 days. For min and max 3 days apart, the result is min, min+1, min+2 and max,
	 * which is four entries. A parse failure or an empty input returns an empty list.
	 */
	private List<String> getSupportedDates(List<String> pDateList) {
		List<String> dateArray = new ArrayList<String>();
		try {
			Date minDate = simpleDateFormat.parse(Collections.min(pDateList));
			Date maxDate = simpleDateFormat.parse(Collections.max(pDateList));
			int countOfDays = (int) Math.round((maxDate.getTime() - minDate.getTime()) / (double) (1000 * 60 * 60 * 24));
			if (countOfDays > 0) {
				dateArray.add(Collections.min(pDateList));
				for (int i = 1; i < countOfDays; i++) {
					// Date.setDate normalises overflow, so day 31 plus one rolls into the next
					// month.
					minDate.setDate(minDate.getDate() + 1);
					dateArray.add(simpleDateFormat.format(minDate));
				}
				dateArray.add(Collections.max(pDateList));
			} else {
				dateArray.add(simpleDateFormat.format(minDate));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateArray;
	}

	/**
	 * Compares by calendar day only; the time of pDate is ignored.
	 */
	public boolean containsDate(Date pDate) {
		String tempCurrentDate = simpleDateFormat.format(pDate);
		if (supportedDates.contains(tempCurrentDate)) {
			return true;
		}
		return false;
	}

	/**
	 * Drops the minutes, so "... 14:35:00" gives "14:00". Empty or unparsable input gives "".
	 */
	public static String returnHours(String pDate) {
		if (TextUtils.isEmpty(pDate)) {
			return "";
		}
		Date date = null;
		try {
			date = sdf.parse(pDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat headerDateFormat = new SimpleDateFormat("HH");
		if (date != null) {
			return headerDateFormat.format(date) + ":00";
		}
		return "";
	}

	public static String returnFullTime(String pDate) {
		if (TextUtils.isEmpty(pDate)) {
			return "";
		}
		Date date = null;
		try {
			date = sdf.parse(pDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			return timeFormat.format(date);
		}
		return "";
	}

	/**
	 * A null pDate falls back to the chosen date. The weekday name follows pLocale, and the date
	 * is shown as a two-digit day and an unpadded month, for example "05.3".
	 */
	public void setEventDate(TextView pEventDate, TextView pEventDatDay, Date pDate, Locale pLocale) {

		SimpleDateFormat currentDayFormat = new SimpleDateFormat(DAY_FORMAT, pLocale);
		if (pDate == null) {
			pEventDatDay.setText(currentDayFormat.format(choosenDate));
			pEventDate.setText(DateFormat.format(DATE_FORMAT, choosenDate));
		} else {
			pEventDatDay.setText(currentDayFormat.format(pDate));
			pEventDate.setText(DateFormat.format(DATE_FORMAT, pDate));
		}
	}

	public static void setEventTime(TextView pEventStartTime, TextView pEventEndTime, String pStartTime, String pEndTime) {
		pEventStartTime.setText(pStartTime);
		pEventEndTime.setText(pEndTime);
	}

	/**
	 * Parsing "HH:mm" gives that time on the epoch day in the default time zone, and the chosen
	 * day's year, month and day are then copied in. Month is set before day because the base day
	 * is the 1st: setting day 31 first and then a 30-day month would roll into the next month. A
	 * parse failure of either string returns (0, 0).
	 */
	public Pair<Long, Long> getTimeForQuery(String pStartTime, String pEndTime, Date pChossenDate) {
		Date currentDate;
		if(pChossenDate != null) {
			currentDate = pChossenDate;
		} else {
			currentDate = choosenDate;
		}
		Pair<Long, Long> mTimesForQuery; 
		try {
			Date startTime = timeFormat.parse(pStartTime);
			startTime.setYear(currentDate.getYear());
			startTime.setMonth(currentDate.getMonth());
			startTime.setDate(currentDate.getDate());
			Date endTime = timeFormat.parse(pEndTime);
			endTime.setYear(currentDate.getYear());
			endTime.setMonth(currentDate.getMonth());
			endTime.setDate(currentDate.getDate());
			mTimesForQuery = Pair.create(startTime.getTime(), endTime.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			mTimesForQuery = Pair.create(0l, 0l);
		}
		return mTimesForQuery;
	}

	public static String convertLongToString(Long pStartTime) {
		Date d = new Date(pStartTime);
		return sdf.format(d);
	}

	/**
	 * Returns (date as "yyyyMMdd", time as "HHmm"), so 14:05 gives a second value of "1405".
	 */
	public static Pair<String, String> convertLongToPair(Long pStartTime) {
		Date d = new Date(pStartTime);
		SimpleDateFormat databaseTimeForamt = new SimpleDateFormat(DATABASE_TIME);
		SimpleDateFormat databaseDateForamt = new SimpleDateFormat(DATABASE_DATE);
		return Pair.create(databaseDateForamt.format(d), databaseTimeForamt.format(d));
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller affect
	 * containsDate.
	 */
	public List<String> getSupportedDates() {
		return supportedDates;
	}
	
	/**
	 * Each day becomes the weekday in the default locale, a space, and "dd.M", for example "Mon
	 * 05.3". One malformed entry throws and no list is returned.
	 */
	public List<String> getFormatSupportDate() throws ParseException {
		List<String> formatSupportDate = new ArrayList<String>();
		for (String pString : supportedDates) {
			Date supportDate = simpleDateFormat.parse(pString);
			StringBuilder sfForSpinnerAdapter = new StringBuilder(DateFormat.format(DAY_FORMAT, supportDate)).append(" ").append(DateFormat.format(DATE_FORMAT, supportDate));
			formatSupportDate.add(sfForSpinnerAdapter.toString());
		}
		return formatSupportDate;
	}

	public Date getChoosenDate() {
		return choosenDate;
	}

	/**
	 * Any failure, including null input, gives "" instead of an exception.
	 */
	public static String getTimeFromString(String time) {
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date == null ? "" : timeFormat.format(date);
	}
	
	/**
	 * Gives the zero-padded "dd.MM" form, for example "05.03".
	 */
	public static String getMonthDayFromString(String time) {
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date == null ? "" : monthDayFormat.format(date);
	}

	public static String convertDateToString(Date date) {
		return simpleDateFormat.format(date);
	}

	/**
	 * Returns 0 for unparsable or null input, which callers cannot tell apart from the epoch
	 * itself.
	 */
	public static long convertStringToLong(String time) {
		Date result = null;
		try {
			result = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result == null ? 0 : result.getTime();
	}

	/**
	 * Truncates to local midnight, so the result always ends in "00:00:00".
	 */
	public static String convertToStringWithoutTime(long dateNumber) {
		Calendar time = GregorianCalendar.getInstance();
		Date currentDate = new Date(dateNumber);
		time.setTime(currentDate);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		return sdf.format(time.getTime());
	}
	
	/**
	 * Same day: "00:00" is treated as no time, and " - " appears only when both times remain, so
	 * 10:00–12:00 gives "05.03 10:00 - 12:00" while 00:00–12:00 gives "05.03 12:00". Different
	 * days with equal times give "05.03 - 07.03". Otherwise the result is "05.03 10:00 - 07.03
	 * 12:00".
	 */
	public static String getFormattedDateAndTimeString(String pStartDate, String pEndDate) {
		String dateString;
		String startDay = getMonthDayFromString(pStartDate);
		String endDay = getMonthDayFromString(pEndDate);
		String start_time = getTimeFromString(pStartDate);
		String end_time = getTimeFromString(pEndDate);
		if(endDay.equals(startDay)) {
			if ("00:00".equals(start_time)) {
				start_time = "";
			}
			if ("00:00".equals(end_time)) {
				end_time = "";
			}
			String timeDelimiter = TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time) ? "" : " - ";
			dateString = startDay + " " + start_time + timeDelimiter + end_time;
		} else if(start_time.equals(end_time)) {
			String dateDelimiter = TextUtils.isEmpty(pStartDate) || TextUtils.isEmpty(pEndDate) ? "" : " - ";
			dateString = startDay + dateDelimiter + endDay;
		} else {
			String timeDelimiter = TextUtils.isEmpty(pStartDate) && TextUtils.isEmpty(start_time) || TextUtils.isEmpty(pEndDate) && TextUtils.isEmpty(end_time) ? "" : " - ";
			dateString = startDay + " " + start_time + timeDelimiter + endDay + " " + end_time;
		}
		return dateString;
	}
	
	/**
	 * Equal times collapse to one value, for example "10:00". Otherwise the result is "10:00 -
	 * 12:00".
	 */
	public static String getFormattedTimeString(String pStartDate, String pEndDate) {
		String start_time = getTimeFromString(pStartDate);
		String end_time = getTimeFromString(pEndDate);
		String dateString;
		if (start_time.equals(end_time)) {
			dateString = start_time;
		} else {
			dateString = start_time + " - " + end_time;
		}
		return dateString;
	}

}
