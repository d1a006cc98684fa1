/*
 * getLogger returns one Logger per id and writes to logs/debug/<id>.log under FRAMEPLUS_HOME. The
 * nanoTime id makes the file new, and finding the line exactly once shows that the repeated
 * getLogger call did not duplicate output.
 */
package com.ixbevan.frameplus.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tys.frameplus.common.Constant;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

public class DebugLoggerTest {

	@Test
	public void perIdLogFileWrittenOnce() throws Exception {
		String id = "DebugLoggerTest-" + System.nanoTime();
		Logger logger = DebugLogger.getLogger(id);
		assertSame(logger, DebugLogger.getLogger(id));
		logger.debug("hello debug");

		Path file = Paths.get(Constant.FRAMEPLUS_HOME, "logs/debug", id + ".log");
		assertEquals(1, Files.readAllLines(file).stream().filter(l -> l.endsWith("hello debug")).count());
		Files.delete(file);
	}
}
