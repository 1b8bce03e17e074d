/*
 * Creates and deletes the folders of player servers under the plugin's data folder. copyNew builds
 * servers/<name> from template/<template>, makes sure plugins/isPS exists inside it and copies in
 * the jar of the plugin named ProPlayerServers; Remove deletes servers/<name> recursively.
 * Failures are printed or ignored, not thrown, so callers get no signal.
 */
package me.MelnoLor.PSBungee.Controll;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import me.MelnoLor.PSBungee.Main;

import org.apache.commons.io.FileUtils;

public class FileManager {
	public static void copyNew(String name, String template) {
		File newDir = new File(Main.getInstance().getDataFolder() + "/servers/" + name);
		if (!newDir.exists()) {
			try {
				// mkdir creates only the last level, so servers/ must already exist, and its
				// boolean result is not checked.
				newDir.mkdir();
			} catch (Exception e) {

			}
		}

		// A missing template is treated by copyFolder as a file, so Files.copy throws; the trace
		// is printed and the remaining steps still run.
		File from = new File(Main.getInstance().getDataFolder().toString() + "/template/" + template);
		File to = new File(Main.getInstance().getDataFolder().toString() + "/servers/" + name);
		try {
			copyFolder(from, to);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File makePlugin = new File(
				Main.getInstance().getDataFolder().toString() + "/servers/" + name + "/plugins");
		if (!makePlugin.exists()) {
			try {
				makePlugin.mkdir();
			} catch (Exception e) {

			}
		}
		File makePS = new File(Main.getInstance().getDataFolder().toString() + "/servers/" + name + "/plugins/isPS");
		if (!makePS.exists()) {
			try {
				makePS.mkdir();
			} catch (Exception e) {

			}
		}
		File to2 = new File(Main.getInstance().getDataFolder().toString() + "/servers/" + name + "/plugins/ProPlayerServers.jar");
		File from2 = Main.getInstance().getProxy().getPluginManager().getPlugin("ProPlayerServers").getFile();
		try {
			FileUtils.copyFile(from2, to2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void Remove(String name) {
		String dir = Main.getInstance().getDataFolder().toString() + "/servers/" + name;
		try {
			FileUtils.deleteDirectory(new File(dir));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Folder deleted: " + Main.getInstance().getDataFolder().toString() + "/servers/" + name);
	}

	/**
	 * Depth first: each directory is created at the destination before its children are copied,
	 * and files overwrite existing ones through REPLACE_EXISTING, so the copy merges into an
	 * existing folder rather than clearing it.
	 */
	private static void copyFolder(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			// if directory not exists, create it
			if (!dest.exists()) {
				dest.mkdir();
				System.out.println("Directory created :: " + dest);
			}

			// list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				// construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				// recursive copy
				copyFolder(srcFile, destFile);
			}
		} else {
			// if file, then copy it
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);

			System.out.println("File copied :: " + dest);
		}
	}
}
