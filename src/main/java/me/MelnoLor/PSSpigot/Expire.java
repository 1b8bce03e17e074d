/*
 * Applies the same expiry arithmetic as the proxy-side Expire, using the MySQL helper held by this
 * plugin's Main. Unlike that copy, it has no enableExpire override, so results come only from the
 * stored date. getMySQL() is non-null only after Main.StartupFromSync has run, so calls must come
 * after sync.
 */
package me.MelnoLor.PSSpigot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Expire {
	/**
	 * Looks up the loaded plugin instance when the class is first initialized.
	 */
	private static Main plugin = (Main) Main.getPlugin(Main.class);
	
	public static void removeDay(String HSName, int days) { //del days from expire
		Date date = new Date();

	     Calendar cal = Calendar.getInstance();
	     cal.setTime(date);
	     // 10 days left and 3 removed give today plus 7.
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
        if(getDayToExpire(HSName) >= 0) {
        	// An expired server counts as 0 days left, so it gets today plus days; 5 left plus 10
        	// gives today plus 15.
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
	    String inputString1 = new SimpleDateFormat("yyyy-MM-dd").format(date);

	    long day = 0;
	    try {
	        // Both dates are parsed from yyyy-MM-dd, so the difference is between midnights; three
	        // days apart is 259200000 ms, converted to 3.
	        Date date1 = myFormat.parse(inputString1);
	        Date date2 = myFormat.parse(inputString2);
	        long diff = date2.getTime() - date1.getTime();
	        day = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	        // Past dates clamp to 0, so callers never see a negative count.
	        if(day <= -1) {
	        	day = 0;
	        }
	    } catch (ParseException e) {
	        e.printStackTrace();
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
		// True while now is before the stored date's midnight.
		if(date.before(date1)){
		    expire = true;
		}else {
			expire = false;
		}
		return expire;
	}
	
	public static void setDefExpire(String HSName) {
		Date date = new Date();
		
		Calendar cal = Calendar.getInstance();
	     cal.setTime(date);
	     // Read from this plugin's Bukkit config file, not from the synced config map.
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
