/*
 * Receives plugin messages on the ProPlayerServers channel and replaces shared static state in
 * Main. Each message holds a UTF subchannel name followed by a UTF Base64 string that decodes to a
 * Java-serialized object, and ValidatingObjectInputStream accepts only the listed classes while
 * readObject builds it. SyncConf sets the config and then starts the plugin, OnlinePSSync replaces
 * the server-name-to-port map, and PSelector replaces the selector list. A decoding failure prints
 * the stack trace and leaves the old value in place.
 */
package me.MelnoLor.PSSpigot.Sync;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.MelnoLor.PSShare.PSelect;
import me.MelnoLor.PSSpigot.Main;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class SyncFromBungee implements PluginMessageListener {

	private Main plugin = Main.getPlugin(Main.class);

	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] bytes) {
		// Any other channel is ignored before a byte is read.
		if (!channel.equalsIgnoreCase("ProPlayerServers")) {
			return;
		}

		ByteArrayDataInput in = ByteStreams.newDataInput(bytes);
		String subChannel = in.readUTF();

		// The config is applied only while Main.synced is false, so further SyncConf messages are
		// skipped.
		if (subChannel.equalsIgnoreCase("SyncConf") && !Main.synced) {

			String data = in.readUTF();

			try {
				byte[] decoded = Base64.decodeBase64(data.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
				ObjectInputStream ois = new ValidatingObjectInputStream(bais).accept(HashMap.class);
				@SuppressWarnings("unchecked")
				HashMap<String, String> conf = (HashMap<String, String>) ois.readObject();

				// Assigned before StartupFromSync so that startup reads the received values.
				Main.config = conf;
				ois.close();

				plugin.StartupFromSync();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		if (subChannel.equalsIgnoreCase("OnlinePSSync")) {

			String data = in.readUTF();

			try {
				byte[] decoded = Base64.decodeBase64(data.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
				// Number must be accepted too because a serialized Integer carries the descriptor
				// of its superclass Number; LinkedHashMap is admitted alongside HashMap.
				ObjectInputStream ois = new ValidatingObjectInputStream(bais).accept(HashMap.class, LinkedHashMap.class, Integer.class, Number.class);
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> onlinePS = (HashMap<String, Integer>) ois.readObject();

				Main.OnlinePS = onlinePS;
				ois.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		if (subChannel.equalsIgnoreCase("PSelector")) {
			String data = in.readUTF();
			try {
				byte[] decoded = Base64.decodeBase64(data.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
				// The PSelect elements must be whitelisted alongside ArrayList, or readObject
				// rejects the stream with an InvalidClassException.
				ObjectInputStream ois = new ValidatingObjectInputStream(bais).accept(ArrayList.class, PSelect.class);
				@SuppressWarnings("unchecked")
				ArrayList<PSelect> list = (ArrayList<PSelect>) ois.readObject();
				
				Main.PSelect = list;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

}
