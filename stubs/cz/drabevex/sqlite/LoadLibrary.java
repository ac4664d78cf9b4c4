/*
 * Replacement for the native SQLite binding cz.drabevex.sqlite, which can't be had here. It has
 * only the members that SqliteORM and PrintVersionMain call, and hands the work on to sqlite-jdbc.
 */
package cz.drabevex.sqlite;

import org.sqlite.SQLiteJDBCLoader;

public class LoadLibrary {

	/**
	 * Loads the native SQLite library that sqlite-jdbc carries for this machine.
	 */
	public static void init() {
		try {
			SQLiteJDBCLoader.initialize();
		} catch (Exception e) {
			throw new IllegalStateException("SQLite library could not be loaded", e);
		}
	}
}
