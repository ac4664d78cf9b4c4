package cz.drabevex.sqljet.sqlite;

import cz.drabevex.sqlite.Database;
import cz.drabevex.sqlite.LoadLibrary;

/**
 * Print the version of the sqlite used
 */
public class PrintVersionMain {
	public static void main(String[] args) {
		// Initialise first, since the version is read through Database.
		LoadLibrary.init();
		System.out.println("sqlite version: " + Database.getSqliteLibraryVersion());
	}
}
