/*
 * Turns byte counts into short display strings with DecimalFormat. Each method picks GB, MB, KB or
 * bytes using strict greater-than thresholds at powers of 1024. Some outputs put a literal ##
 * between number and unit, while others append the unit directly. isSameDisplaySize compares two
 * sizes by the whole-number part of such text.
 */
package com.vellelix.cleanmyphone.utils;

import java.text.DecimalFormat;

public class SizeFormatter {
	/**
	 * Scales by 10, rounds to the nearest integer and scales back. For example, 2.46 becomes 24.6,
	 * then 25, then 2.5.
	 */
	public static float roundToOneDecimal(float value) {
		float multiple = 10.0f;

		value = value * multiple;
		value = Math.round(value);
		value = value / multiple;

		return value;
	}
	
	
	// Compares the integer parts of both sizes, each scaled to its own display unit
	public static boolean isSameDisplaySize(long size1, long size2)
	{
		boolean isSame = false;
		String sizeText1;
		String sizeText2;
		DecimalFormat df = new DecimalFormat("#0.0");
		
		// The thresholds are strict, so exactly 1024 bytes stays in the byte branch. The KB branch
		// divides as longs before formatting and drops the fraction: 1536 becomes 1 and formats as
		// 1.0.
		if(size1 > (1024 * 1024 * 1024))
		{
			sizeText1 = df.format((float) size1 / (float) (1024 * 1024 * 1024));
		}
		else if(size1 > (1024 * 1024))
		{
			sizeText1 = df.format((float) size1 / (float) (1024 * 1024));
		}
		else if(size1 > 1024)
		{
			sizeText1 = df.format(size1 / 1024);
		}
		else
		{	
			sizeText1 = df.format(size1);
		}
		
		
		if(size2 > (1024 * 1024 * 1024))
		{
			sizeText2 = df.format((float) size2 / (float) (1024 * 1024 * 1024));
		}
		else if(size2 > (1024 * 1024))
		{
			sizeText2 = df.format((float) size2 / (float) (1024 * 1024));
		}
		else if(size2 > 1024)
		{
			sizeText2 = df.format(size2 / 1024);
		}
		else
		{	
			sizeText2 = df.format(size2);
		}				
		
		// Dropping the last two characters removes the separator and the single decimal, leaving
		// the integer part. Units are not compared, so 1.4 GB and 1.2 MB both give 1 and count as
		// the same.
		if(Integer.parseInt(sizeText1.substring(0, sizeText1.length() - 2)) == Integer.parseInt(sizeText2.substring(0, sizeText2.length() - 2)))
			isSame = true;
		
		return isSame;
	} 
	
	
	public static String formatMegabytes(long size)
	{
		// Rounds to whole megabytes: 5,000,000 bytes is about 4.77 MB and gives 5##MB.
		DecimalFormat df = new DecimalFormat("#0");
		String sizeStr = df.format((float) size / (float) (1024 * 1024));
		sizeStr += "##MB";
		return sizeStr;
	}
	
	public static String formatSizeShort(long size)
	{
		String sizeStr;
		DecimalFormat df = new DecimalFormat("#0.0");
		
		if(size > (1024 * 1024 * 1024))
		{
			sizeStr = df.format((float) size / (float) (1024 * 1024 * 1024));
			sizeStr += "GB";
		}
		else if(size > (1024 * 1024))
		{
			sizeStr = df.format((float) size / (float) (1024 * 1024));
			sizeStr += "MB";
		}
		else if(size > 1024)
		{
			sizeStr = df.format((float) size / 1024);
			sizeStr += "KB";
		}
		else
		{	
			// Formatting a long with #0.0 still prints one decimal, so 1024 bytes gives 1024.0B,
			// while 1536 bytes gives 1.5KB.
			sizeStr = df.format(size);
			sizeStr += "B";
		}
		
		return sizeStr;
	}
	
	public static String formatSize(long size)
	{
		String sizeStr;
		DecimalFormat df = new DecimalFormat("#0.0");
		
		if(size > (1024 * 1024 * 1024))
		{
			sizeStr = df.format((float) size / (float) (1024 * 1024 * 1024));
			sizeStr += "##GB";
		}
		else if(size > (1024 * 1024))
		{
			sizeStr = df.format((float) size / (float) (1024 * 1024));
			sizeStr += "##MB";
		}
		else if(size > 1024)
		{
			sizeStr = df.format((float) size / 1024);
			sizeStr += "##KB";
		}
		else
		{	
			sizeStr = df.format(size);
			sizeStr += "##B";
		}
		
		return sizeStr;
	}

	public static String formatGigabytes(long size) {
		String sizeStr;
		DecimalFormat df = new DecimalFormat("#0.00");

		// Divides by 1024 only, so the input is read as megabytes: 2048 gives 2.00GB and 1536
		// gives 1.50GB.
		sizeStr = df.format((float) size / (float) (1024));
		sizeStr += "GB";

		return sizeStr;
	}

}
