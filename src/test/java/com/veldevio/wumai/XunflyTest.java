/*
 * Runs a Python stub of the microphone board as a child process and checks Xunfly's commands and
 * wake-angle parsing against what the stub prints and receives.
 */
package com.veldevio.wumai;

import static org.junit.Assert.assertEquals;

import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class XunflyTest {
	@Test
	public void drivesTheBoard() throws Exception {
		Process board = new ProcessBuilder("python3", "stubs/micarray.py").start();
		BufferedReader shown = new BufferedReader(new InputStreamReader(board.getInputStream()));
		PrintStream typed = new PrintStream(board.getOutputStream(), true);
		// The stub's first printed line is the device path, and it is set before Xunfly is
		// constructed.
		System.setProperty("xunfly.device", shown.readLine());
		Xunfly xunfly = new Xunfly();
		int fd = xunfly.open();
		xunfly.zdwake(fd);
		assertEquals("BEAM 0", shown.readLine());
		xunfly.reset(fd);
		assertEquals("RESET", shown.readLine());

		List<Integer> angles = new ArrayList<>();
		Thread listening = new Thread(() -> xunfly.wakelistener(fd, angles::add));
		listening.start();
		// Only a wake line carrying a numeric angle should be reported, so 90 and 180 are
		// expected.
		for (String line : List.of("WAKE UP angle:90", "SLEEP angle:45", "WAKE UP", "WAKE UP angle:", "WAKE UP angle:180")) {
			typed.println(line);
			Thread.sleep(1000);
		}
		xunfly.stopLoop();
		listening.join();
		// Runs callbacks queued on the main looper so the angles arrive before the assertion.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(90, 180), angles);
		xunfly.close(fd);
		board.destroy();

		// A nonexistent path must make open report -1.
		System.setProperty("xunfly.device", "/dev/no-such-port");
		assertEquals(-1, new Xunfly().open());
	}
}
