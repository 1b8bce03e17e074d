/*
 * Pushes proxy state to the backend servers: a scheduled task packs a chosen subset of the proxy
 * config, a map from each managed server's name to its port, and Main.PSelect, each as a
 * Java-serialized object turned into Base64 text. Each send method writes a subchannel name
 * followed by that text and delivers it on the ProPlayerServers channel to every registered server
 * that currently has a player. Nothing is sent while the proxy is empty, and all three payloads
 * are rebuilt on each tick, so config or server changes reach the backends within one period.
 */
package me.MelnoLor.PSBungee.Sync;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.MelnoLor.PSBungee.Main;
import me.MelnoLor.PSBungee.ServerManager.ServerManager;
import me.MelnoLor.PSBungee.util.PortManager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;

import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class SyncToSpigot {

	public static Main plugin = Main.getInstance();
	
	/**
	 * Handle of the task StartSync scheduled; each call to StartSync overwrites it.
	 */
	static ScheduledTask st = null;
	
	@SuppressWarnings("deprecation")
	public static void StartSync() {
		// First run one second after StartSync, then every five seconds.
		st = plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {
	         public void run() {
	        	 // Counts every player on the whole proxy, not per server.
	        	 int count = 0;
	 			for(ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
	 				count++;
	 			}
	 			// Plugin messages need a player on the target server
	 			if(count > 0) {
	 				sendConfig(ConfigToString(Main.getInstance().getConfig()));
	 		   		sendOnlinePS(OnlinePSToString());
	 		   		sendPSelector(PSelectorToString());
	 			}
	 			
	 		    
	         }
	       }, 1L, 5L, TimeUnit.SECONDS);
	}
	
    public static void sendConfig(String base64) {
 		for (ServerInfo serverInfo : plugin.getProxy().getServers().values()) {
 			// Servers without players are skipped, since a plugin message travels over a player's
 			// connection; the first player found carries it.
 			if (serverInfo.getPlayers().size() > 0) {
 				ProxiedPlayer p = serverInfo.getPlayers().iterator().next();
 				ByteArrayDataOutput out = ByteStreams.newDataOutput();
 				// The receiver reads the subchannel first and the payload second; writeUTF caps
 				// each encoded string at 65535 bytes.
 				out.writeUTF("SyncConf");
 				out.writeUTF(base64);
 				p.getServer().getInfo().sendData("ProPlayerServers", out.toByteArray());
 			}
 			
 	   }
    }
    
    /**
     * Copies a fixed list of keys into a String-to-String map, so every value crosses as text, and
     * returns that map serialized and Base64-encoded.
     */
    public static String ConfigToString(Configuration c) {
    	HashMap<String, String> conf = new HashMap<>();
    	conf.put("mysqlIp", c.getString("mysqlIp"));
    	// The port is read as an int and stored as text, e.g. 3306 becomes "3306".
    	conf.put("mysqlPort", String.valueOf(c.getInt("mysqlPort")));
    	conf.put("mysqlUser", c.getString("mysqlUser"));
    	conf.put("mysqlPass", c.getString("mysqlPass"));
    	conf.put("mysqlDatabase", c.getString("mysqlDatabase"));
    	conf.put("BungeeIP", c.getString("BungeeIP"));
    	conf.put("ControlGUIName", c.getString("ControlGUIName"));
    	conf.put("TemplatesGUIName", c.getString("TemplatesGUIName"));
    	conf.put("JoinGUIName", c.getString("JoinGUIName"));
    	conf.put("CreatePS", c.getString("CreatePS"));
    	conf.put("StartPS", c.getString("StartPS"));
    	conf.put("StopPS", c.getString("StopPS"));
    	conf.put("DeletePS", c.getString("DeletePS"));
    	conf.put("JoinPS", c.getString("JoinPS"));
    	conf.put("KillPS", c.getString("KillPS"));
    	conf.put("StatusPS", c.getString("StatusPS"));
    	conf.put("EnablePSelect", c.getString("EnablePSelect"));
    	conf.put("PSelectGUIName", c.getString("PSelectGUIName"));
    	conf.put("PSelectItemName", c.getString("PSelectItemName"));
    	conf.put("PluginsPatch", c.getString("PluginsPatch"));
    	
    	conf.put("PSelectNotInstaled", c.getString("PSelectNotInstaled"));
    	conf.put("PSelectInstaled", c.getString("PSelectInstaled"));
    	
    	// Overwrites the earlier EnablePSelect entry, so the receiver gets "true" or "false" from
    	// getBoolean rather than the raw string.
    	conf.put("EnablePSelect", String.valueOf(c.getBoolean("EnablePSelect")));
    	  
    	String str = null;
    	try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			ObjectOutputStream dataOutput = new ObjectOutputStream(outputStream);
			dataOutput.writeObject(conf);
			dataOutput.close();
			// encodeLines breaks the Base64 text into lines.
			str = Base64Coder.encodeLines(outputStream.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Stays null when serialization failed.
    	return str;
    }
    
    
    public static void sendOnlinePS(String base64) {
 		for (ServerInfo serverInfo : plugin.getProxy().getServers().values()) {
 			if (serverInfo.getPlayers().size() > 0) {
 				ProxiedPlayer p = serverInfo.getPlayers().iterator().next();
 				ByteArrayDataOutput out = ByteStreams.newDataOutput();
 				out.writeUTF("OnlinePSSync");
 				out.writeUTF(base64);
 				p.getServer().getInfo().sendData("ProPlayerServers", out.toByteArray());
 			}
 			
 	   }
    }
    
    public static String OnlinePSToString() {
    	HashMap<String, Integer> onlinePS = new HashMap<>();
		for (ServerManager srv : Main.managedServers.values()) {
			try {
				// A server whose port lookup throws is left out of the map; the others are still
				// sent.
				onlinePS.put(srv.getServerName(), PortManager.getPortByNickname(srv.getServerName()));
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

    	  
    	String str = null;
    	try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			ObjectOutputStream dataOutput = new ObjectOutputStream(outputStream);
			dataOutput.writeObject(onlinePS);
			dataOutput.close();
			str = Base64Coder.encodeLines(outputStream.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}
    	return str;
    }
    
    public static void sendPSelector(String base64) { 
  		for (ServerInfo serverInfo : plugin.getProxy().getServers().values()) {
  			if (serverInfo.getPlayers().size() > 0) {
  				ProxiedPlayer p = serverInfo.getPlayers().iterator().next();
  				ByteArrayDataOutput out = ByteStreams.newDataOutput();
  				out.writeUTF("PSelector");
  				out.writeUTF(base64);
  				p.getServer().getInfo().sendData("ProPlayerServers", out.toByteArray());
  			}
  			
  	   }
     }
     
     public static String PSelectorToString() {
     	String str = null;
     	try {
 			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
 			ObjectOutputStream dataOutput = new ObjectOutputStream(outputStream);
 			// writeObject needs Main.PSelect and everything it holds to be Serializable; otherwise
 			// the IOException is printed and null is returned.
 			dataOutput.writeObject(Main.PSelect);
 			dataOutput.close();
 			str = Base64Coder.encodeLines(outputStream.toByteArray());

 		} catch (IOException e) {
 			e.printStackTrace();
 		}
     	return str;
     }
	
}
