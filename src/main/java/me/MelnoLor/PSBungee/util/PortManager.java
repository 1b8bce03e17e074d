/*
 * Picks random ports and records home-server rows in the PS_Main table, alongside an in-memory
 * list of ports in use. addPort and removePort change the table and then call updatePort, and
 * Main.init marks the ports already stored in the table, so getAvailPort checks just that list.
 */
package me.MelnoLor.PSBungee.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import me.MelnoLor.PSBungee.Main;

public class PortManager {
	private static ArrayList<Integer> usedPorts = new ArrayList<>();
	
	public static Integer getAvailPort() {
		
		// Math.random() is in [0,1), so ports run from 30001 to 65535; 0.5 gives 17767.5 plus
		// 30001, truncated to 47768.
		int port = (int) ((Math.random() * 35535.0) + 1 + 30000);
	    // Nothing reserves the chosen port until addPort runs.
	    while (usedPorts.contains(port)) {
	      port = (int) ((Math.random() * 35535.0) + 1 + 30000);
	    }

	    return port;
	}
	public static void addPort(String nick, int port, String template) throws Exception {
		PreparedStatement statement =
			      Main.getInstance().getMySQL()
			          .prepareStatement("INSERT INTO `PS_Main`(`Nick`, `Port`, `TEMPLATE`) VALUES (? , ? , ?)");
			      statement.setString(1, nick);
			      statement.setInt(2, port);
			      statement.setString(3, template);
			      statement.executeUpdate();
			      statement.close();
			      updatePort(port, true);
	}
	public static void removePort(String player) throws Exception {
		Integer port = getPortByNickname(player);
		// A player with no row has no port to free
		if (port == null) {
			return;
		}
		PreparedStatement statement =
		Main.getInstance().getMySQL()
		    .prepareStatement("DELETE FROM PS_Main WHERE port="+port );
		statement.executeUpdate();
		statement.close();
		updatePort(port, false);
	}
	public static Integer getPortByNickname(String nickname) throws SQLException, Exception {
		try (PreparedStatement ps = Main.getInstance().getMySQL().getConnection().prepareStatement(
				"SELECT port FROM PS_Main WHERE Nick=?"
		)) {
			ps.setString(1, nickname);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		}
		// Null when the nickname has no row.
		return null;
	}
	public static void updatePort(int port, boolean add) {
		if(add) {
			// These checks keep each port listed once and make repeated removals do nothing.
			if (!usedPorts.contains(Integer.valueOf(port))) {
			      usedPorts.add(Integer.valueOf(port));
			}
		}else {
			if (usedPorts.contains(Integer.valueOf(port))) {
			      usedPorts.remove(Integer.valueOf(port));
			    }
		}
	}
}
