/*
 * The database layer of both plug-ins. It opens one connection and creates the tables when they
 * are absent: PS_Main holds a row per created player server, PS_Expire a player's expiry and purge
 * dates (yyyy-MM-dd), PS_Sync the templates the proxy offers. Database errors are printed and the
 * readers answer false, 0 or null.
 */
package me.MelnoLor.PSShare;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Mysql {

	private Connection connection;

	public Mysql(String host, String port, String user, String password, String database, String options) throws SQLException {
		connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?" + options, user, password);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS PS_Main (Nick VARCHAR(64), Port INT, TEMPLATE VARCHAR(64))");
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS PS_Expire (NICK VARCHAR(64), EXPIRE VARCHAR(10), PURGET VARCHAR(10))");
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS PS_Sync (TEMPLATE VARCHAR(64), NAME VARCHAR(128), ITEM VARCHAR(64))");
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public PreparedStatement prepareStatement(String sql) {
		try {
			return connection.prepareStatement(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// The first column of the first row the query finds, or null
	private String get(String sql, String nick) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, nick);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void update(String sql, String... values) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean playerExists(String nick) {
		return get("SELECT Nick FROM PS_Main WHERE Nick=?", nick) != null;
	}

	public int getPort(String nick) {
		String port = get("SELECT Port FROM PS_Main WHERE Nick=?", nick);
		return port == null ? 0 : Integer.parseInt(port);
	}

	public String GetTemplate(String nick) {
		return get("SELECT TEMPLATE FROM PS_Main WHERE Nick=?", nick);
	}

	public boolean expireExists(String nick) {
		return get("SELECT NICK FROM PS_Expire WHERE NICK=?", nick) != null;
	}

	// The purge date starts as the expiry date, so every row holds one that parses
	public void createExpire(String date, String nick) {
		update("INSERT INTO PS_Expire (NICK, EXPIRE, PURGET) VALUES (?, ?, ?)", nick, date, date);
	}

	public String GetExpire(String nick) {
		return get("SELECT EXPIRE FROM PS_Expire WHERE NICK=?", nick);
	}

	public void addDay(String nick, String date) {
		update("UPDATE PS_Expire SET EXPIRE=? WHERE NICK=?", date, nick);
	}

	public void updatePurget(String date, String nick) {
		update("UPDATE PS_Expire SET PURGET=? WHERE NICK=?", date, nick);
	}

	public String GetPurget(String nick) {
		return get("SELECT PURGET FROM PS_Expire WHERE NICK=?", nick);
	}

	public void SyncTemp(String key, String name, String item) {
		update("INSERT INTO PS_Sync (TEMPLATE, NAME, ITEM) VALUES (?, ?, ?)", key, name, item);
	}
}
