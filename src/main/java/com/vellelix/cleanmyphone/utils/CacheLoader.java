/*
 * Loads the cleaner's lookup data into shared MyApplication state and expands wildcard paths
 * against the file system. The four asset loaders share one pipeline. Each reads a bundled asset,
 * passes its bytes through AesUtils.encryptBytes and writes them into the app's files folder. It
 * then extracts one named entry with ZipUtils, parses that entry's newline- and tab-separated
 * lines, deletes both temporary files and stores the result through a MyApplication setter. Each
 * asset loader runs on its own thread and does nothing when the matching getter already returns a
 * non-empty collection.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.e.WhitelistDao;
import com.vellelix.cleanmyphone.model.FileEntry;
import com.vellelix.cleanmyphone.model.WhiteProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheLoader {
    public static final String processDirName = "process";

    /**
     * Expands a pattern holding one "<<<" marker into existing paths under directoryPath and
     * returns their absolute forms. Example: pattern "tmp/<<<log\d+/x" gives folder "tmp/" and
     * regex "log\d+"; an entry "log12" yields "tmp/log12/x", kept only if
     * directoryPath/tmp/log12/x exists. Returns an empty list when the pattern has no marker, the
     * folder is missing or existList is null; paths already in existList are left out.
     */
    public static ArrayList<String> matchFilesByPattern(String directoryPath,
                                                        String pattern, ArrayList<String> existList) {
        // The part after "<<<" up to the next '/' is a regex matched against the folder's entries
        ArrayList<String> data = new ArrayList<String>();
        if (pattern.contains("<<<")) {
            String folderPath = pattern.substring(0, pattern.indexOf("<<<"));
            String filePattern = pattern.substring(pattern.indexOf("<<<") + 3,
                    pattern.length());
            // A '/' at index 0 does not end the regex, so in that case the whole remainder after
            // the marker is used.
            if (filePattern.indexOf("/") > 0) {
                filePattern = filePattern.substring(0,
                        filePattern.indexOf("/"));
            }
            if (new File(directoryPath, folderPath).exists()) {
                File[] files = new File(directoryPath, folderPath)
                        .listFiles();
                // listFiles gives null for a plain file or an unreadable folder.
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        String fileName = f.getName();
                        String filePath = "";
                        // String.matches needs the whole entry name to match the regex, not just
                        // part of it.
                        if (fileName.matches(filePattern)) {
                            // replace swaps every occurrence of the marker plus regex text for the
                            // entry name, giving a path relative to directoryPath.
                            filePath = pattern.replace("<<<" + filePattern,
                                    fileName);
                        } else {
                            continue;
                        }
                        // The substituted path can reach deeper than the listed entry, so it is
                        // checked for existence again.
                        if (new File(directoryPath, filePath).exists()) {
                            DebugLog.logError(
                                    "matchPath",
                                    filePath);
                            // With a null existList nothing is ever added; otherwise existList
                            // filters out paths the caller already holds.
                            if (existList != null && !existList.contains(new File(directoryPath, filePath).getAbsolutePath())) {
                                data.add(new File(directoryPath, filePath).getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Starts five independent background threads and returns at once; none waits for another, so
     * callers cannot assume any cache is ready.
     */
    public static void loadAllCaches(Context context) {
        loadProcessWhiteList(context);
        loadCCache(context);
        loadApCache(context);
        loadAdCache(context);
        loadAkCache(context);
    }

    /**
     * True if any character falls in U+4E00–U+9FA5, the main CJK Unified Ideographs block; find()
     * stops at the first such character anywhere in the string. The regex is compiled again on
     * every call.
     */
    public static boolean containsChinese(String name) {
        String regex = "[\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

    public static final String akFileName = "ak.png";

    /**
     * Seeds the process whitelist with the default input method's package, marked checked, guarded
     * by the persisted "initProcessWhiteList" flag. The flag is written only after addProcesses
     * returns, so a failure before that lets a later call try again.
     */
    public static void loadProcessWhiteList(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (PreferenceUtils.getBooleanOrFalse(context, "initProcessWhiteList")) {
                    return;
                }
                ArrayList<WhiteProcess> list = new ArrayList<WhiteProcess>();
                String defaultName = Settings.Secure
                        .getString(
                                context.getContentResolver(),
                                Settings.Secure.DEFAULT_INPUT_METHOD);
                // The setting holds a component name such as "com.example.ime/.ImeService", and
                // the text before '/' is the package. A null, empty or slash-less value adds
                // nothing, yet the flag is still set, so seeding is not retried.
                if (!TextUtils.isEmpty(defaultName) && defaultName.contains("/")) {
                    defaultName = defaultName.substring(0, defaultName.indexOf("/"));
                    WhiteProcess whiteProcess = new WhiteProcess();
                    whiteProcess.checked = true;
                    whiteProcess.packageName = defaultName;
                    list.add(whiteProcess);
                }
                WhitelistDao.getInstance().addProcesses(context, list);
                PreferenceUtils.putBoolean(context, "initProcessWhiteList", true);
            }
        }).start();
    }

    /**
     * Fills the application's whitelist with the distinct lines of the extracted "ak" entry,
     * unless a non-empty whitelist is already present.
     */
    public static void loadAkCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = MyApplication.getInstance()
                        .getWhiteList();
                if (list == null || list.size() == 0) {
                    list = new ArrayList<String>();
                    byte[] bFile = FileUtils.readAssetBytes(context,
                            akFileName);
                    // Any exception from reading, writing, extracting or parsing is printed and
                    // swallowed. The delete steps after the failure point are skipped, and the
                    // list is still stored below with whatever lines were added.
                    try {
                        byte[] decryData = AesUtils
                                .encryptBytes(bFile);
                        File copyFile = new File(context.getFilesDir(), akFileName);
                        FileUtils.writeBytesToFile(
                                context,
                                copyFile.getAbsolutePath(),
                                decryData);
                        ZipUtils.extractMatching(copyFile,
                                 copyFile.getParent(),
                                "ak");
                        String[] lines = FileUtils.readFileText(context, new File(copyFile.getParent(), "ak"))
                                .split("\n");
                        if (lines != null) {
                            for (String key : lines) {
                                // contains keeps the list free of duplicates, but at linear cost
                                // per line, so loading n lines takes about n²/2 comparisons.
                                if (!list.contains(key)) {
                                    list.add(key);
                                }
                            }
                        }
                        // Both the written copy and the extracted entry are removed, leaving only
                        // the in-memory list.
                        copyFile.delete();
                        new File(copyFile.getParent(), "ak").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty list is stored when nothing loaded, so a later call sees it as
                    // empty and loads again.
                    MyApplication.getInstance().setWhiteList(list);
                }
            }
        }).start();
    }

    public static final String cFileName = "c.png";

    /**
     * Groups FileEntry records from the extracted "c" entry into the application's appGroups map,
     * keyed by each line's first tab field.
     */
    public static void loadCCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getLanguage is "zh" for every Chinese locale whatever the country, e.g. both
                // zh_CN and zh_TW.
                boolean isCn = Locale.getDefault().getLanguage()
                        .equalsIgnoreCase("zh");
                HashMap<String, ArrayList<FileEntry>> appGroups = MyApplication.getInstance().getAppGroups();
                if (appGroups == null || appGroups.size() == 0) {
                    try {
                        byte[] bFile = FileUtils.readAssetBytes(context,
                                cFileName);
                        byte[] decryData = AesUtils
                                .encryptBytes(bFile);
                        File copyFile = new File(context.getFilesDir(), cFileName);
                        FileUtils.writeBytesToFile(context,
                                copyFile.getAbsolutePath(),
                                decryData);

                        ZipUtils.extractMatching(copyFile,
                                 copyFile.getParent(),
                                "c");
                        String[] lines = FileUtils.readFileText(context, new File(copyFile.getParent(), "c"))
                                .split("\n");
                        if (lines != null) {
                            for (String line : lines) {
                                // Field layout: 0 is the group key, 1 the text checked for
                                // Chinese, 2 the app name, 3 the file name. A line with fewer than
                                // four fields throws, ending the loop through the catch; groups
                                // added before it are kept and still stored.
                                String[] details = line.split("\t");
                                // Outside a Chinese locale, a line whose second field holds a CJK
                                // ideograph is dropped entirely.
                                if (!isCn && containsChinese(details[1])) {
                                    DebugLog.logDebug("cache中文", details[1]);
                                    continue;
                                }
                                ArrayList<FileEntry> list = appGroups.get(details[0]);
                                if (list == null) {
                                    list = new ArrayList<FileEntry>();
                                }
                                FileEntry entry = new FileEntry();
                                entry.appName = details[2];
                                entry.fileName = details[3];
                                list.add(entry);
                                // put runs for every line: for a known key it stores the same list
                                // again, and for a new key it adds the fresh list.
                                appGroups.put(details[0], list);
                            }
                        }
                        copyFile.delete();
                        new File(copyFile.getParent(), "c").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApplication.getInstance().setAppGroups(appGroups);
                }
            }
        }).start();
    }

    public static final String apFileName = "ap.png";

    /**
     * Builds the application's cacheGroups map from the extracted "ap" entry, keyed by the third
     * tab field of each line.
     */
    public static void loadApCache(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isCn = Locale.getDefault().getLanguage()
                        .equalsIgnoreCase("zh");
                HashMap<String, ArrayList<FileEntry>> cacheGroups = MyApplication
                        .getInstance().getCacheGroups();
                if (cacheGroups == null || cacheGroups.size() == 0) {
                    try {
                        byte[] bFile = FileUtils.readAssetBytes(
                                context, apFileName);
                        byte[] decryData = AesUtils
                                .encryptBytes(bFile);
                        File copyFile = new File(context.getFilesDir(), apFileName);
                        FileUtils.writeBytesToFile(context,
                                copyFile.getAbsolutePath(),
                                decryData);
                        ZipUtils.extractMatching(copyFile,
                                copyFile.getParent(),
                                "ap");
                        String[] lines = FileUtils.readFileText(context, new File(copyFile.getParent(), "ap"))
                                .split("\n");
                        if (lines != null) {
                            for (String line : lines) {
                                String[] details = line.split("\t");
                                // Field layout differs from loadCCache: 1 is the app name, 2 the
                                // group key and 3 the file name, while field 0 is not read.
                                ArrayList<FileEntry> list = cacheGroups.get(details[2]);
                                if (list == null) {
                                    list = new ArrayList<FileEntry>();
                                }
                                FileEntry entry = new FileEntry();
                                entry.appName = details[1];
                                // The Chinese check runs after the group list was looked up but
                                // before it is changed or put back, so a skipped line leaves the
                                // map untouched.
                                if (!isCn
                                        && containsChinese(entry.appName)) {
                                    DebugLog.logDebug(
                                            "junk中文",
                                            entry.appName);
                                    continue;
                                }
                                entry.fileName = details[3];
                                list.add(entry);
                                cacheGroups.put(details[2], list);
                            }
                        }
                        copyFile.delete();
                        new File(copyFile.getParent(), "ap").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApplication.getInstance().setCacheGroups(cacheGroups);
                }
            }
        }).start();
    }

    public static final String adFileName = "ad.png";

    /**
     * Loads a flat list of FileEntry records from the extracted "ad" entry; unlike the other
     * loaders, lines are neither grouped, deduplicated nor filtered by locale.
     */
    public static void loadAdCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileEntry> cachedItems = MyApplication.getInstance().getCachedItems();
                if (cachedItems == null || cachedItems.size() == 0) {
                    cachedItems = new ArrayList<FileEntry>();
                    try {
                        byte[] bFile = FileUtils.readAssetBytes(context,
                                adFileName);
                        byte[] decryData = AesUtils
                                .encryptBytes(bFile);
                        File copyFile = new File(context.getFilesDir(), adFileName);
                        FileUtils.writeBytesToFile(context,
                                copyFile.getAbsolutePath(),
                                decryData);
                        ZipUtils.extractMatching(copyFile,
                                 copyFile.getParent(),
                                "ad");
                        String[] lines = FileUtils.readFileText(context,
                                 new File(copyFile.getParent(), "ad")).split("\n");
                        if (lines != null) {
                            for (String line : lines) {
                                // Field 0 is the file name and field 1 the app name. split("\n")
                                // drops trailing empty lines, but an empty line in the middle has
                                // one field and throws, ending parsing through the catch.
                                String[] details = line.split("\t");
                                FileEntry fileEntry = new FileEntry();
                                fileEntry.appName = details[1];
                                fileEntry.fileName = details[0];
                                cachedItems.add(fileEntry);
                            }
                        }
                        copyFile.delete();
                        new File(copyFile.getParent(), "ad").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored even when a failure left it partly filled; an empty result makes the
                    // next call load again.
                    MyApplication.getInstance().setCachedItems(cachedItems);
                }
            }
        }).start();
    }
}
