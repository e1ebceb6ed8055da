package com.vellelix.cleanmyphone.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

	/**
	 * Returns the command's stdout with each line followed by '\n', or "" on an exception. Output
	 * is read to the end before waitFor, and a nonzero exit is only logged.
	 */
	public static String runCommand(String command) {
		StringBuilder sb = new StringBuilder("");
		try {
			Process mProcess = Runtime.getRuntime().exec(command);
			InputStream mInputStream = mProcess.getInputStream();
			InputStreamReader mInputStreamReader = new InputStreamReader(
					mInputStream);
			BufferedReader mBufferedReader = new BufferedReader(
					mInputStreamReader);
			String line;
			while ((line = mBufferedReader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
			try {
				if (mProcess.waitFor() != 0) {
					System.err.println("exit value = " + mProcess.exitValue());
				}
			} catch (InterruptedException e) {
				System.err.println(e);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
