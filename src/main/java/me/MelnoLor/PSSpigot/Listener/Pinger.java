package me.MelnoLor.PSSpigot.Listener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The server-list ping of a Minecraft server, in the legacy form that every 1.12 server answers:
 * its MOTD and players online/max, or OFFLINE when nothing answers.
 */
public class Pinger {

	public static String getMOTD(String ip, int port) {
		String[] data = ping(ip, port);
		return data == null ? "OFFLINE" : data[3];
	}

	public static String getONLINE(String ip, int port) {
		String[] data = ping(ip, port);
		return data == null ? "OFFLINE" : data[4] + "/" + data[5];
	}

	// The answer "§1", protocol, version, motd, online, max, split at its NUL chars; null if none
	private static String[] ping(String ip, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), 1000);
			socket.setSoTimeout(1000);
			OutputStream out = socket.getOutputStream();
			out.write(new byte[] { (byte) 0xFE, 0x01 });
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			if (in.read() != 0xFF) {
				return null;
			}
			char[] chars = new char[in.readUnsignedShort()];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = in.readChar();
			}
			String[] data = new String(chars).split("\0");
			return data.length < 6 ? null : data;
		} catch (IOException e) {
			return null;
		}
	}
}
