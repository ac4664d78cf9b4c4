/*
 * Replacement for the native SQLite binding cz.drabevex.sqlite, which can't be had here. It has
 * only the members that SqliteORM and PrintVersionMain call, and hands the work on to sqlite-jdbc.
 */
package cz.drabevex.sqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.sqlite.SQLiteConnection;

/**
 * One connection to a database file. A failing call returns false (createStatement null), and
 * getError and getErrorMessage then tell why.
 */
public class Database {

	private Connection connection;
	private int error;
	private String errorMessage;
	private int currentSavepoint;

	public static String getSqliteLibraryVersion() {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:");
				java.sql.Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT sqlite_version()")) {
			return rs.getString(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean open(String file) {
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + file);
			return true;
		} catch (SQLException e) {
			return fail(e);
		}
	}

	public boolean isOpen() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return fail(e);
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			fail(e);
		}
	}

	public boolean setBusyTimeout(int ms) {
		try {
			connection.unwrap(SQLiteConnection.class).setBusyTimeout(ms);
			return true;
		} catch (SQLException e) {
			return fail(e);
		}
	}

	public boolean execute(String sql) {
		try (java.sql.Statement s = connection.createStatement()) {
			s.execute(sql);
			return true;
		} catch (SQLException e) {
			return fail(e);
		}
	}

	public Statement createStatement(String sql) {
		try {
			return new Statement(this, connection.prepareStatement(sql));
		} catch (SQLException e) {
			fail(e);
			return null;
		}
	}

	public long getLastRowId() {
		try (java.sql.Statement s = connection.createStatement();
				ResultSet rs = s.executeQuery("SELECT last_insert_rowid()")) {
			return rs.getLong(1);
		} catch (SQLException e) {
			fail(e);
			return 0;
		}
	}

	/**
	 * The number of the innermost open savepoint, 0 when none is open.
	 */
	public int getCurrentSavepoint() {
		return currentSavepoint;
	}

	public boolean savepoint(int number) {
		if (!execute("SAVEPOINT sp" + number)) {
			return false;
		}
		currentSavepoint = number;
		return true;
	}

	public boolean rollbackTo(int number) {
		return execute("ROLLBACK TO sp" + number);
	}

	public boolean release(int number) {
		if (!execute("RELEASE sp" + number)) {
			return false;
		}
		currentSavepoint = number - 1;
		return true;
	}

	public int getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	boolean fail(SQLException e) {
		error = e.getErrorCode();
		errorMessage = e.getMessage();
		return false;
	}
}
