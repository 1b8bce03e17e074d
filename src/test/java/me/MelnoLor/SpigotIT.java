/*
 * Integration tests that drive a player named Alice through the ProPlayerServers commands and
 * menus on the lobby and on her own player server, checking the lines printed in reply. One Hosts
 * instance serves the whole class, and the tests run in @Order sequence, each building on what the
 * one before left. The server that test 3 creates is listed and joined in test 5, gets a plug-in
 * in test 6, and is stopped, restarted, killed and deleted in test 7. A test run alone or out of
 * order therefore fails.
 */
package me.MelnoLor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Spigot plug-in on the lobby and on a player server, driven by Alice from the proxy. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpigotIT {
	static Hosts h;

	@BeforeAll
	static void start() throws Exception {
		h = new Hosts("debug: true").start();
	}

	@AfterAll
	static void stop() throws Exception {
		h.stop();
	}

	static void awaitAliceInTheLobby() {
		// True only when Alice is on the lobby and the proxy has no server entry named Alice, so
		// callers wait for both the move and the removal.
		Hosts.until(() -> h.proxy.getPlayer("Alice").getServer().getInfo().getName().equals("lobby") && h.proxy.getServerInfo("Alice") == null,
				"Alice in the lobby, her server gone");
	}

	@Test
	@Order(1)
	void beforeSyncTheCommandsWait() {
		h.await("lobby > Enabling ProPlayerServers");
		// Typed before the lobby's sync, so the menu is refused; test 2 retries it after the sync.
		h.type("Alice /ps-gui");
		h.await("[Alice] §cWait for sync config");
		h.type("Alice /ps-addtime Alice 1");
		h.await("[Alice] §cConsole only");
		h.typeOnLobby("ps-addtime Alice 1");
		h.await("lobby > Only for no PS servers");
		h.typeOnLobby("ps-gui");
		h.await("lobby > Player only!!");
	}

	@Test
	@Order(2)
	void syncFromTheProxyOpensTheControlMenu() throws Exception {
		Hosts.until(() -> Hosts.lines.contains("lobby > Sync Complate!"), "the lobby's sync");
		h.type("Alice /ps-gui");
		h.await("[Alice] inventory §6§lPlayer Server");
		h.await("[Alice] slot 22 BEACON name=§a§lCreate lore=");
		h.await("[Alice] slot 0 STAINED_GLASS_PANE name= ");
		h.type("Alice click 0");
		// assertFalse checks only once, so the sleep gives any 'took' line from the filler click
		// time to appear.
		Thread.sleep(500);
		assertFalse(h.saw("took"));
	}

	@Test
	@Order(3)
	void createThroughTheTemplatesMenu() {
		// Slot 22 is the Create beacon in the menu that test 2 left open.
		h.type("Alice click 22");
		h.await("[Alice] inventory §6§lTemplates");
		h.await("[Alice] slot 0 GRASS name=§aDefault lore=");
		h.type("Alice click 0");
		h.await("[Alice] §6[PS] §aYour server is created");
		h.await("Alice > Done!");
	}

	@Test
	@Order(4)
	void controlMenuOfARunningServer() {
		h.type("Alice /ps-gui");
		h.await("[Alice] slot 13 WATCH name=§e§lStatus lore=§eOnline: 0/10|§eMotd: A Minecraft Server|");
		for (String item : new String[] { "21 REDSTONE_BLOCK", "22 REDSTONE", "23 COMPASS", "31 TNT" }) {
			h.await("[Alice] slot " + item + " ");
		}
		// Test 6 expects this button only after waiting for the sync of Alice's server.
		assertFalse(h.saw("slot 44 COMMAND"));
		h.type("Alice click 13");
		h.await("[Alice] §eExpire: §c30 §edays");
	}

	@Test
	@Order(5)
	void joinMenuListsTheOnlineServersInPages() throws Exception {
		// Retyping the command on each check reopens the menu until Alice's server shows up.
		Hosts.until(() -> {
			h.type("Alice /ps-join-gui");
			return h.saw("[Alice] slot 0 EMERALD_BLOCK name=Alice lore=§eOnline: 0/10|§eMotd: A Minecraft Server|§aClick to join");
		}, "Alice's server in the join menu");
		// What SyncToSpigot sends, with 45 more names for the same server
		LinkedHashMap<String, Integer> online = new LinkedHashMap<>();
		// The map holds 46 entries in insertion order: s1 to s45 fill slots 0 to 44 of page one,
		// and Alice lands on slot 0 of page two. The clicks on 53 and 45 below turn the pages
		// forward and back.
		for (int i = 1; i <= 45; i++) {
			online.put("s" + i, h.proxy.getServerInfo("Alice").getAddress().getPort());
		}
		online.put("Alice", h.proxy.getServerInfo("Alice").getAddress().getPort());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
			objects.writeObject(online);
		}
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("OnlinePSSync");
		out.writeUTF(Base64.getEncoder().encodeToString(bytes.toByteArray()));
		h.proxy.getServerInfo("lobby").sendData("ProPlayerServers", out.toByteArray());
		h.type("Alice /ps-join-gui");
		h.await("[Alice] slot 44 EMERALD_BLOCK name=s45 ");
		h.type("Alice click 53");
		h.await("[Alice] slot 0 EMERALD_BLOCK name=Alice ");
		h.type("Alice click 45");
		h.await("[Alice] slot 0 EMERALD_BLOCK name=s1 ");
		h.type("Alice click 53");
		h.type("Alice click 0");
		h.await("[Alice] §6[PS] §aJoining the server...");
	}

	@Test
	@Order(6)
	void pluginSelectorInstallsAndUninstallsOnTheOwnServer() throws Exception {
		Hosts.until(() -> Hosts.lines.contains("Alice > Sync Complate!"), "the sync of Alice's server");
		File installed = new File(h.data, "servers/Alice/plugins/Example.jar");
		// A placeholder jar goes into the selector folder; the first click on its entry puts it in
		// Alice's plugins folder and the second takes it out.
		FileUtils.write(new File(h.data, "PSelector/Example.jar"), "jar", UTF_8);
		h.type("Alice /ps-gui");
		h.await("[Alice] slot 44 COMMAND name=§6§lPlugins");
		h.type("Alice click 44");
		h.await("[Alice] inventory §6§lPlugins");
		h.await("[Alice] slot 0 COMMAND name=§aExample lore=§7An example plug-in| | |§cNot installed");
		h.type("Alice click 0");
		h.await("[Alice] slot 0 COMMAND name=§aExample lore=§7An example plug-in| | |§aInstalled glow");
		assertTrue(installed.exists());
		h.type("Alice click 0");
		h.await("| | |§cNot installed");
		assertFalse(installed.exists());
	}

	@Test
	@Order(7)
	void controlMenuButtonsRunThePsCommands() {
		h.type("Alice /ps-gui");
		h.type("Alice click 22");
		h.await("[Alice] §6[PS] §eStopping the server...");
		awaitAliceInTheLobby();
		h.type("Alice /ps-gui");
		// Once stopped, her server shows another status lore, and slot 22 starts it.
		h.await("[Alice] slot 13 WATCH name=§e§lStatus lore=§eExpire: Click me :)");
		h.await("[Alice] slot 31 TNT ");
		h.type("Alice click 22");
		h.await("[Alice] §6[PS] §aYour server is started");
		h.await("Alice > Done!");
		h.type("Alice /ps-gui");
		h.type("Alice click 23");
		h.await("[Alice] §6[PS] §aJoining the server...");
		h.await("Alice > Sync Complate!");
		h.type("Alice /ps-gui");
		h.type("Alice click 21");
		h.await("[Alice] §6[PS] §eKilling the server...");
		// The menu is reopened for the delete button only once Alice is back on the lobby.
		awaitAliceInTheLobby();
		h.type("Alice /ps-gui");
		h.type("Alice click 31");
		h.await("[Alice] §6[PS] §eDeleting the server...");
	}
}
