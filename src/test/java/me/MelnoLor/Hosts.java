/*
 * Builds a fresh target/it tree, starts the lobby process, and later an in-JVM proxy, recording
 * all console output line by line. The calls that act on the hosts (type, typeOnLobby and run)
 * first set mark to the current line count. saw and await then search only the lines recorded
 * after mark, and await polls through until for up to 30 seconds. start must follow the
 * constructor, and type, run and config must follow start, since they use proxy.
 */
package me.MelnoLor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.config.Configuration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The hosts of a test class, as the README starts them: a lobby (the server stand-in, a process)
 * and the proxy stand-in (in this JVM), both with target/ProPlayerServers.jar, on a MariaDB whose
 * tables are dropped first. Every line printed here, and the lobby's output as "lobby > ...", is
 * kept for await.
 */
public class Hosts {
	/**
	 * This list is static and synchronized because the lobby reader thread, the proxy's threads
	 * and the test thread all append to it. Streaming over a subList still needs the explicit
	 * synchronized blocks below.
	 */
	static final List<String> lines = Collections.synchronizedList(new ArrayList<>());
	public final File data;
	public final Connection db;
	public BungeeCord proxy;
	private final File dir = new File("target/it").getAbsoluteFile();
	private final File stubs;
	private final Process lobby;
	private final PrintWriter lobbyConsole;
	private final int lobbyPort;
	private int mark;

	/** settings: Config.yml lines that replace the defaults, e.g. "debug: true" */
	public Hosts(String... settings) throws Exception {
		PrintStream original = System.out;
		// System.out becomes a tee. Each byte still goes to the original stream, and on a newline
		// the buffered bytes become one entry in lines, decoded as UTF-8. Decoding happens only
		// there, so a multi-byte character such as § comes out whole even if it arrives over
		// several writes.
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				original.write(b);
				if (b == '\n') {
					lines.add(new String(line.toByteArray(), UTF_8));
					line.reset();
				} else {
					line.write(b);
				}
			}
		}, true, "UTF-8"));
		FileUtils.deleteDirectory(dir);
		data = new File(dir, "proxy/plugins/ProPlayerServers");
		// The jar that holds the BungeeCord class serves as the server jar of both the lobby and
		// the default template.
		stubs = new File(BungeeCord.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = new File("target/ProPlayerServers.jar");
		FileUtils.copyFile(jar, new File(dir, "proxy/plugins/ProPlayerServers.jar"));
		FileUtils.copyFile(jar, new File(dir, "lobby/plugins/ProPlayerServers.jar"));
		FileUtils.copyFile(stubs, new File(data, "template/default/server.jar"));
		// Config.yml is read out of the built plug-in jar, so the defaults are the ones the jar
		// ships.
		String config = IOUtils.toString(new URL("jar:" + jar.toURI() + "!/Config.yml"), UTF_8);
		for (String setting : settings) {
			// Each setting replaces the whole line that starts with its key; for example, "debug:
			// true" turns "debug: false" into "debug: true". A key absent from the defaults is not
			// added.
			config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*$", setting);
		}
		FileUtils.write(new File(data, "Config.yml"), config, UTF_8);
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/test?rewriteBatchedStatements=true", "root", "");
		// Dropping the tables gives each test class an empty database, and the plug-in recreates
		// them when it is enabled.
		db.createStatement().executeUpdate("DROP TABLE IF EXISTS PS_Main, PS_Expire, PS_Sync");
		// Binding port 0 lets the OS pick a free port. The socket is closed before the lobby binds
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			lobbyPort = socket.getLocalPort();
		}
		lobby = new ProcessBuilder("java", "-jar", stubs.getPath(), "--port", String.valueOf(lobbyPort))
				.directory(new File(dir, "lobby")).redirectErrorStream(true).start();
		lobbyConsole = new PrintWriter(lobby.getOutputStream(), true);
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(lobby.getInputStream(), UTF_8))) {
				for (String line; (line = out.readLine()) != null;) {
					System.out.println("lobby > " + line);
				}
			} catch (Exception e) {
			}
		}).start();
		// The constructor returns only once the lobby has printed its ready line.
		await("lobby > Done!");
	}

	public Hosts start() {
		proxy = new BungeeCord(new File(dir, "proxy"), "lobby=localhost:" + lobbyPort);
		proxy.start();
		return this;
	}

	public void stop() throws Exception {
		proxy.stop();
		lobbyConsole.println("stop");
		lobby.waitFor();
	}

	/** A line typed on the proxy console; await looks at what comes after it */
	public void type(String line) {
		// mark is moved before acting, so await cannot match a line printed by an earlier step.
		mark = lines.size();
		proxy.handle(line);
	}

	public void typeOnLobby(String line) {
		mark = lines.size();
		lobbyConsole.println(line);
	}

	/** Runs the body of the plug-in's scheduled task whose class name holds name, as its timer would */
	public void run(String name) {
		mark = lines.size();
		for (ScheduledTask task : proxy.getScheduler().getTasks()) {
			// Every task whose class name contains name runs immediately on the calling thread, so
			// its effects are visible without waiting for the timer.
			if (task.getTask().getClass().getName().contains(name)) {
				task.getTask().run();
			}
		}
	}

	public String await(String text) {
		until(() -> saw(text), "a line with: " + text);
		synchronized (lines) {
			// This returns the first matching line after mark, not the newest one.
			return lines.subList(mark, lines.size()).stream().filter(l -> l.contains(text)).findFirst().get();
		}
	}

	public boolean saw(String text) {
		synchronized (lines) {
			return lines.subList(mark, lines.size()).stream().anyMatch(l -> l.contains(text));
		}
	}

	public static void until(BooleanSupplier condition, String what) {
		// The loop polls every 50 ms and fails the test once 30 seconds have passed with the
		// condition still false.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The running plug-in's Config.yml */
	public Configuration config() throws Exception {
		Plugin plugin = proxy.getPluginManager().getPlugin("ProPlayerServers");
		// getConfig is called by name, so the test needs no compile-time reference to the
		// plug-in's main class.
		return (Configuration) plugin.getClass().getMethod("getConfig").invoke(plugin);
	}

	public void sql(String sql, Object... values) throws Exception {
		statement(sql, values).executeUpdate();
	}

	/** The first column of the first row, or null */
	public String query(String sql, Object... values) throws Exception {
		ResultSet rs = statement(sql, values).executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	private PreparedStatement statement(String sql, Object... values) throws Exception {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// setObject lets one helper bind both strings and ints, as in the PS_Main inserts.
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}

	/** Today plus days, as the plug-in stores dates */
	public static String date(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		// Dates use the local time zone; for example, date(-1) is yesterday, which makes an expiry
		// or purge date already past.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
