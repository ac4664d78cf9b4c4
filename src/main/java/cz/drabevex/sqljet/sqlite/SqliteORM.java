/*
 * Maps registered Java classes to SQLite tables through one Database handle. registerTable stores
 * a TableMapper per class, keyed by canonical class name, and each later call looks the mapper up
 * to get the table name, column names and value conversions. Queries are built with SelectBuilder,
 * InsertBuilder and DeleteBuilder, then prepared as a Statement and bound by position. Rows are
 * stepped and mapped through a CursorWrapper, and the statement is deleted in a finally block.
 * Multi-step work runs inside runTransaction, which nests savepoints, and the public methods are
 * synchronized on the instance.
 */
package cz.drabevex.sqljet.sqlite;

import cz.drabevex.sqlite.Database;
import cz.drabevex.sqlite.LoadLibrary;
import cz.drabevex.sqlite.Statement;
import cz.drabevex.sqljet.Condition;
import cz.drabevex.sqljet.Cursor;
import cz.drabevex.sqljet.ORM;
import cz.drabevex.sqljet.Relation;
import cz.drabevex.sqljet.TableMapper;
import cz.drabevex.sqljet.Transaction;
import cz.drabevex.sqljet.types.ColumnType;
import cz.drabevex.sqljet.utils.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SqliteORM implements ORM {

	static {
		// Runs once when the class is initialised, which happens before any instance creates its
		// Database field.
		LoadLibrary.init();
	}

	/**
	 * The single connection that every method of this instance uses; it is opened by the
	 * constructors and closed by close.
	 */
	protected Database db = new Database();
	/**
	 * When true, createSchema prints each CREATE statement to standard output before executing it.
	 */
	protected boolean verbose = false;

	/**
	 * Opens file and sets the busy timeout to busyMs; if either call fails, the Database's current
	 * error code and message are thrown as a SqliteException.
	 */
	public SqliteORM(String file, int busyMs) throws SqliteException {
		if (!db.open(file))
			throw exception();

		if (!db.setBusyTimeout(busyMs))
			throw exception();
	}

	/**
	 * Same as the two-argument constructor, with the busy timeout fixed at 30000 ms.
	 */
	public SqliteORM(String file) throws SqliteException {
		if (!db.open(file))
			throw exception();
		if (!db.setBusyTimeout(30000))
			throw exception();
	}

	/**
	 * Does nothing if the handle is already closed, so calling it twice is harmless.
	 */
	public void close() throws Exception {
		if (db.isOpen()) {
			db.close();
			// A handle that is still open after close counts as a failure and is reported with the
			// database's error.
			if (db.isOpen()) {
				throw exception();
			}
		}
	}

	/**
	 * Exposes the current row of a Statement as a Cursor for TableMapper.map; it reads whatever
	 * row the statement was last stepped to.
	 */
	private class CursorWrapper implements Cursor {

		private Statement stm;

		private CursorWrapper(Statement stm) {
			this.stm = stm;
		}

		/**
		 * Picks the getter from the column's type code, so the Java type follows the stored value
		 * rather than the declared column.
		 */
		public Object getValue(int index) throws Exception {
			int type = stm.getType(index);
			Object ret = null;

			// Codes 1, 2 and 3 come back as Long, Double and String, code 5 comes back as null,
			// and code 4 throws. Any other code leaves ret null.
			switch (type) {
			case 4:
				throw new SqliteException(-100,
						"BLOBS ar'nt supported!");
			case 2:
				ret = Double.valueOf(stm.getDouble(index));
				break;
			case 1:
				ret = Long.valueOf(stm.getLong(index));
				break;
			case 5:
				ret = null;
			break;
			case 3:
				ret = stm.getString(index);
				break;
			}
			return ret;
		}

		public String getColumnName(int index) throws Exception {
			return stm.getColumnName(index);
		}

		public int getColumnCount() throws Exception {
			return stm.getColumnCount();
		}
	}

	/**
	 * Keyed by canonical class name; getTable returns null for a class that was never registered,
	 * and the next call on the mapper then throws NullPointerException.
	 */
	protected Map<String, TableMapper> tableMapperCache = new HashMap<String, TableMapper>();

	public synchronized void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Registering the same class again replaces its mapper.
	 */
	public synchronized <T> void registerTable(Class<T> table) throws Exception {
		TableMapper<T> ret = ClassUtils.getTableMapper(table);
		tableMapperCache.put(table.getCanonicalName(), ret);
	}

	private <T> TableMapper<T> getTable(Class<T> cl) {
		return tableMapperCache.get(cl.getCanonicalName());
	}

	/**
	 * All tables and indexes are created inside one transaction, so a failing statement rolls back
	 * the ones already run. Tables are created in HashMap key order, and each table's indexes are
	 * created right after that table.
	 */
	public synchronized void createSchema() throws Exception {
		runTransaction(new Transaction() {
			@SuppressWarnings("unchecked")
			public Object execute() throws Exception {
				for (String table : tableMapperCache.keySet()) {
					TableMapper mapper = tableMapperCache.get(table);
					String create = mapper.getCreateStatement();
					if (verbose) System.out.println(create);
					executeSimple(create);
					List<String> indexes = mapper.getCreateIndexesStatement();
					for (String index : indexes) {
						if (verbose) System.out.println(index);
						executeSimple(index);
					}
				}
				return null;
			}
		});
	}

	/**
	 * For statements without parameters or result rows; failure is raised with the database's
	 * error code and message.
	 */
	private void executeSimple(String sql) throws SqliteException {
		if (!db.execute(sql))
			throw new SqliteException(db.getError(), db.getErrorMessage());
	}

	/**
	 * Binds parameter i, counted from 1. Only null, Long, Integer, String and Double bind
	 * anything.
	 */
	private void bind(Statement stm, int i, Object o) {
		if (o == null) {
			stm.bindNull(i);
		} else if (o instanceof Long) {
			stm.bind(i, ((Long) o).longValue());
		} else if (o instanceof Integer) {
			stm.bind(i, ((Integer) o).intValue());
		} else if (o instanceof String) {
			stm.bind(i, (String) o);
		} else if (o instanceof Double) {
			stm.bind(i, ((Double) o).doubleValue());
		}
	}

	/**
	 * Looks a row up by primary key. The id is bound as given, without passing through the key
	 * column's toDB, and null is returned when no row matches.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T selectById(Class type, Integer id) throws Exception {
		TableMapper<T> table = getTable(type);
		WhereBuilder sql = new SelectBuilder(table.getTableName()).cnd(table.getForProperty(table.getPrimaryKeyProperty()).getColumnName(), "=");
		Statement stm = createStatement(sql.sql());

		try {
			bind(stm, 1, id);

			return loadSingle(stm, table);
		} finally {
			stm.delete();
		}
	}
	
	/**
	 * Steps once and maps that row, so for several matches only the first in statement order is
	 * returned; with no rows it returns null.
	 */
	private <T> T loadSingle(Statement stm, TableMapper<T> table) throws Exception {
		if (!stm.isOk()) {
			throw exception();
		}
		
		T ret = null;
		if (stm.next()) {
			ret = table.map(new CursorWrapper(stm));
		}
		return ret;
	}
	
	/**
	 * One CursorWrapper is reused for every row, because it always reads the statement's current
	 * row.
	 */
	private <T> List<T> loadList(Statement stm, TableMapper<T> table) throws Exception {
		if (!stm.isOk()) {
			throw exception();
		}
		List<T> ret = new LinkedList<T>();
		Cursor c = new CursorWrapper(stm);
		while (stm.next()) {
			ret.add(table.map(c));
		}
		return ret;
	}

	/**
	 * Passes -1 for both offset and limit on to the full overload.
	 */
	public synchronized <T> List<T> selectByIndex(Class type, String indexName, String property, Object param, boolean asc) throws Exception {
		return selectByIndex(type, indexName, property, param, -1, -1, asc);
	}

	/**
	 * Rows whose property column equals param, sorted on that column. param goes through the
	 * column's toDB before binding, and indexName is not used.
	 */
	public synchronized <T> List<T> selectByIndex(Class type, String indexName, String property, Object param, int offset, int limit, boolean asc)
	        throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		WhereBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).setAsc(asc).cnd(clName, "=");

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(param));

			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Lists rows without a condition, sorted on the column of indexName; when indexName is null,
	 * the primary key property is used.
	 */
	public synchronized <T> List<T> selectByIndex(Class type, String indexName, int offset, int limit, boolean asc) throws Exception {
		TableMapper<T> table = getTable(type);
		if (indexName == null) {
			indexName = table.getPrimaryKeyProperty();
		}
		ColumnType cType = table.getForProperty(indexName);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).setAsc(asc);

		Statement stm = createStatement(sql.sql());
		try {
			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Passes -1 for both offset and limit on to the full overload.
	 */
	public synchronized <T> List<T> selectScope(Class type, String indexName, String property, Object from, Object to, boolean asc) throws Exception {
		return selectScope(type, indexName, property, from, to, -1, -1, asc);
	}

	/**
	 * Inclusive range on one column: the ">=" placeholder comes first and gets from, the "<=" one
	 * gets to. For example, from=5 and to=8 returns rows with values 5, 6, 7 and 8.
	 */
	public synchronized <T> List<T> selectScope(Class type, String indexName, String property, Object from, Object to, int offset, int limit, boolean asc)
	        throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		WhereBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).setAsc(asc).cnd(clName, ">=").and().cnd(
		        clName, "<=");

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(from));
			bind(stm, 2, cType.toDB(to));

			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Starts at from and moves in the sort direction. With from=10, ascending gives 10, 11 and up,
	 * and descending gives 10, 9 and down.
	 */
	public synchronized <T> List<T> selectFrom(Class type, String indexName, String property, Object from, int offset, int limit, boolean asc)
	        throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).setAsc(asc);

		if (asc) {
			sql.cnd(clName, ">=");
		} else {
			sql.cnd(clName, "<=");
		}

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(from));

			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Ends at to. With to=10, ascending returns values from the lowest up to 10, and descending
	 * returns values from the highest down to 10.
	 */
	public synchronized <T> List<T> selectTo(Class type, String indexName, String property, Object to, int offset, int limit, boolean asc)
	        throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);
		if (indexName == null) {
			indexName = table.getPrimaryKeyProperty();
		}

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).setAsc(asc);

		if (asc) {
			sql.cnd(clName, "<=");
		} else {
			sql.cnd(clName, ">=");
		}

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(to));

			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Returns the first row, in column order, whose property equals param, or null.
	 */
	public synchronized <T> T selectSingleByIndex(Class type, String indexName, String property, Object param) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);
		if (indexName == null) {
			indexName = table.getPrimaryKeyProperty();
		}

		String clName = cType.getColumnName();
		WhereBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(clName).cnd(clName, "=");

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(param));

			return loadSingle(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Returns the whole row holding the largest value of property (descending, limit 1), not the
	 * value itself; null when the table is empty.
	 */
	public synchronized <T> T getMax(Class type, String property) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(clName).desc();

		Statement stm = createStatement(sql.sql());
		try {
			return loadSingle(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * The mirror of getMax: ascending with limit 1, giving the row with the smallest value, or
	 * null.
	 */
	public synchronized <T> T getMin(Class type, String property) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(clName).asc();

		Statement stm = createStatement(sql.sql());
		try {
			return loadSingle(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Rows ordered from the largest value of propertyName down, paged by offset and limit.
	 */
	public synchronized <T> List<T> selectFromMax(Class type, String propertyName, int offset, int limit) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(propertyName);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).desc();

		Statement stm = createStatement(sql.sql());
		try {
			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Rows ordered from the smallest value of propertyName up, paged by offset and limit.
	 */
	public synchronized <T> List<T> selectFromMin(Class type, String propertyName, int offset, int limit) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(propertyName);

		String clName = cType.getColumnName();
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(limit, offset).order(clName).asc();

		Statement stm = createStatement(sql.sql());
		try {
			return loadList(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * properties[k] is paired with params[k]; the k-th condition is bound at position k+1 after
	 * its own column's toDB. For example, {"a","b"} with {1,"x"} binds toDB(1) at 1 and toDB("x")
	 * at 2.
	 */
	public synchronized <T> T selectSingleByIndex(Class type, String indexName, String properties[], Object params[]) throws Exception {
		// Unequal array lengths would leave placeholders unbound or run past types, so they are
		// rejected first.
		if (properties.length != params.length) {
			throw new IllegalArgumentException();
		}
		TableMapper<T> table = getTable(type);
		// indexName only chooses the ORDER BY column, and a null falls back to the primary key
		// property.
		if (indexName == null) {
			indexName = table.getPrimaryKeyProperty();
		}
		ColumnType cType = table.getForProperty(indexName);
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(cType.getColumnName()).asc();

		ColumnType types[] = new ColumnType[properties.length];
		int i = 0;
		for (String property : properties) {
			ColumnType t = table.getForProperty(property);
			sql.cnd(t.getColumnName(), "=");
			types[i] = t;
			i++;
		}

		Statement stm = createStatement(sql.sql());
		try {
			i = 0;
			for (Object param : params) {
				bind(stm, i + 1, types[i].toDB(param));
				i++;
			}

			return loadSingle(stm, table);
		} finally {
			stm.delete();
		}
	}

	/**
	 * Same query shape as the array form of selectSingleByIndex, but indexName is used as given,
	 * and the result is only whether a row exists.
	 */
	public synchronized <T> boolean exists(Class type, String indexName, String properties[], Object params[]) throws Exception {
		if (properties.length != params.length) {
			throw new IllegalArgumentException();
		}
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(indexName);
		SelectBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(cType.getColumnName()).asc();

		ColumnType types[] = new ColumnType[properties.length];
		int i = 0;
		for (String property : properties) {
			ColumnType t = table.getForProperty(property);
			sql.cnd(t.getColumnName(), "=");
			types[i] = t;
			i++;
		}

		Statement stm = createStatement(sql.sql());
		try {
			i = 0;
			for (Object param : params) {
				bind(stm, i + 1, types[i].toDB(param));
				i++;
			}
			return exists(stm);
		} finally {
			stm.delete();
		}
	}

	/**
	 * True when stepping yields at least one row; the row itself is not read.
	 */
	private boolean exists(Statement stm) throws SqliteException {
		if (!stm.isOk()) {
			throw exception();
		}
		return stm.next();
	}

	/**
	 * Equality test on one property, converted by its toDB and limited to one row.
	 */
	public synchronized <T> boolean exists(Class type, String indexName, String property, Object param) throws Exception {
		TableMapper<T> table = getTable(type);
		ColumnType cType = table.getForProperty(property);

		String clName = cType.getColumnName();
		WhereBuilder sql = new SelectBuilder(table.getTableName()).limitOffset(1, 0).order(clName).cnd(clName, "=");

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, cType.toDB(param));

			return exists(stm);
		} finally {
			stm.delete();
		}
	}

	/**
	 * The id is bound directly, as in selectById.
	 */
	public synchronized <T> boolean exists(Class type, Integer id) throws Exception {
		TableMapper<T> table = getTable(type);
		WhereBuilder sql = new SelectBuilder(table.getTableName()).cnd(table.getForProperty(table.getPrimaryKeyProperty()).getColumnName(), "=");

		Statement stm = createStatement(sql.sql());
		try {
			bind(stm, 1, id);

			return exists(stm);
		} finally {
			stm.delete();
		}
	}

	/**
	 * A null statement means preparation failed, and the database's error is raised.
	 */
	private Statement createStatement(String sql) throws SqliteException {
		Statement stm = db.createStatement(sql);
		if (stm == null) {
			throw exception();
		}
		return stm;
	}

	/**
	 * Inserts one bean using the mapper of its runtime class; after a successful insert the
	 * primary key may be written back into the bean.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> void save(T bean) throws Exception {
		Class<T> clazz = (Class<T>) bean.getClass();
		TableMapper<T> table = getTable(clazz);
		Object[] columns = table.toColumns(bean);

		Statement stm = createStatement(InsertBuilder.makeSql(table.getTableName(), table.getColumns()));
		try {
			bindAndExecute(columns, stm);
			// Must run right after executeSingle so that getLastRowId refers to this insert.
			attachPrimaryKey(bean, table);
		} finally {
			stm.delete();
		}

	}

    /**
     * Fills the key property from the last inserted row id, narrowed to int, but only when the
     * bean's key getter returned null; a key set by the caller is kept.
     */
    private <T> void attachPrimaryKey(T bean, TableMapper<T> table)
            throws IllegalAccessException, InvocationTargetException {
        ColumnType type = table.getForProperty(table.getPrimaryKeyProperty());
		if (type.getGetter().invoke(bean) == null) {
			type.getSetter().invoke(bean, (int) db.getLastRowId());
		}
    }

	/**
	 * Binds columns in array order to positions 1..n, checks the statement after each bind, then
	 * executes once.
	 */
	private void bindAndExecute(Object[] columns, Statement stm) throws SqliteException {
		for (int i = 0; i < columns.length; i++) {
			bind(stm, i + 1, columns[i]);
			if (!stm.isOk()) {
				throw exception();
			}
		}
		if (!stm.executeSingle()) {
			throw exception();
		}
    }

	/**
	 * Inserts every bean inside one transaction, so any failure rolls back all earlier inserts of
	 * the call. An empty collection returns at once, before a transaction is opened.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> void saveMany(final Collection<T> beans) throws Exception {
		if (beans.isEmpty()) {
			return;
		}
		runTransaction(new Transaction() {
			public Object execute() throws Exception {
				TableMapper<T> table = null;
				Statement stm = null;
				try {
					for (T bean : beans) {

						// Mapper and INSERT statement come from the first bean's class and are
						// reused for all later beans.
						if (table == null) {
							table = getTable((Class<T>) bean.getClass());
							stm = createStatement(InsertBuilder.makeSql(table.getTableName(), table.getColumns()));
						}
						Object[] columns = table.toColumns(bean);
						
						bindAndExecute(columns, stm);
						attachPrimaryKey(bean, table);

						// reset makes the same prepared statement ready for the next bean's
						// bindings.
						stm.reset();
					}
					return null;
				} finally {
					if (stm != null) {
						stm.delete();
					}
				}
			}
		});

	}

	/**
	 * Each relation's load receives this ORM and may call back into its synchronized methods; Java
	 * monitors are reentrant, so the same thread can enter again.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> void loadRelated(final T bean) throws Exception {
		runTransaction(new Transaction() {
			public Object execute() throws Exception {
				TableMapper<T> table = getTable((Class<T>) bean.getClass());

				for (Relation r : (Collection<Relation>) table.getRelations()) {
					r.load(SqliteORM.this, bean);
				}

				return null;
			}
		});
	}

	/**
	 * Saves every relation of the bean inside one transaction; a failing relation rolls back the
	 * ones already saved.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> void saveRelated(final T bean) throws Exception {
		runTransaction(new Transaction() {
			public Object execute() throws Exception {
				TableMapper<T> table = getTable((Class<T>) bean.getClass());

				for (Relation r : (Collection<Relation>) table.getRelations()) {
					r.save(SqliteORM.this, bean);
				}

				return null;
			}
		});
	}

	/**
	 * Best-effort load: a failing relation is skipped and the rest still load, and errors from the
	 * transaction itself are swallowed too, so this method never throws.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> void loadPosibleRelated(final T bean) {
		try {
			runTransaction(new Transaction() {
				public Object execute() throws Exception {
					TableMapper<T> table = getTable((Class<T>) bean.getClass());
	
					for (Relation r : (Collection<Relation>) table.getRelations()) {
						try {
							r.load(SqliteORM.this, bean);
						} catch (Exception e) { /* ignore process next */
						}
					}
	
					return null;
				}
			});
		} catch (Exception e) {
			// ignore errors.
		}
	}

	/**
	 * Deletes every row whose property column equals the converted param; indexName is not used in
	 * the statement.
	 */
	public synchronized <T> void deleteByIndex(Class type, String indexName, String property, Object param) throws Exception {
		TableMapper<T> table = getTable(type);
		if (indexName == null) {
			indexName = table.getPrimaryKeyProperty();
		}
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(table.getTableName()).append(" WHERE ").append(table.getForProperty(property).getColumnName()).append("=?");
		Statement stm = createStatement(sql.toString());
		try {
			// param is converted by the property's toDB, as in the other look-ups.
			bind(stm, 1, table.getForProperty(property).toDB(param));

			// Checked after binding so that a bind error is reported before execution.
			if (!stm.isOk()) {
				throw exception();
			}
			if (!stm.executeSingle()) {
				throw exception();
			}
		} finally {
			stm.delete();
		}
	}

	/**
	 * Primary-key delete; the id is bound as given. A missing row matches nothing and does not
	 * throw.
	 */
	public synchronized <T> void deleteById(Class type, Integer id) throws Exception {
		TableMapper<T> table = getTable(type);
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(table.getTableName()).append(" WHERE ").append(
		        table.getForProperty(table.getPrimaryKeyProperty()).getColumnName()).append("=?");
		Statement stm = createStatement(sql.toString());
		try {
			bind(stm, 1, id);

			if (!stm.isOk()) {
				throw exception();
			}
			if (!stm.executeSingle()) {
				throw exception();
			}
		} finally {
			stm.delete();
		}
	}

	/**
	 * DELETE without WHERE removes all rows of the class's table; it runs outside any transaction
	 * unless the caller opened one.
	 */
	public synchronized <T> void clearTable(Class type) throws Exception {
		executeSimple(new StringBuilder("DELETE FROM ").append(getTable(type).getTableName()).toString());
	}

	/**
	 * Returns the property name unchanged.
	 */
	public synchronized String findIndexForProperty(Class bean, String property) {
		return property;
	}

	/**
	 * Reads the error code and message at the moment it is called, so it must follow the failed
	 * call directly.
	 */
	private SqliteException exception() {
		return new SqliteException(db.getError(), db.getErrorMessage());
	}

	/**
	 * Opens a savepoint one deeper than the current one and runs the Transaction inside it. On an
	 * exception, work is rolled back to that savepoint and the exception is rethrown; in both
	 * cases the savepoint is then released.
	 */
	public synchronized Object runTransaction(Transaction run) throws Exception {
		// For example, when the current savepoint is 2, this call uses 3, so a transaction started
		// inside another is rolled back and released without touching the outer one.
		int nextSavepoint = db.getCurrentSavepoint() + 1;
		try {
			if (!db.savepoint(nextSavepoint)) {
				throw exception();
			}
			return run.execute();
		} catch (Exception ex) {
			db.rollbackTo(nextSavepoint);
			throw ex;
		} finally {
			// A failed release throws from finally, and that exception replaces whatever was being
			// returned or thrown.
			if (!db.release(nextSavepoint)) {
				throw exception();
			}
		}
	}

	/**
	 * Empties every registered table inside one transaction, so either all deletes take effect or
	 * none do.
	 */
	public synchronized void clearAllTables() throws Exception {
		runTransaction(new Transaction() {
			public Object execute() throws Exception {
				for (TableMapper mapper : tableMapperCache.values()) {
					executeSimple(new StringBuilder("DELETE FROM ").append(mapper.getTableName()).toString());
				}
				return null;
			}
		});
	}

	/**
	 * Builds WHERE from the Condition chain, then adds ORDER BY columns, one direction and the
	 * paging. Parameters are bound in the order createQuery collected them.
	 */
	public synchronized <T> List<T> selectByCondition(Class<T> type, Condition cnd) throws Exception {
		TableMapper<T> table = getTable(type);
		SelectBuilder builder = new SelectBuilder(table.getTableName());
		// Must run before the order and limit calls so the WHERE clause is generated first.
		List<Object> params = createQuery(table, cnd, builder);
		
		// Order-by properties are translated to column names and added in list order.
		for (String name : cnd.getOrderBy()) {
			builder.order(table.getForProperty(name).getColumnName());
		}
		
		if (cnd.isAsc()) {
			builder.asc();
		} else {
			builder.desc();
		}
		
		builder.limitOffset(cnd.getLimit(), cnd.getOffset());
		
		String sql = builder.sql();
		Statement stm = null;
		try {
			stm = createAndBind(params, sql);
			return loadList(stm, table);
		} finally {
			if (stm != null) {
				stm.delete();
			}
		}
	}

	/**
	 * Binds params to positions 1, 2, and so on; the caller owns the returned statement and must
	 * delete it.
	 */
	protected Statement createAndBind(List<Object> params, String sql) throws SqliteException {
		Statement stm = createStatement(sql);
		int i = 1;
		for (Object param : params) {
			bind(stm, i, param);
			i++;
		}
		return stm;
	}

	/**
	 * Walks the Condition list and writes each condition into builder, and returns the converted
	 * values in placeholder order. first records whether a term has been written at this level.
	 * For example, a=1 AND b=2 gives cnd(a), and(), cnd(b) with params [toDB(1), toDB(2)].
	 */
	@SuppressWarnings("unchecked")
	protected List<Object> createQuery(TableMapper table, Condition cnd, WhereBuilder builder) {
		List<Object> params = new ArrayList<Object>(4);
		// first stays false while no term has been written, so no AND or OR is emitted before the
		// first term.
		boolean first = false;
		while (cnd != null) {
			if (cnd.getProperty() != null) {
				ColumnType type = table.getForProperty(cnd.getProperty());
				params.add(type.toDB(cnd.getValue()));
				builder.cnd(type.getColumnName(), cnd.getOperator());
				first = true;
			}
			// A sub-condition is wrapped in begin and end and built by a recursive call with its
			// own parameter list and first flag; its values are appended here so their positions
			// match its placeholders.
			if (cnd.hasSub()) {
				if (first) {
					if (cnd.isSubAnd()) {
						builder.and();	
					} else {
						builder.or();
					}
				}
				builder.begin();
				params.addAll(createQuery(table, cnd.sub(), builder));
				builder.end();
				first = true;
			}
			// A connector is emitted only when a next node exists and a term has been written, so
			// a node without a property or a sub adds nothing before what follows.
			if (cnd.hasNext() && first) {
				if (cnd.isNextAnd()) {
					builder.and();	
				} else {
					builder.or();
				}
			}
			cnd = cnd.next();
		}
		return params;
	}

	/**
	 * Uses the same condition translation as selectByCondition, writing it into a DELETE, and
	 * executes it once.
	 */
	public synchronized <T> void deleteByCondition(Class<T> type, Condition cnd) throws Exception {
		TableMapper<T> table = getTable(type);
		DeleteBuilder deleteClause = new DeleteBuilder(table.getTableName());
		List<Object> params = createQuery(table, cnd, deleteClause);
		
		Statement stm = null;
		try {
			stm = createAndBind(params, deleteClause.sql());
			
			// Failure is reported with the database's error; the statement is deleted in finally
			// either way.
			if (!stm.executeSingle()) {
				throw exception();
			}
		} finally {
			if (stm != null) {
				stm.delete();
			}
		}
	}

}
