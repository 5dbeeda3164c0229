/*
 * Copies whole files through NIO channels, either between streams that are already open or between
 * two paths. Each copy is a single transferTo call from position 0 over the source's size. Both
 * channels are closed in nested finally blocks, so the destination is still closed if closing the
 * source throws.
 */
package com.normevia.windcrane.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

	@SuppressWarnings("resource")
	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;

		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();

			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			try {
				if (fromChannel != null) {
					fromChannel.close();
				}
			} finally {
				if (toChannel != null) {
					toChannel.close();
				}
			}
		}
	}

	@SuppressWarnings("resource")
	public static void copyFile(String strFromFile, String strToFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;

		File fromFile = new File(strFromFile);
		File toFile =  new File(strToFile);
		
		FileInputStream fromFileStream  = new FileInputStream(fromFile);
    	FileOutputStream toFileStream;
    	try {
    		// Opening the destination creates or truncates it. If that fails, the source stream
    		// that is already open is closed before the exception is rethrown.
    		toFileStream = new FileOutputStream(toFile);
    	} catch (IOException e) {
    		fromFileStream.close();
    		throw e;
    	}
		
		if (fromFile.exists()) {
			try {
				fromChannel = fromFileStream.getChannel();
				toChannel = toFileStream.getChannel();
	
				fromChannel.transferTo(0, fromChannel.size(), toChannel);
			} finally {
				try {
					if (fromChannel != null) {
						fromChannel.close();
					}
				} finally {
					if (toChannel != null) {
						toChannel.close();
					}
				}
			}
		}
	}

	
}
