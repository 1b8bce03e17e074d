/*
 * Tests the proxy's commands, permission checks, messages and scheduled tasks, with one Hosts
 * shared by all tests and no player server started. No method order is set, so each test uses its
 * own player names and sets back any config value it changes. A player is named at the start of a
 * typed line, as in "Alice /ps", and a permission is taken away with "Name deny permission".
 * Answers are matched on the console lines after each typed line.
 */
package me.MelnoLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.scheduler.ScheduledTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The proxy's commands and tasks that need no running player server. */
class ProxyIT {
	static Hosts h;

	@BeforeAll
	static void start() throws Exception {
		h = new Hosts().start();
	}

	@AfterAll
	static void stop() throws Exception {
		h.stop();
	}

	@Test
	void enableMakesFoldersFilesTablesTasksAndCommands() throws Exception {
		// These are the files and folders the plug-in creates under its data folder on enable.
		for (String file : new String[] { "PSelector/PSelect.yml", "servers", "template/default", "Templates.yml", "Message.yml" }) {
			assertTrue(new File(h.data, file).exists(), file);
		}
		// This is the default template's row in PS_Sync, with its display name and item.
		assertEquals("&aDefault", h.query("SELECT NAME FROM PS_Sync WHERE TEMPLATE=? AND ITEM=?", "default", "GRASS"));
		// COUNT(*) always yields a row, so a non-null answer shows the table exists; a missing
		// table would make the query throw.
		assertNotNull(h.query("SELECT COUNT(*) FROM PS_Main"));
		assertNotNull(h.query("SELECT COUNT(*) FROM PS_Expire"));
		String tasks = "";
		for (ScheduledTask task : h.proxy.getScheduler().getTasks()) {
			tasks += task.getTask().getClass().getName();
		}
		// The task class names are joined into one string, so a single contains check per task
		// suffices; the string is also the failure message.
		assertTrue(tasks.contains("AutoStop") && tasks.contains("AutoPurget") && tasks.contains("SyncToSpigot"), tasks);
		for (String command : new String[] { "ps", "pserver", "psa" }) {
			assertTrue(h.proxy.getPluginManager().isExecutableCommand(command, h.proxy.getConsole()), command);
		}
		assertTrue(h.proxy.getChannels().contains("ProPlayerServers"));
	}

	@Test
	void psGivesInfoAndHelp() {
		h.type("Alice /ps");
		h.await("[Alice] §6[PS] §eProPlayerServers, /ps help for the commands");
		h.type("Alice /ps help");
		h.await("[Alice] §6§o/ps pslist - §6List of all online PS");
	}

	@Test
	void createGatesInTheirOrder() throws Exception {
		// Each create trips a different gate. The last two show that the online limit is checked
		// before the existing-server check: Fay still has her row when the limit message comes.
		h.type("Dan deny proplayerservers.player.create");
		h.type("Dan /ps create");
		h.await("You do not have permission");
		h.type("Eve /ps create nope");
		h.await("This template does not exist");
		// A create that fails on an unknown template still leaves Eve an expiry row 30 days out.
		assertEquals(Hosts.date(30), h.query("SELECT EXPIRE FROM PS_Expire WHERE NICK=?", "Eve"));
		h.type("Eve deny proplayerservers.template.default");
		h.type("Eve /ps create");
		h.await("You may not use this template");
		// Moving the expiry to yesterday trips the expiry gate on the next create.
		h.sql("UPDATE PS_Expire SET EXPIRE=? WHERE NICK=?", Hosts.date(-1), "Eve");
		h.type("Eve /ps create");
		h.await("Your server has expired");
		// A PS_Main row with port 30000 is enough to count as Fay's existing server.
		h.sql("INSERT INTO PS_Main VALUES (?, ?, ?)", "Fay", 30000, "default");
		h.type("Fay /ps create");
		h.await("You already have a server");
		h.config().set("maxOnlinePS", 0);
		h.type("Fay /ps create");
		h.await("Too many servers are online");
		// The limit is set back to 10, so the other tests can create servers.
		h.config().set("maxOnlinePS", 10);
	}

	@Test
	void templatesTellRamSlotsAndUse() {
		h.type("Gus /ps templates");
		// These are the default template's RAM and slots, and whether the player holds its
		// permission.
		h.await("[Gus] §eRam: §c§l1024");
		h.await("[Gus] §eSlots: §c§l10");
		h.await("[Gus] §eCan use: §a§lYes");
		h.type("Gus deny proplayerservers.template.default");
		h.type("Gus /ps templates");
		h.await("[Gus] §eCan use: §c§lNo");
	}

	@Test
	void checkexpireTellsTheDaysLeft() throws Exception {
		h.type("Hal /ps checkexpire");
		h.await("You are not in the database");
		// An expiry 12 days ahead is reported as 12, so the count is in whole days from today.
		h.sql("INSERT INTO PS_Expire VALUES (?, ?, ?)", "Hal", Hosts.date(12), Hosts.date(12));
		h.type("Hal /ps checkexpire");
		h.await("expires in 12 days");
		h.config().set("enableExpire", false);
		h.type("Hal /ps checkexpire");
		h.await("Servers do not expire");
		h.config().set("enableExpire", true);
	}

	@Test
	void addtimeAndRemovetimeMoveTheExpiry() throws Exception {
		h.sql("INSERT INTO PS_Expire VALUES (?, ?, ?)", "Ida", Hosts.date(10), Hosts.date(10));
		h.type("psa addtime Ida 5");
		h.await("expires in 15 days");
		assertEquals(Hosts.date(15), h.query("SELECT EXPIRE FROM PS_Expire WHERE NICK=?", "Ida"));
		h.type("psa removetime Ida 3");
		h.await("expires in 12 days");
		h.type("psa removetime Ida 20");
		// Removing 20 from 12 days reports 0, not -8. The next addtime of 4 reports 4, so the
		// expiry was held at today.
		h.await("expires in 0 days");
		h.type("psa addtime Ida 4");
		h.await("expires in 4 days");
		h.type("psa addtime Nobody 5");
		h.await("This server does not exist");
		// removetime without a day count is rejected as invalid arguments.
		h.type("psa removetime Ida");
		h.await("Invalid arguments");
		h.type("Jo deny proplayerservers.admin.addtime");
		// The same command from a player lacking the admin permission is refused, while the
		// console runs it.
		h.type("Jo /psa addtime Ida 5");
		h.await("[Jo] §6[PS] §cYou do not have permission");
	}

	@Test
	void psaHelpForTheConsoleAndPlayers() {
		h.type("psa");
		h.await("/psa help");
		h.type("psa help");
		h.await("/psa addtime <PS> <Days>");
		h.type("Kai /psa help");
		h.await("[Kai] §6§o/psa removetime <PS> <Days>");
	}

	@Test
	void commandsOnAServerThatIsNotRunning() {
		// Kim has no server and none are running, so each line checks the answer a command gives
		// in that state, including admin forms with an unknown server or a missing name.
		String[][] answers = { { "Kim /ps create nope", "This template does not exist" }, { "Kim /ps start", "You do not have a server" }, { "Kim /ps stop", "The server is not started" },
				{ "Kim /ps kill", "The server is not started" }, { "Kim /ps delete", "You do not have a server" },
				{ "Kim /ps join", "The server is offline" }, { "Kim /ps join Nobody", "The server is offline" },
				{ "Kim /ps sendcmd say hi", "The server is not started" }, { "Kim /ps pslist", "No server is online" },
				{ "psa stop Kim", "The server is not started" }, { "psa kill", "Invalid arguments" },
				{ "psa delete Kim", "This server does not exist" }, { "psa sendcmd Kim say hi", "The server is not started" } };
		for (String[] answer : answers) {
			h.type(answer[0]);
			h.await(answer[1]);
		}
		h.type("Kim deny proplayerservers.admin.stopall");
		h.type("Kim /psa stopall");
		h.await("[Kim] §6[PS] §cYou do not have permission");
	}

	@Test
	void bungeeCommandFromAServerRunsAsThePlayer() throws Exception {
		// Lea's first line makes the player known to the proxy, so getPlayer and getServer have
		// something to return.
		h.type("Lea /ps");
		ProxiedPlayer lea = h.proxy.getPlayer("Lea");
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("BungeeCommand");
		out.writeUTF("Lea:ps:templates");
		// The same message is fired in both directions, from player to server and from server to
		// player. The count of 1 fails if both were acted on or if neither was.
		h.proxy.getPluginManager().callEvent(new PluginMessageEvent(lea, lea.getServer(), "BungeeCord", out.toByteArray()));
		h.proxy.getPluginManager().callEvent(new PluginMessageEvent(lea.getServer(), lea, "BungeeCord", out.toByteArray()));
		// The count runs over every recorded line, not just those after mark, which works because
		// no other test uses the name Lea.
		assertEquals(1, Hosts.lines.stream().filter(line -> line.startsWith("[Lea] §aDefault§e:")).count());
	}

	@Test
	void autoPurgetRemovesServersPastTheirPurgeDate() throws Exception {
		for (String nick : new String[] { "Max", "Ned" }) {
			h.sql("INSERT INTO PS_Main VALUES (?, ?, ?)", nick, nick.equals("Max") ? 30001 : 30002, "default");
			new File(h.data, "servers/" + nick).mkdirs();
		}
		// Max's purge date is yesterday and Ned's is 5 days ahead, so only Max is due.
		h.sql("INSERT INTO PS_Expire VALUES (?, ?, ?)", "Max", Hosts.date(30), Hosts.date(-1));
		h.sql("INSERT INTO PS_Expire VALUES (?, ?, ?)", "Ned", Hosts.date(30), Hosts.date(5));
		// With purging turned off, the task must leave Max's row in place.
		h.config().set("enablePurget", false);
		h.run("AutoPurget");
		assertNotNull(h.query("SELECT Nick FROM PS_Main WHERE Nick=?", "Max"));
		h.config().set("enablePurget", true);
		h.run("AutoPurget");
		h.await("Folder deleted: " + h.data + "/servers/Max");
		assertNull(h.query("SELECT Nick FROM PS_Main WHERE Nick=?", "Max"));
		// Besides removing Max's row and folder, the run keeps Max's PS_Expire row and moves its
		// purge date to 24 days from today.
		assertEquals(Hosts.date(24), h.query("SELECT PURGET FROM PS_Expire WHERE NICK=?", "Max"));
		assertNotNull(h.query("SELECT Nick FROM PS_Main WHERE Nick=?", "Ned"));
		assertTrue(new File(h.data, "servers/Ned").exists());
		assertFalse(new File(h.data, "servers/Max").exists());
	}
}
