package com.normevia.windcrane.db;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void copyFileCopiesBytesFromStreamsAndFromPaths() throws Exception {
		byte[] bytes = "WindCrane\n\u0000\u00ff devices".getBytes("UTF-8");
		File from = mFolder.newFile("from");
		Files.write(from.toPath(), bytes);
		File byStreams = new File(mFolder.getRoot(), "streams");
		File byPaths = new File(mFolder.getRoot(), "paths");

		FileUtils.copyFile(new FileInputStream(from), new FileOutputStream(byStreams));
		FileUtils.copyFile(from.getPath(), byPaths.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(byStreams.toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(byPaths.toPath()));
	}
}
