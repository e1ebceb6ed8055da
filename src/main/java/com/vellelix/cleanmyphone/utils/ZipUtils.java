/*
 * Extracts zip archives into a folder, lists and picks out entries, and writes files or folder
 * trees into new archives. Extracted names are re-read from ISO-8859-1 bytes as GB2312. The output
 * paths of unzip, buildEntryFile and extractMatching go through checkInside, which throws
 * IOException when the canonical path falls outside the target folder. Writing uses two
 * recursions: addFileToZip names entries from the given files downward, and addEntryToZip, used by
 * zipDirectory, names them relative to the source folder's parent and keeps empty folders.
 */
package com.vellelix.cleanmyphone.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 1,048,576 bytes; the copy buffer in extractMatching and both the buffer and the stream size
     * when writing through addFileToZip, zipFiles and zipFilesWithComment.
     */
    private static final int BUFFER_SIZE = 1024 * 1024; // 1M Byte

    /**
     * 解压缩功能. 将zipFile文件解压到folderPath目录下.
     *
     * @throws IOException
     */
    public static int unzip(File zipFile, String folderPath) throws IOException {


        //目标目录
        File desDir = new File(folderPath);
        // Creates the target folder with all missing parents; unzip returns 0 whenever it does not
        // throw.
        if (!desDir.exists()) {
            new File(folderPath).mkdirs();

        }

        ZipFile zf = new ZipFile(zipFile);
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            if (entry.isDirectory()) {
                // Directory entry names end in a slash; mkdir makes only the last level, and file
                // entries later create their own parent folders through buildEntryFile.
                String path = folderPath + "/" + entry.getName();
                String decodedPath = new String(path.getBytes("8859_1"), "GB2312");
                new File(checkInside(desDir, new File(decodedPath))).mkdir();
                continue;
            }
            // buildEntryFile builds and checks the output path and creates its parent folders
            // before the stream opens.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(buildEntryFile(folderPath, entry.getName())));
            InputStream is = new BufferedInputStream(zf.getInputStream(entry));

            int readLen = 0;
            byte[] buf = new byte[1024];
            // Copies in 1,024-byte chunks until read returns -1.
            while ((readLen = is.read(buf, 0, 1024)) != -1) {
                os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
        }
        zf.close();

        return 0;

    }

    /**
     * 创建解压后的数据文件.
     *
     * @param outputDir
     * @param zipEntryName
     * @return
     */
    public static File buildEntryFile(String outputDir, String zipEntryName) throws IOException {

        // Splits on slashes, re-decodes each folder segment and the file name as GB2312, and
        // rebuilds the path under outputDir: for outputDir /out and entry a/b/c.txt the folders
        // /out/a/b are made and /out/a/b/c.txt is returned.
        String[] arr = zipEntryName.split("/");
        File file = new File(outputDir);
        File ret;

        // A name without a slash, such as c.txt, is used as it is, without re-decoding, giving
        // /out/c.txt.
        if (arr.length > 1) {

            for (int i = 0; i < arr.length - 1; i++) {
                String segment = arr[i];

                try {
                    // If GB2312 is not supported the segment stays as read.
                    segment = new String(segment.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                file = new File(file, segment);

            }

            if (!file.exists()) {

                // Folders are checked against outputDir before mkdirs, so a segment such as ..
                // cannot create them outside it.
                new File(checkInside(new File(outputDir), file)).mkdirs();
            }

            String fileName = arr[arr.length - 1];
            try {
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ret = new File(file, fileName);

        } else {
            ret = new File(file, zipEntryName);

        }
        // The finished path is checked too; for example a/.. resolves to outputDir itself, which
        // is refused.
        return new File(checkInside(new File(outputDir), ret));
    }

    /**
     * The canonical path of file, which must lie inside dir: an entry name such as "../x" that
     * leads out of the target folder is refused.
     */
    private static String checkInside(File dir, File file) throws IOException {
        // Canonical paths resolve .. and symbolic links before the comparison.
        String path = file.getCanonicalPath();
        // The separator suffix keeps a sibling such as /out2 from passing for /out and also
        // refuses the folder itself: /out/x passes, while /out/.. becomes / and fails.
        if (!path.startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Zip entry outside the target folder: " + file);
        }
        return path;
    }

    /**
     * @param entry
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getEntryComment(ZipEntry entry) throws UnsupportedEncodingException {
        // Turns the comment into GB2312 bytes and reads each byte back as one ISO-8859-1 char, the
        // reverse of the re-decoding used on extraction; characters GB2312 cannot encode become ?.
        return new String(entry.getComment().getBytes("GB2312"), "8859_1");
    }

    /**
     * 返回zipFile的文件列表.
     *
     * @param zipFile
     * @return
     * @throws IOException
     */
    public static ArrayList<String> listEntryNames(File zipFile) throws IOException {

        ArrayList<String> list = new ArrayList<String>();

        // openEntries opens the archive; the names come in the archive's own order.
        Enumeration<?> entries = openEntries(zipFile);
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // ZipFile has already decoded the name; re-encoding it would garble non-ASCII names.
            String entryName = entry.getName();
            list.add(entryName);
        }
        return list;

    }

    /**
     * 解压缩zip文件中名称包含match的条目,并返回解压后文件列表.
     *
     * @param zipFile
     * @param destPath
     * @param match
     * @return
     * @throws IOException
     */
    public static ArrayList<File> extractMatching(File zipFile, String destPath, String match) throws IOException {
        // Only the last level of destPath is created here; the missing parents of each entry are
        // made below.
        ArrayList<File> files = new ArrayList<File>();
        File pathFile = new File(destPath);
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }

        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {

                ZipEntry entry = (ZipEntry) entries.nextElement();
                //匹配特定文件解压缩
                if (entry.getName().contains(match)) {

                    InputStream in = zip.getInputStream(entry);
                    String entryPath = destPath +
                            File.separator +
                            entry.getName();
                    // The whole path, destPath included, goes through the ISO-8859-1 to GB2312
                    // step before checkInside.
                    entryPath = new String(entryPath.getBytes("8859_1"), "GB2312");
                    File entryFile = new File(checkInside(pathFile, new File(entryPath)));
                    if (!entryFile.exists()) {
                        File parent = entryFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        entryFile.createNewFile();
                    }
                    OutputStream out = new FileOutputStream(entryFile);
                    int read;
                    byte[] buff = new byte[BUFFER_SIZE];

                    // Copies with the 1 MiB buffer until read returns 0 or less; the returned list
                    // holds the files in archive order.
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                    in.close();
                    out.close();
                    files.add(entryFile);
                }
            }
        } finally {
            // The archive is closed even when a copy throws.
            zip.close();
        }
        return files;
    }

    /**
     * 将文件或者目录添加到zip文件.
     *
     * @param srcFile
     * @param zos
     * @param baseName
     * @throws IOException
     */
    private static void addFileToZip(File srcFile, ZipOutputStream zos, String baseName) throws IOException {

        // ZipOutputStream writes the name in UTF-8, so every character of it is kept.
        String entryName = baseName + (baseName.trim().length() == 0 ? "" : File.separator) + srcFile.getName();

        // Folders add no entry of their own and recurse with their name as the new base, so folder
        // d holding f.txt gives the single entry d/f.txt and an empty folder leaves nothing.
        if (srcFile.isDirectory()) {

            for (File file : srcFile.listFiles()) {
                addFileToZip(file, zos, entryName);
            }

        } else {
            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile), BUFFER_SIZE);

            // Each file entry is opened, filled through the 1 MiB buffered reader and closed
            // before the next one starts.
            zos.putNextEntry(new ZipEntry(entryName));

            while ((len = in.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
            in.close();
            zos.flush();
            zos.closeEntry();
        }
    }

    /**
     * path + base names the file on disk and base alone is the entry name, so entries are relative
     * to path; nothing happens when zos is null.
     */
    private static void addEntryToZip(String path, String base, ZipOutputStream zos)
            throws IOException {

        if (zos != null) {
            File f = new File((path + base));
            if (f.isFile()) {
                ZipEntry entry = new ZipEntry(base);
                FileInputStream istr = new FileInputStream(f);

                zos.putNextEntry(entry);
                byte[] buf = new byte[4096]; // Create a buffer for copying
                int bytesRead;
                while ((bytesRead = istr.read(buf)) != -1) // Copy bytes
                    zos.write(buf, 0, bytesRead);
                istr.close();
                zos.closeEntry();

            } else {
                String[] list = f.list();
                // An empty folder still gets an entry, named base plus a separator, so it survives
                // extraction.
                if (list.length <= 0) {
                    ZipEntry entry = new ZipEntry((base + File.separator));
                    zos.putNextEntry(entry);
                    zos.closeEntry();
                }
                for (int i = 0; i < list.length; i++) {
                    // Recurses with base extended by the child's name: for path /sdcard/ and base
                    // logs, child a.txt becomes entry logs/a.txt.
                    addEntryToZip(path, base + File.separator + list[i], zos);
                }
            }
        }

    }

    /**
     * 将文件列表以不压缩的方式存入zip文件
     */
    public static void zipFiles(ArrayList<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
        // Level 0 turns compression off, so each file is stored at its full size.
        zos.setLevel(0);

        for (File file : files) {
            addFileToZip(file, zos, "");
        }

        zos.close();
    }

    public static void zipFilesWithComment(ArrayList<File> files, File zipFile, String comment)
            throws IOException {

        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));

        for (File file : files) {
            addFileToZip(file, zos, "");
        }
        // The archive comment is written with the central directory when close runs, so it has to
        // be set before close.
        zos.setComment(comment);
        zos.close();

    }

    public static String getEntryName(ZipEntry entry)
            throws UnsupportedEncodingException {
        // The same byte reinterpretation as getEntryComment, applied to the entry name.
        return new String(entry.getName().getBytes("GB2312"), "8859_1");
    }

    public static Enumeration<?> openEntries(File zipFile) throws IOException {

        ZipFile zf = new ZipFile(zipFile);
        return zf.entries();

    }

    public static void zipDirectory(String sourceDirToCompress, String pathName)
            throws IOException {

        final ZipOutputStream zos = new ZipOutputStream(
                new FileOutputStream(pathName));


        File sourceDirectory = new File(sourceDirToCompress);

        // Splits the source into its parent folder plus a separator and its own name, so every
        // entry starts with the folder's name: /sdcard/logs gives entries under logs/.
        addEntryToZip(sourceDirectory.getParent()
                + File.separator, sourceDirectory.getName(), zos);

        // finish writes the central directory; close then closes the file stream.
        zos.finish();
        zos.close();
    }
}
