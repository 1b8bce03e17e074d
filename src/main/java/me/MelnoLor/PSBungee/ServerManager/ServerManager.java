/*
 * One player server process: constructing it starts server.jar in the server's folder, with the
 * port and slots as Spigot's own options. Its console takes commands; when the process ends, the
 * server leaves the proxy's server list and Main.managedServers.
 */
package me.MelnoLor.PSBungee.ServerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import me.MelnoLor.PSBungee.Controll.BungeeServers;
import me.MelnoLor.PSBungee.Main;

public class ServerManager {

	private final String name;
	private final Process process;
	private final PrintWriter console;

	public ServerManager(String name, String path, String minRam, String maxRam, String port, String slots) throws IOException {
		this.name = name;
		process = new ProcessBuilder("java", "-Xms" + minRam, "-Xmx" + maxRam, "-jar", "server.jar", "--port", port, "--max-players", slots)
				.directory(new File(path)).redirectErrorStream(true).start();
		console = new PrintWriter(process.getOutputStream(), true);
		new Thread(() -> {
			// The output is always read, so the process never blocks on a full pipe
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = out.readLine()) != null) {
					if (Main.getInstance().debug) {
						System.out.println(name + " > " + line);
					}
				}
			} catch (IOException e) {
			}
			try {
				process.waitFor();
			} catch (InterruptedException e) {
			}
			Main.managedServers.remove(name, this);
			// A newer server of the same name keeps its place in the proxy
			if (!Main.managedServers.containsKey(name)) {
				BungeeServers.removeServer(name);
			}
			System.out.println("Server stopped: " + name);
		}, "ServerManager " + name).start();
	}

	public String getServerName() {
		return name;
	}

	public void sendCMD(String cmd) {
		console.println(cmd);
	}

	public void shutdown() {
		sendCMD("stop");
	}

	public void kill() {
		process.destroyForcibly();
	}
}
