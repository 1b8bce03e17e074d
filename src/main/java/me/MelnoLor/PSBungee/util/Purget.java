/*
 * Stores and checks a per-server purge date as a yyyy-MM-dd string through the MySQL helper. It
 * works like Expire, but is driven by defaultPurget and enablePurget.
 */
package me.MelnoLor.PSBungee.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.MelnoLor.PSBungee.Main;

public class Purget {
	public static Main plugin = Main.getInstance();
	
	public static void updatePurget(String HSName) { //set purge date to the default value
		Date date = new Date();

	     Calendar cal = Calendar.getInstance();
	     cal.setTime(date);
	     // Each call resets the date to defaultPurget days after today rather than extending it.
	     cal.add(Calendar.DATE, plugin.getConfig().getInt("defaultPurget"));
	     Date expirationDate = cal.getTime();
	     
	     String newstring = new SimpleDateFormat("yyyy-MM-dd").format(expirationDate);
		try {
			plugin.getMySQL().updatePurget(newstring, HSName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isPurget(String HSName) { //get boolean for current server if is purget
		String DateEx = plugin.getMySQL().GetPurget(HSName);
		Date date = new Date();
		boolean expire = false;
		Date date1 = null;
		try {
			date1 = new SimpleDateFormat("yyyy-MM-dd").parse(DateEx);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// True while now is before the stored date. With enablePurget off it is forced true, like
		// Expire's override, so nothing is purged.
		if(date.before(date1)){
		    expire = true;
		}else {
			expire = false;
		}
		if(!plugin.getConfig().getBoolean("enablePurget")) {
			expire = true;
		}
		return expire;
	}
}
