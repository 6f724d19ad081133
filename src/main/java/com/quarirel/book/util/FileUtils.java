/*
 * Static file helpers: recursive directory deletion, writing a string to a file, reading a file
 * into a byte array, creating a .nomedia marker, and hashing text through DigestHelper. I/O errors
 * in reads and writes come back as null or false, with the stack trace printed, instead of being
 * thrown.
 */
package com.quarirel.book.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class FileUtils {
	private static final String TAG = FileUtils.class.getName();

	/**
	 * Deletes children depth-first, then dir itself, and returns false at the first child that
	 * cannot be removed, leaving the remaining entries in place. For a plain file or a missing
	 * path, listFiles gives null, so only dir.delete() runs.
	 */
	public static boolean deleteDir(File dir) {
		boolean result = false;

		File[] listFiles = dir.listFiles();

		if (listFiles != null) {
			for (int i = 0; i < listFiles.length; i++) {

				File child = listFiles[i];

				if (child.isFile()) {
					if (child.delete()) {
						continue;
					} else {
						return result;
					}
				}

				if (deleteDir(child)) {
					continue;
				} else {
					return result;
				}

			}
		}

		result = dir.delete();
		return result;
	}

	/**
	 * Writes the string in content to the file at path.
	 */
	public static boolean writeFile(String content, String path) {
		boolean result = false;

		File file = new File(path);
		// path must include a parent directory; any missing parents are created.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			// Copies through an 8192-char buffer; FileWriter truncates an existing file and writes
			// in the platform default charset.
			reader = new BufferedReader(new StringReader(content));
			writer = new BufferedWriter(new FileWriter(file));

			char[] buffer = new char[8192];
			while (true) {
				int n = reader.read(buffer);
				if (n == -1) {
					break;
				}
				writer.write(buffer, 0, n);
			}

			writer.flush();
			result = true;
		} catch (Exception ex) {
			Log.d(TAG, "write " + path + " data failed!");
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Returns the whole file, or null when the path is null, empty or missing, when the file
	 * cannot be opened, or when a read fails.
	 */
	public static byte[] readBytes(String path) {
		InputStream stream = openInputStream(path);
		byte[] bytes = null;
		if (stream != null) {
			BufferedInputStream input = new BufferedInputStream(
					stream);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				do
				{
					n = input.read(buffer);
					if (n == -1)
						break;
					output.write(buffer, 0, n);
				} while (true);
				bytes = output.toByteArray();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					input.close();
				} catch (IOException e) {
				}
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}

		return bytes;
	}

	public static String digest(String text)
	{
		if (text != null)
			return DigestHelper.digest(text);
		return null;
	}

	/**
	 * Adds a trailing slash if needed. The empty .nomedia file keeps Android's media scanner out
	 * of the directory, and a failure to create it is ignored.
	 */
	public static void createNoMediaFile(String dirPath)
	{
		String pathString = dirPath;
		if (!dirPath.endsWith("/"))
			pathString = pathString + "/";
		boolean exist = new File(pathString + ".nomedia").exists();
		if (!exist) {
			try {
				new File(pathString + ".nomedia").createNewFile();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Yields null instead of throwing when the path is null, empty, absent, or cannot be opened,
	 * such as a directory.
	 */
	private static InputStream openInputStream(String path) {
		String existingPath = null;
		FileInputStream stream = null;
		if ((path != null) && (path.length() > 0)) {
			File file = new File(path);
			boolean exists = file.exists();
			if (exists)
				existingPath = path;
		}
		if (existingPath != null) {
			File file = new File(existingPath);
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				stream = null;
			}
		}

		return stream;

	}
}
