/*
 * Every defaultPurget hours, starting one hour after Check, reads every PS_Expire row and, for
 * each NICK not yet purged whose player exists, calls Servers.Remove and then records the purge
 * through Purget.updatePurget.
 */
package me.MelnoLor.PSBungee.Listeners;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import me.MelnoLor.PSBungee.Controll.Servers;
import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.util.Purget;

public class AutoPurget {

	public static Main plugin = Main.getInstance();
	
	public static void Check() {
		plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {
	         public void run() {
	        	try (PreparedStatement ps = Main.getInstance().getMySQL().getConnection().prepareStatement("SELECT * FROM PS_Expire");
					ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						if (Purget.isPurget(rs.getString("NICK")) == false && plugin.getMySQL().playerExists(rs.getString("NICK"))) {
							Servers.Remove(rs.getString("NICK"));
							// Runs only after Remove returns; a throw ends this run through the
							// catch with the nick still unmarked, so a later run tries it again.
							Purget.updatePurget(rs.getString("NICK"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	         }
	       }, 1L, plugin.getConfig().getInt("defaultPurget"), TimeUnit.HOURS);	
	}
	
}
