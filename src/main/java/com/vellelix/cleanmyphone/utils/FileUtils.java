/*
 * Measures, scans, deletes and copies files for storage cleaning, and reads or writes text and
 * bytes from files and assets. Recursive walks compute tree sizes, file counts, emptiness and
 * matching APK installers. buildEmptyFolderItem and buildThumbnailsItem scan the primary storage
 * root and, when present, the removable card root from StorageUtils. Each packs the found paths,
 * their total size and formatted size text into a ProcessGroup, or returns null when nothing was
 * found. deleteAll accepts such a path list. Most I/O errors are printed and swallowed, so callers
 * see empty or null results; copyFile instead throws.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.vellelix.cleanmyphone.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils {
	public static boolean isExternalStorageMounted() {

		// Only the fully mounted state counts. A read-only mount returns false.
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	/**
	 * A tree is empty when it holds no regular file at any depth, so folders that contain only
	 * empty folders still count as empty. The walk stops at the first file found. A directory
	 * whose listing returns null also counts as empty.
	 */
	public static boolean isDirectoryEmpty(File dir) {
		File[] listFile = dir.listFiles();
		boolean isEmpty = true;
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					if (!isDirectoryEmpty(new File(listFile[i].getAbsolutePath()))) {
						isEmpty = false;
						break;
					}
				} else if (listFile[i].isFile()) {
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;
	}
	
	/**
	 * Uses binary units: sizes above 1073741824 bytes show in GB, everything else in MB with one
	 * decimal. 1572864 bytes gives "1.5MB", and exactly 1 GiB still gives "1024.0MB". The decimal
	 * separator follows the default locale.
	 */
	public static String formatSize(long size) {
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");

		String sizeString = "";

		if (size > 1024 * 1024 * 1024) {
			float tGB = size / (1024f * 1024f * 1024f);
			sizeString = decimalFormat.format(tGB) + "GB";
		} else {
			float tMB = size / (1024f * 1024f);
			sizeString = decimalFormat.format(tMB) + "MB";
		}
		return sizeString;
	}

	/**
	 * Sums file lengths over the whole tree; directory entries themselves add nothing. A plain
	 * file returns its own length. A missing path or an unlistable directory returns 0.
	 */
	public static long calculateSize(File thesize) {
		long size = 0;
		if(thesize.exists() && thesize != null && thesize.exists()) {
			if (thesize.isDirectory()) {
				File flist[] = thesize.listFiles();
				if(flist != null) {
					for (int i = 0; i < flist.length; i++) {
						if (flist[i].isDirectory()) {
							size = size + calculateSize(flist[i]);
						} else {
							size = size + flist[i].length();
						}
					}
				}
			} else {
				size = thesize.length();
			}
		}
		return size;
	}
	
	/**
	 * The list must not be null. Each path is measured on its own with calculateSize.
	 */
	public static long totalSize(ArrayList<String> listPath) {
		long totalSize = 0;
		for(String path : listPath) {
			totalSize += calculateSize(new File(path));
		}
		return totalSize;
	}
	
	/**
	 * Counts every non-directory entry at any depth. A plain file counts as 1 and a missing path
	 * as 0.
	 */
	public static int countFiles(File countfile) {
		int count = 0;
		if(countfile.exists() && countfile != null && countfile.exists()) {
			if (countfile.isDirectory()) {
				File flist[] = countfile.listFiles();
				if(flist != null) {
					for (int i = 0; i < flist.length; i++) {
						if (flist[i].isDirectory()) {
							count = count + countFiles(flist[i]);
						} else {
							count++;
						}
					}
				}
			} else {
				count = 1;
			}
		}
		return count;
	}
	
	public static void copyFile(File sourceFile, File destFile)
			throws IOException {

		FileInputStream fInput = new FileInputStream(sourceFile);
		BufferedInputStream inBuff = new BufferedInputStream(fInput);

		FileOutputStream fOutput = new FileOutputStream(destFile);
		BufferedOutputStream outBuff = new BufferedOutputStream(fOutput);

		// Copies in 5 KB chunks. destFile is truncated first, and an IOException propagates to the
		// caller.
		byte[] buff = new byte[5 * 1024];

		int len;
		while ((len = inBuff.read(buff)) != -1) {
			outBuff.write(buff, 0, len);
		}

		outBuff.flush();

		// closing streams
		inBuff.close();
		outBuff.close();
		fOutput.close();
		fInput.close();
	}
	
	public static com.vellelix.cleanmyphone.model.ProcessGroup buildEmptyFolderItem(Context context) {
		
		com.vellelix.cleanmyphone.model.ProcessGroup pi = null;
		ArrayList<String> fileListPath = new ArrayList<String>();
		
		long total = 0;
		// Only direct children of each root are checked, and .android_secure is skipped. The total
		// adds each empty folder's own File.length(), as the file system reports it for a
		// directory entry.
		String path = StorageUtils.getExternalStoragePath();
		String externalPath = StorageUtils.getSdCardPath(context);
		
		boolean isExternalPathOk = true;
		// With no removable card path, only the primary root is scanned.
		if (TextUtils.isEmpty(externalPath)) {
			isExternalPathOk = false;
		}
		
		pi = new com.vellelix.cleanmyphone.model.ProcessGroup();
		pi.name = context.getString(R.string.clean_empty_folder);
		pi.iconRes = R.drawable.icon_ad;
		
		File mSdcard = new File(path);
		File[] listFileSdcard = mSdcard.listFiles();
		if(listFileSdcard != null && listFileSdcard.length > 0) {
			for(int i = 0; i < listFileSdcard.length; i++) {
				if(listFileSdcard[i].isDirectory() && !listFileSdcard[i].getName().equals(".android_secure")) {
					if(FileUtils.isDirectoryEmpty(listFileSdcard[i])) {
						fileListPath.add(listFileSdcard[i].getAbsolutePath());		
						total += listFileSdcard[i].length();
					}
				}
			}
		}
		
		if(isExternalPathOk) {
			File mExSdcard = new File(externalPath);
			File[] listExSdcard = mExSdcard.listFiles();
			
			if(listExSdcard != null && listExSdcard.length > 0) {
				for(int i = 0; i < listExSdcard.length; i++) {
					if(listExSdcard[i].isDirectory() && !listExSdcard[i].getName().equals(".android_secure")) {
						if(FileUtils.isDirectoryEmpty(listExSdcard[i])) {
							fileListPath.add(listExSdcard[i].getAbsolutePath());		
							total += listExSdcard[i].length();
						}
					}
				}
				
			}
		}

		// Returns null instead of a group with no paths when no empty folder was found.
		if (fileListPath.size() > 0) {
			pi.size = total;
			pi.paths = fileListPath;
			pi.sizeText = SizeFormatter.formatSizeShort(total);
		} else {
			pi = null;
		}
		
		
		
		return pi;
	}
	
	public static com.vellelix.cleanmyphone.model.ProcessGroup buildThumbnailsItem(Context context) {
		
		com.vellelix.cleanmyphone.model.ProcessGroup pi = null;
		
		
		String path = StorageUtils.getExternalStoragePath();
		
		String externalPath = StorageUtils.getSdCardPath(context);
		
		boolean isExternalPathOk = true;
		if (TextUtils.isEmpty(externalPath)) {
			isExternalPathOk = false;
		}
		
		// Paths are added straight to pi.paths, so ProcessGroup must start with a non-null paths
		// list.
		pi = new com.vellelix.cleanmyphone.model.ProcessGroup();
		pi.name = context.getString(R.string.clean_thumbnais);
		pi.iconRes = R.drawable.icon_ad;

		// A thumbnail directory counts only if it exists and holds more than 0 bytes. Its size
		// builds up in pi.size.
		File dirThumbnails = new File(path, "/DCIM/.thumbnails/");

		if (dirThumbnails.exists()) {
			
			long fileSize = calculateSize(dirThumbnails);
			if (fileSize > 0) {
				pi.size += fileSize;
				pi.paths.add(dirThumbnails.getAbsolutePath());
			}

		}
		
		if(isExternalPathOk) {
			// Same relative folder under the removable card root. Its size adds to any size
			// already found on primary storage.
			dirThumbnails = new File(externalPath, "/DCIM/.thumbnails/");
			if (dirThumbnails.exists()) {
				
				long fileSize = calculateSize(dirThumbnails);
				if (fileSize > 0) {
					pi.size += fileSize;					
					pi.paths.add(dirThumbnails.getAbsolutePath());
				}
			}
		}
		
		if (pi.paths.size() > 0) {
			pi.sizeText = SizeFormatter.formatSizeShort(pi.size);
		} else {
			pi = null;
		}
		
		
		return pi;
	}
	
	/**
	 * Children are deleted before their parent, so each directory is already emptied when its own
	 * delete runs. A missing path returns at once.
	 */
	public static void deleteRecursively(String path) {
		
		File fileOrDirectory = new File(path);

		if (fileOrDirectory == null)
			return;
		
		if(!fileOrDirectory.exists()) {
			return;
		}
		
		if (fileOrDirectory.isDirectory()) {
			File[] listFiles = fileOrDirectory.listFiles();
			if(listFiles != null) {
				for (File child : listFiles) {
					deleteRecursively(child.getAbsolutePath());
				}
			}
			fileOrDirectory.delete();
		} else if(fileOrDirectory.isFile()){
			fileOrDirectory.delete();
		}
	}
	
	/**
	 * Adds to found each .apk file under dir whose archive is of the given package. Hidden files
	 * and folders are passed over.
	 */
	public static void findInstallers(Context context, File dir, String packageName, ArrayList<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Hidden directories are not descended into, so APKs inside them are never found.
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				findInstallers(context, file, packageName, found);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				// Each candidate's archive is parsed for its package name. Files that cannot be
				// parsed give null and are skipped.
				PackageInfo info = context.getPackageManager()
						.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				if (info != null && packageName.equals(info.packageName)) {
					found.add(file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * A null list does nothing. Each path is removed whether it is a file or a whole tree.
	 */
	public static void deleteAll(ArrayList<String> paths) {
		if(paths != null) {
			for(String path : paths) {
				deleteRecursively(path);
			}
		}
	}
	
	public static void writeTextToFile(String path, String writeString) {
		BufferedWriter buf = null;
		
		File file = new File(path);
		// mkdir creates only the immediate parent, not missing ancestors. FileWriter then replaces
		// any existing content.
		File folder = new File(file.getParentFile().getAbsolutePath());
		if(!folder.exists()) {
			folder.mkdir();
		}
		
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			buf = new BufferedWriter(new FileWriter(path));			
			buf.write(writeString);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}
	
	
	/**
	 * Reads line by line with the platform default charset and appends "\n" after each line, so
	 * line endings are normalized and non-empty text ends with a newline. On an IOException,
	 * whatever was read so far is returned.
	 */
	public static String readAssetText(Context context, String filename) { 
	    StringBuilder buf=new StringBuilder();
	    AssetManager assetManager = context.getAssets(); 
	    BufferedReader in=null; 
	    try { 
	        in=new BufferedReader(new InputStreamReader(assetManager.open(filename))); 
	        String str; 
	        while ((str=in.readLine()) != null) { 
	        	buf.append(str + "\n"); 
	        } 
	        in.close(); 
	    } catch (IOException e) { 
	    	e.printStackTrace();
	    } 
	    return buf.toString(); 
	}
	
	
	/**
	 * Same as readAssetText but for a file. A missing file gives an empty string, because
	 * FileNotFoundException is an IOException.
	 */
	public static String readFileText(Context context, File file) { 
	    StringBuilder buf=new StringBuilder();
	    BufferedReader in=null; 
	    try { 
	        in=new BufferedReader(new InputStreamReader(new FileInputStream(file))); 
	        String str; 
	        while ((str=in.readLine()) != null) { 
	        	buf.append(str + "\n"); 
	        } 
	        in.close(); 
	    } catch (IOException e) { 
	    	e.printStackTrace();
	    } 
	    return buf.toString(); 
	}
	
	/**
	 * Writes the given bytes to the file at the given path.
	 */
	public static void writeBytesToFile(Context context, String fileName, byte[] data) {
		InputStream inputStream = new ByteArrayInputStream(data);
		
		try {
			// Overwrites any existing file. Parent folders are not created, so a missing folder
			// ends in a printed FileNotFoundException.
			FileOutputStream os = new FileOutputStream(new File(fileName));
			os.write(data);
			os.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyAssetToFiles(Context context, String sourceAssetName) {
		AssetManager assetManager = context.getAssets();

	    InputStream in = null;
	    FileOutputStream out = null;
	    try {
	      in = assetManager.open(sourceAssetName);

	      // The copy lands in the app's private files directory under the asset's own name,
	      // replacing any earlier copy. An asset name containing folders needs those folders to
	      // exist there already.
	      File outFile = new File(context.getFilesDir() + "/"+sourceAssetName);
	      out = new FileOutputStream(outFile);
	      
	      byte[] buffer = new byte[1024];
	      int read;
	      while((read = in.read(buffer)) != -1) {
	        out.write(buffer, 0, read);
	      }
	      out.flush();
	    } catch(IOException e) {
	        e.printStackTrace();
	    } finally {
		    try {
			    if (in != null) {
			        in.close();
			        in = null;
			    }       
			    if (out != null) {
			        out.close();
			        out = null;
			    }
		    } catch(Exception e) {
		    	e.printStackTrace();
		    }
	    }
	}
	
	/**
	 * Reads the whole asset into memory in 100-byte chunks. Returns null, not an empty array, when
	 * the asset cannot be opened or read.
	 */
	public static byte[] readAssetBytes(Context context, String filename) {
		StringBuilder buf=new StringBuilder();
	    
		InputStream inputStream;
		byte[] buffer = null;
		try {
			inputStream = context.getAssets().open(filename);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			int BUFFER_SIZE = 100;
			byte[] tmpBuff = new byte[BUFFER_SIZE];
			int len;
			
			while ((len = inputStream.read(tmpBuff, 0, tmpBuff.length)) > 0) {
				outputStream.write(tmpBuff, 0, len);
			}
			
			buffer = outputStream.toByteArray();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();			
		} 
        
		return buffer;
	}
	
	/**
	 * Instance method, unlike the rest of the class. Directories and missing paths are left
	 * untouched and give false.
	 */
	public boolean deleteFile(String path) {
		boolean flg = false;

		File file = new File(path);
		if (file.isFile() && file.exists()) {
			file.delete();
			flg = true;
		}
		return flg;
	}
}
