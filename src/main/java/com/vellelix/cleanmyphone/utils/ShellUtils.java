/*
 * Runs external commands through Runtime.exec and reads their standard output. One helper collects
 * all output, one starts a command without waiting, and two run ps and parse its lines to test for
 * a process name or to collect its PIDs. copyRawResource writes a raw resource to a file and then
 * makes it executable through execShell. Failures are caught and logged or ignored, and callers
 * get an empty string, false or an empty list instead.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellUtils {

	/**
	 * Runtime.exec(String) splits the command on whitespace and starts it without a shell, so
	 * pipes and redirection are not interpreted. Each stdout line is kept with a trailing newline.
	 * A non-zero exit is only printed to stderr, and the gathered output is still returned; any
	 * exception gives an empty string.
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

    /**
     * Copies only when the target is missing or forceCover is set, in 1 KB chunks, then runs chmod
     * 755 on the path so the file can be executed.
     */
    public static void copyRawResource(Context context, File path, int resourceId, boolean forceCover) {
        if (!path.exists() || forceCover) {
            try {
                InputStream inputStream = context.getResources().openRawResource(resourceId);
                FileOutputStream fileOutputStream = new FileOutputStream(path);

                byte[] buffer = new byte[1024];

                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();

                execShell("chmod 755 " + path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the command and returns at once, without waiting for it or reading its output.
     */
    public static void execShell(String cmd) {
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void consumePids(List<Integer> pids)
    {
        for(Integer pid : pids) {
            pid.intValue();
        }
    }

    /**
     * The pattern takes the text from the first whitespace-bounded state letter (D, N, R, S, T or
     * Z) to the end of a ps line as the process name. For example, a line ending in " S
     * com.example.app" yields com.example.app. The map serves as a set, and the name must match
     * exactly.
     */
    public static boolean isProcessRunning(String processName) {
        boolean isRunning = false;
        Pattern processPattern = Pattern.compile("(\\d+).+?\\s+[DNRSTZ]\\s+(.+)$");
        Map<String, String> runningProcs = new HashMap<String, String>();
        Process proc;
        try {
            proc = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = processPattern.matcher(line);
                if (m.find()) {
                    runningProcs.put(m.group(2), null);
                }
            }

            if (runningProcs.containsKey(processName)) {
                isRunning = true;
            }

            reader.close();
            proc.destroy();
        } catch (IOException ignored) {
        }

        return isRunning;
    }

    /**
     * Reads the ps header to find which space-separated column is PID, defaulting to 1 when the
     * header lacks PID or PPID. It then takes that column from every later line containing
     * processName anywhere. For example, header USER PID PPID gives index 1, and com.example also
     * matches com.example:remote. A non-numeric token in that column throws an uncaught
     * NumberFormatException, and no header gives an empty list.
     */
    public static List<Integer> findPidsByName(String processName)    {
        Process process = null;
        BufferedReader reader = null;
        List<Integer> pids = new ArrayList<Integer>();
        try {
            process = Runtime.getRuntime().exec("ps");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int pidIdx = 1;

            String line = reader.readLine();
            if (line != null) {
                // The first line is the header; locate the PID column in it
                String columnTitles = line.toUpperCase(Locale.ENGLISH);
                if (columnTitles.contains("PID") && columnTitles.contains("PPID")) {
                    StringTokenizer st = new StringTokenizer(columnTitles, " ", false);
                    int tokenCount = st.countTokens();
                    String token;
                    for (int i = 0; i < tokenCount; i++) {
                        token = st.nextToken();
                        if ("PID".equals(token)) {
                            pidIdx = i;
                            break;
                        }
                    }
                }

                while ((line = reader.readLine()) != null) {
                    if (line.contains(processName)) {
                        StringTokenizer st = new StringTokenizer(line, " ", false);
                        int tokenCount = st.countTokens();
                        String token;
                        for (int i = 0; i < tokenCount; i++) {
                            token = st.nextToken();
                            if (i == pidIdx) {
                                int pid = Integer.parseInt(token);
                                pids.add(pid);
                            }
                        }
                    }
                }
            }

        } catch (IOException ignored) { }
        finally {
            // Runs after success and after an IOException alike, closing the reader and destroying
            // the ps process.
            try{
                if( reader != null ) {
                    reader.close();
                }
            } catch ( IOException ignored ) { }
            if(process != null) {
                process.destroy();
            }
        }
        return pids;
    }
}
