package com.ng.integrations;

import java.io.File;
import java.net.Socket;
import java.nio.file.Paths;

/**
 * Starts the stand-in of stubs/ once for the test run, unless one already listens on 8089, and
 * stops it when the JVM ends.
 */
final class StandIn {

	private static boolean started;

	static synchronized void start() throws Exception {
		if (started || listening()) {
			started = true;
			return;
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "stubs/PerfiosStandIn.java").redirectErrorStream(true)
				.redirectOutput(new File("target/stand-in.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 600 && !listening(); i++) {
			if (!process.isAlive()) {
				throw new IllegalStateException("the stand-in stopped; see target/stand-in.log");
			}
			Thread.sleep(100);
		}
		started = true;
	}

	private static boolean listening() {
		try (Socket socket = new Socket("localhost", 8089)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
