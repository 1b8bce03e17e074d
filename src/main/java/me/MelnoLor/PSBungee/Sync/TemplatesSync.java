/*
 * Mirrors the templates config into the PS_Sync table: clears every row, then for each key under
 * Templates passes the key, its name and its item to SyncTemp.
 */
package me.MelnoLor.PSBungee.Sync;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import me.MelnoLor.PSBungee.Main;

public class TemplatesSync {

	public static Main plugin = Main.getInstance();
	
	public static void SyncTemplates() {
		
		PreparedStatement statement = Main.getInstance().getMySQL().prepareStatement("DELETE FROM PS_Sync");
		try {
			statement.executeUpdate();
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		for(String key : plugin.getTemplates().getSection("Templates").getKeys()) {
			String name = plugin.getTemplates().getString("Templates."+key+".name");
			String item = plugin.getTemplates().getString("Templates."+key+".item");
			
			// Each template has its own try, so one failing insert does not stop the rest.
			try {
				plugin.getMySQL().SyncTemp(key, name, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
}
