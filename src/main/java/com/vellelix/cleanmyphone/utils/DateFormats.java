/*
 * Formats epoch-millisecond timestamps as text in the device's default time zone and locale,
 * building a new SimpleDateFormat on each call.
 */
package com.vellelix.cleanmyphone.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFormats {
	 public static String formatDateTime(long timeMillis) {
	        return dateTimeFormat().format(new Date(timeMillis));
	    }
	    /**
	     * A fresh instance per call avoids sharing SimpleDateFormat, which is not thread-safe, at
	     * the cost of one allocation per format.
	     */
	    public static SimpleDateFormat dateTimeFormat() {
	        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    }

	    public static String formatTime(long timeMillis) {
	        return timeFormat().format(new Date(timeMillis));
	    }
	    public static SimpleDateFormat dateFormat() {
	        return new SimpleDateFormat("yyyy-MM-dd");
	    }
	    
	    /**
	     * hh yields 01–12, and the suffix comes from a GregorianCalendar in the same default zone;
	     * e.g. 13:05 gives "01:05 PM" and 00:30 gives "12:30 AM". The suffix is fixed English text
	     * and is not localized.
	     */
	    public static String formatTime12Hour(long timeMillis) {
	    	
	    	 
	    	 GregorianCalendar ca = new GregorianCalendar();
	    	 ca.setTimeInMillis(timeMillis);
	    	 int amPm = ca.get(GregorianCalendar.AM_PM);
	    	 if(amPm == ca.AM) {
	    		 return hour12Format().format(new Date(timeMillis)) + " AM";  
	    	 } else {
	    		 return hour12Format().format(new Date(timeMillis)) + " PM";  
	    	 }
	       
	    }

	    /**
	     * HH is 24-hour, so 13:05 stays "13:05".
	     */
	    public static SimpleDateFormat timeFormat() {
	        return new SimpleDateFormat("HH:mm");
	    }
	    public static String formatMonthDayTime(long timeMillis) {
	        return monthDayTimeFormat().format(new Date(timeMillis));
	    }
	    
	    public static SimpleDateFormat hour12Format() {
	        return new SimpleDateFormat("hh:mm");
	    }
	    
	    public static SimpleDateFormat monthDayTimeFormat() {
	        return new SimpleDateFormat("MM-dd HH:mm");
	    }
	
}
