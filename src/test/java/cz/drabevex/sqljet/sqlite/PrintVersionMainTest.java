/*
 * Captures standard output while PrintVersionMain runs and checks that it printed one line of the
 * form "sqlite version: 3.x.y".
 */
package cz.drabevex.sqljet.sqlite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class PrintVersionMainTest {
	@Test
	public void testPrintsVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PrintVersionMain.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main cannot leave later tests writing into the
			// buffer.
			System.setOut(out);
		}
		Assert.assertTrue(printed.toString(), printed.toString().matches("sqlite version: 3\\.\\d+\\.\\d+\\R"));
	}
}
