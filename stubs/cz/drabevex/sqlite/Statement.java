/*
 * Replacement for the native SQLite binding cz.drabevex.sqlite, which can't be had here. It has
 * only the members that SqliteORM calls, and hands the work on to sqlite-jdbc.
 */
package cz.drabevex.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A prepared statement. Bind indexes are 1-based and column indexes 0-based. A failing bind or
 * step makes isOk false and leaves the reason in the Database.
 */
public class Statement {

	private final Database db;
	private final PreparedStatement stm;
	private ResultSet rs;
	private boolean ok = true;

	Statement(Database db, PreparedStatement stm) {
		this.db = db;
		this.stm = stm;
	}

	public void bindNull(int i) {
		try {
			stm.setNull(i, Types.NULL);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void bind(int i, long value) {
		try {
			stm.setLong(i, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void bind(int i, int value) {
		bind(i, (long) value);
	}

	public void bind(int i, String value) {
		try {
			stm.setString(i, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void bind(int i, double value) {
		try {
			stm.setDouble(i, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * Runs the query on the first call, then steps to the next row; false past the last row.
	 */
	public boolean next() {
		try {
			if (rs == null) {
				rs = stm.executeQuery();
			}
			return rs.next();
		} catch (SQLException e) {
			return fail(e);
		}
	}

	/**
	 * Runs a statement that returns no rows.
	 */
	public boolean executeSingle() {
		try {
			stm.execute();
			return true;
		} catch (SQLException e) {
			return fail(e);
		}
	}

	/**
	 * Lets the statement run again; the bound values stay.
	 */
	public void reset() {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			fail(e);
		}
		rs = null;
	}

	public void delete() {
		reset();
		try {
			stm.close();
		} catch (SQLException e) {
			fail(e);
		}
	}

	/**
	 * The storage class of the value in the current row: 1 integer, 2 float, 3 text, 4 blob, 5
	 * null.
	 */
	public int getType(int column) throws SQLException {
		Object value = rs.getObject(column + 1);
		if (value == null) {
			return 5;
		} else if (value instanceof Integer || value instanceof Long) {
			return 1;
		} else if (value instanceof Double) {
			return 2;
		} else if (value instanceof byte[]) {
			return 4;
		}
		return 3;
	}

	public long getLong(int column) throws SQLException {
		return rs.getLong(column + 1);
	}

	public double getDouble(int column) throws SQLException {
		return rs.getDouble(column + 1);
	}

	public String getString(int column) throws SQLException {
		return rs.getString(column + 1);
	}

	public String getColumnName(int column) throws SQLException {
		return stm.getMetaData().getColumnName(column + 1);
	}

	public int getColumnCount() throws SQLException {
		return stm.getMetaData().getColumnCount();
	}

	private boolean fail(SQLException e) {
		ok = false;
		return db.fail(e);
	}
}
