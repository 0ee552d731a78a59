/*
 * Runs Sonar.main on a daemon thread with two echo lines fed through standard input and output
 * captured, waits until both distances are printed, then checks the output begins with the banner.
 */
package com.fensaza.jcx;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SonarMainTest {
	
	/* echoes on both timers show as left (Sonar1) and right (Sonar0) after the banner */
	@Test(timeout = 5000)
	public void printsBothDistances() throws Exception {
		// At 629 counts per 100 cm, as in the factory test, timer 0's 3145 counts give 500 cm and
		// timer 1's 1258 give 200 cm.
		System.setIn(new ByteArrayInputStream("0 3145\n1 1258\n".getBytes()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		Thread ranger = new Thread(() -> Sonar.main(new String[0]));
		// A daemon thread cannot keep the JVM running once the test ends.
		ranger.setDaemon(true);
		ranger.start();
		while(!out.toString().contains("\nL: 200 cm  R: 500 cm")) Thread.sleep(50);
		assertTrue(out.toString().startsWith("Sonar Ranger rev 0.6"));
	}
}
