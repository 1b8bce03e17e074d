/*
 * Ordered tests follow real player servers through creation, joining, console commands, stop and
 * start, kill, admin commands, deletion, auto-stop and proxy shutdown. All of them share one Hosts
 * and the port field, and each relies on the state the previous one left. Ann's server, created
 * first, is joined, restarted and finally deleted in order 7. Cy's server from order 8 is still
 * running when order 9 ends the proxy.
 */
package me.MelnoLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The lives of player servers, real server processes. Every port but 40000-40099 is stored in
 * PS_Main before the proxy starts, so each server created here must get one of those.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerServerIT {
	static Hosts h;
	/**
	 * The first test sets this, and later tests reuse it to recognise the restarted server's ready
	 * line.
	 */
	static String port;

	@BeforeAll
	static void start() throws Exception {
		// onOwnerJoin adds 0 days, so the owner's join prints a console line without changing the
		// expiry.
		h = new Hosts("debug: true", "onOwnerJoin: 'ps-addtime %owner% 0'");
		// The table is created here, before the plug-in's CREATE TABLE IF NOT EXISTS, so that it
		// can be filled first. The loop covers 30001 to 65535 except 40000-40099, which is 35535 -
		// 100 = 35435 rows, sent as one batch.
		h.sql("CREATE TABLE PS_Main (Nick VARCHAR(64), Port INT, TEMPLATE VARCHAR(64))");
		PreparedStatement insert = h.db.prepareStatement("INSERT INTO PS_Main VALUES (?, ?, ?)");
		for (int stored = 30001; stored <= 65535; stored++) {
			if (stored < 40000 || stored > 40099) {
				insert.setString(1, "p" + stored);
				insert.setInt(2, stored);
				insert.setString(3, "default");
				insert.addBatch();
			}
		}
		insert.executeBatch();
		h.start();
	}

	@AfterAll
	static void stop() throws Exception {
		h.stop();
	}

	@Test
	@Order(1)
	void createStartsTheServerOnAFreePort() throws Exception {
		h.type("Ann /ps create");
		h.await("[Ann] §6[PS] §eCreating your server...");
		h.await("[Ann] §6[PS] §aYour server is created");
		port = h.query("SELECT Port FROM PS_Main WHERE Nick=? AND TEMPLATE=?", "Ann", "default");
		// The port is passed as the failure message, so a failure shows which port was chosen.
		assertTrue(Integer.parseInt(port) >= 40000 && Integer.parseInt(port) <= 40099, port);
		for (String file : new String[] { "server.jar", "plugins/isPS", "plugins/ProPlayerServers.jar" }) {
			assertTrue(new File(h.data, "servers/Ann/" + file).exists(), file);
		}
		// Lines prefixed "Ann > " come from the server process's output, which is printed because
		// debug is true.
		h.await("Ann > Done! Listening on port " + port);
		assertEquals(Integer.parseInt(port), h.proxy.getServerInfo("Ann").getAddress().getPort());
	}

	@Test
	@Order(2)
	void ownerJoiningTheServerIsAnnouncedAndRunsOnOwnerJoin() {
		// Bob joins first so that the owner announcement can be checked on a player who is not the
		// owner.
		h.type("Bob /ps join Ann");
		h.await("[Bob] §6[PS] §aJoining the server...");
		h.await("Ann > Sync Complate!");
		h.type("Ann /ps join");
		h.await("[Bob] §6[PS] §eThe owner joined the server");
		h.await("[Ann] §6[PS] §eThe owner joined the server");
		h.await("Ann > 0Day/s added to player Ann");
		assertEquals("Ann", h.proxy.getPlayer("Ann").getServer().getInfo().getName());
	}

	@Test
	@Order(3)
	void sendcmdGoesToTheServerConsole() throws Exception {
		h.type("Ann /ps sendcmd ps-addtime Ann 2");
		h.await("[Ann] §6[PS] §eCommand sent");
		h.await("Ann > 2Day/s added to player Ann");
		// 32 days is the 30 days given at creation plus the 2 just added; the 0-day add on join
		// changed nothing.
		assertEquals(Hosts.date(32), h.query("SELECT EXPIRE FROM PS_Expire WHERE NICK=?", "Ann"));
		// The psa form names the server before the command. The answers checked here come from the
		// player server's console, not from the proxy.
		h.type("psa sendcmd Ann ps-addtime Nobody 1");
		h.await("Ann > Player Nobody not found");
		h.type("psa sendcmd Ann ps-addtime Ann");
		h.await("Ann > Invlaid Arguments");
		h.type("Ann /ps pslist");
		h.await("[Ann] §e- Ann");
	}

	@Test
	@Order(4)
	void stopMovesThePlayersToTheLobbyAndStartRunsItAgain() {
		h.type("Ann /ps stop");
		h.await("[Ann] §6[PS] §eStopping the server...");
		// A second stop while the first is still under way must not fail inside the proxy's
		// command handling.
		h.type("Ann /ps stop");
		assertFalse(h.saw("internal error"));
		// Bob is moved to the lobby rather than disconnected when the server goes down.
		Hosts.until(() -> h.proxy.getPlayer("Bob").getServer().getInfo().getName().equals("lobby"), "Bob in the lobby");
		// The server leaves the proxy's list only after its process has ended.
		Hosts.until(() -> h.proxy.getServerInfo("Ann") == null, "Ann out of the server list");
		h.type("Ann /ps start");
		h.await("[Ann] §6[PS] §aYour server is started");
		h.await("Ann > Done! Listening on port " + port);
		h.type("Ann /ps start");
		h.await("[Ann] §6[PS] §cYour server is already started");
	}

	@Test
	@Order(5)
	void killEndsTheServerAtOnce() {
		h.type("Ann /ps kill");
		h.await("[Ann] §6[PS] §eKilling the server...");
		h.await("Server stopped: Ann");
		h.type("Ann /ps join");
		// After the kill the server is gone from the proxy's list, so join reports it offline.
		h.await("The server is offline");
	}

	@Test
	@Order(6)
	void psaStopsAndKillsAnyServer() {
		for (String command : new String[] { "psa stop Ann", "psa kill Ann", "psa stopall" }) {
			h.type("Ann /ps start");
			h.await("Ann > Done!");
			h.type(command);
			// it leaves the managed list at once
			h.type("Ann /ps pslist");
			h.await("No server is online");
			// Each round waits for the server to leave the proxy's list, so the next round's start
			// begins from a stopped server.
			Hosts.until(() -> h.proxy.getServerInfo("Ann") == null, "Ann's server to stop");
		}
	}

	@Test
	@Order(7)
	void deleteKillsTheServerAndRemovesRowAndFolder() throws Exception {
		h.type("Ann /ps start");
		h.await("Ann > Done!");
		h.type("Ann /ps delete");
		h.await("[Ann] §6[PS] §eDeleting the server...");
		h.await("Server stopped: Ann");
		// The expected path is built from h.data, which is absolute because Hosts builds it from
		// an absolute directory.
		h.await("Folder deleted: " + h.data + "/servers/Ann");
		assertNull(h.query("SELECT Nick FROM PS_Main WHERE Nick=?", "Ann"));
		assertFalse(new File(h.data, "servers/Ann").exists());
		h.type("Bob /ps create");
		h.await("Bob > Done!");
		// psa remove is the admin path to the same deletion, checked here on Bob's fresh server.
		h.type("psa remove Bob");
		h.await("Folder deleted: " + h.data + "/servers/Bob");
		assertNull(h.query("SELECT Nick FROM PS_Main WHERE Nick=?", "Bob"));
	}

	@Test
	@Order(8)
	void autoStopShutsDownServersEmptyOnTwoChecks() throws Exception {
		for (String owner : new String[] { "Cy", "Dee" }) {
			h.type(owner + " /ps create");
			h.await(owner + " > Done!");
		}
		h.type("Cy /ps join");
		h.await("[Cy] §6[PS] §eThe owner joined the server");
		h.run("AutoStop");
		// The pause gives any stop caused by the first check time to appear in the output before
		// asserting that none did.
		Thread.sleep(1000);
		assertFalse(h.saw("Server stopped"));
		// On the second check, Dee's server, which had no player at either check, is stopped,
		// while Cy's, with its owner in it, keeps running.
		h.run("AutoStop");
		h.type("Cy /ps pslist");
		h.await("[Cy] §e- Cy");
		assertFalse(h.saw("§e- Dee"));
		Hosts.until(() -> h.proxy.getServerInfo("Dee") == null, "Dee's server to stop");
		assertFalse(h.saw("Server stopped: Cy"));
	}

	@Test
	@Order(9)
	void disableKillsEveryServer() throws Exception {
		// The port is read before end, because the loop below polls it until nothing accepts
		// connections.
		String cy = h.query("SELECT Port FROM PS_Main WHERE Nick=?", "Cy");
		h.type("end");
		h.await("Killing \"Cy\"");
		// A refused connection counts as success; the loop keeps trying while a socket to Cy's
		// port still opens.
		Hosts.until(() -> {
			try (Socket socket = new Socket("localhost", Integer.parseInt(cy))) {
				return false;
			} catch (Exception e) {
				return true;
			}
		}, "Cy's server to end");
	}
}
