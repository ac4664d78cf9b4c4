package cz.drabevex.sqljet.sqlite;

/**
 * A failure reported by SQLite, with its result code and message.
 */
public class SqliteException extends Exception {

	private static final long serialVersionUID = 1L;

	public SqliteException(int code, String message) {
		super("SQLite error " + code + ": " + message);
	}
}
