/*
 * Keeps each home server's expiry as a yyyy-MM-dd date string, read and written through the
 * plugin's MySQL helper. getDayToExpire turns the stored date into whole days left. addDay and
 * removeDay then set a new date of today plus that count, plus or minus the change, so each costs
 * extra database reads. When the enableExpire switch is off, the day count is pinned to 1 and the
 * expiry check to true.
 */
package me.MelnoLor.PSBungee.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.MelnoLor.PSBungee.Main;

public class Expire {
	/**
	 * Captured once when the class is first initialized, so it holds whatever getInstance returned
	 * at that moment.
	 */
	public static Main plugin = Main.getInstance();
	
	public static void removeDay(String HSName, int days) { //del days from expire
		Date date = new Date();

	     Calendar cal = Calendar.getInstance();
	     cal.setTime(date);
	     // Example: 10 days left and days 3 give an offset of 7, so the date becomes today plus 7;
	     // removing more days than remain yields a past date.
	     int now = (int) getDayToExpire(HSName) - days;
	     cal.add(Calendar.DATE, now);
	     Date expirationDate = cal.getTime();
	     
	     String newstring = new SimpleDateFormat("yyyy-MM-dd").format(expirationDate);

		plugin.getMySQL().addDay(HSName, newstring);
	}
	
	public static void addDay(String HSName, int days) { //add days
        Date date = new Date();
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int now;
        // With 5 days left and days 10 the new date is today plus 15; with expiry disabled the
        // count is 1, giving today plus 1 plus days.
        if(getDayToExpire(HSName) >= 0) {
        	now = (int) getDayToExpire(HSName) + days;
        }else {
        	now = days;
        }
        cal.add(Calendar.DATE, now);
        Date expirationDate = cal.getTime();
        
        String newstring = new SimpleDateFormat("yyyy-MM-dd").format(expirationDate);

		plugin.getMySQL().addDay(HSName, newstring);
	}
	
	public static long getDayToExpire(String HSName) {//Get day to expire
		Date date = new Date();
		
		String inputString2 = plugin.getMySQL().GetExpire(HSName);
	    SimpleDateFormat myFormat;
	    myFormat = new SimpleDateFormat("yyyy-MM-dd");
	    // Formatting today and parsing it back drops the time of day, so both dates are midnights;
	    // a stored date three days ahead differs by 259200000 ms, converted to 3.
	    String inputString1 = new SimpleDateFormat("yyyy-MM-dd").format(date);

	    long day = 0;
	    try {
	        Date date1 = myFormat.parse(inputString1);
	        Date date2 = myFormat.parse(inputString2);
	        long diff = date2.getTime() - date1.getTime();
	        day = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	        if(day <= -1) {
	        	day = 0;
	        }
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    if(!plugin.getConfig().getBoolean("enableExpire")) {
	    	day = 1;
	    }
		return day;
	}
	
	public static boolean isExpire(String HSName) { //get boolean for current server if is expire
		String DateEx = plugin.getMySQL().GetExpire(HSName);
		Date date = new Date();
		boolean expire = false;
		Date date1 = null;
		try {
			date1 = new SimpleDateFormat("yyyy-MM-dd").parse(DateEx);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// True while the current moment is before midnight of the stored date.
		if(date.before(date1)){
		    expire = true;
		}else {
			expire = false;
		}
		if(!plugin.getConfig().getBoolean("enableExpire")) {
			expire = true;
		}
		return expire;
	}
	
	public static void setDefExpire(String HSName) {
		Date date = new Date();
		
		Calendar cal = Calendar.getInstance();
	     cal.setTime(date);
	     // New rows start defaultExpire days after today; exceptions from createExpire are printed
	     // and the call returns normally.
	     cal.add(Calendar.DATE, plugin.getConfig().getInt("defaultExpire"));
	     Date expirationDate = cal.getTime();
	     
	     String newstring = new SimpleDateFormat("yyyy-MM-dd").format(expirationDate);

	     try {
			plugin.getMySQL().createExpire(newstring ,HSName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
