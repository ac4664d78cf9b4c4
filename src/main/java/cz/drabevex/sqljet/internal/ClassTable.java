/*
 * Maps one Java class to a database table using a list of ColumnType descriptors. It builds CREATE
 * TABLE and CREATE INDEX text, turns a Cursor row into a new instance through each type's fromDB
 * and setter, and flattens an object through getters and toDB. getColumns and toColumns both
 * follow columnsList and expand composite types into several columns, so names and values line up
 * by position. During map, composite types are cached by first column name and their other column
 * names are remembered as skipped.
 */
package cz.drabevex.sqljet.internal;

import cz.drabevex.sqljet.Cursor;
import cz.drabevex.sqljet.Relation;
import cz.drabevex.sqljet.TableMapper;
import cz.drabevex.sqljet.annotation.RMIndex;
import cz.drabevex.sqljet.types.ColumnType;
import cz.drabevex.sqljet.utils.ClassUtils;
import cz.drabevex.sqljet.utils.NameUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class  ClassTable<T> implements TableMapper<T> {

	private Class<T> classObj;
	/**
	 * Column name to type; findTypeForColumn adds composite types here under their first column
	 * name.
	 */
	private Map<String, ColumnType> columns;
	/**
	 * Secondary composite column names already met, so later rows skip them without rescanning
	 * columnsList.
	 */
	private Map<String, ColumnType> unusedColumns = new HashMap<>();
	/**
	 * Fixes the column order used by the create statement, getColumns and toColumns.
	 */
	private List<ColumnType> columnsList;
	private RMIndex[] indexes;
	private String tableName;
	/**
	 * First column flagged as primary key, or null when there is none.
	 */
	private ColumnType primaryKey;
	private List<Relation> relations;
	/**
	 * Leading field of each index to that index's name, used by findIndexForProperty.
	 */
	private Map<String, String> propertyToIndex;
	
	public ClassTable(Class<T> classObj,
			Map<String, ColumnType> columns, List<ColumnType> columnsList, RMIndex[] indexes, List<Relation> relations) {
		this.classObj = classObj;
		this.columns = columns;
		this.columnsList = columnsList;
		this.indexes = indexes;
		this.tableName = ClassUtils.getTableName(classObj);
		this.relations = relations;
		
		for (ColumnType type : columnsList) {
			if (type.isPrimaryKey()) {
				this.primaryKey = type;
				break;
			}
		}
		// Must run after tableName, columns and columnsList are set, because generated index names
		// and column lookups use them.
		createPropertyToIndex();
	}

	/**
	 * Only the first field of an index is registered, so an index on (a, b) is found for a but not
	 * for b. When two indexes share a first field, the later one wins.
	 */
	private void createPropertyToIndex() {
		this.propertyToIndex = new HashMap<>();
		for (RMIndex index : indexes) {
			String[] fields = index.fields();
			if (fields.length > 0) {				
				String indexName = getIndexName(index, fields);
				this.propertyToIndex.put(fields[0], indexName);
			}
		}
	}

	@Override
	public String getPrimaryKeyProperty() {
		return NameUtils.getPropertyName(primaryKey.getGetter());
	}

	/**
	 * Builds the object with the no-argument constructor and fills it column by column. Columns
	 * with no matching type are ignored.
	 */
	@Override
	public T map(Cursor c) throws Exception {
		T o = classObj.newInstance();
		int cols = c.getColumnCount();
		for (int i = 0; i < cols; i++) {
			String colName = c.getColumnName(i);
			ColumnType type = findTypeForColumn(colName);
			if (type != null) {
				Object value = type.fromDB(c, i);
				Method setter = type.getSetter();
				setter.invoke(o, value);
			}
		}
		return o;
	}

	/**
	 * Tries the columns map first, then scans the composite types. A match on a first composite
	 * name is cached in columns; a later name is cached in unusedColumns and yields null. For
	 * example, with names [lat, lon], lat returns the type and lon returns null.
	 */
	private ColumnType findTypeForColumn(String name) {
		ColumnType type = this.columns.get(name);
		if (unusedColumns.containsKey(name)) {
			return null;
		}
		if (type == null) {
			for (ColumnType search : this.columnsList) {
				if (search.isComposite()) {
					String[] names = search.getDBCompositeNames();
					if (names[0].equals(name)) {
						type = search;
						this.columns.put(name, type);
					} else {
						// secondary columns of a composite type are read together with the first one
						for (int i = 1; i < names.length; i++) {
							if (names[i].equals(name)) {
								this.unusedColumns.put(name, type);
								return null;
							}
						}
					}
				}
			}
			return type;
		} else {
			return type;
		}
	}

	/**
	 * A composite type adds all its names in order, so the list matches the value order of
	 * toColumns.
	 */
	@Override
	public List<String> getColumns() {
		List<String> ret = new LinkedList<>();
		for (ColumnType type : columnsList) {
			if (type.isComposite()) {
				String[] names = type.getDBCompositeNames();
				for (String col: names) {
					ret.add(col);
				}
			} else {
				ret.add(type.getColumnName());
			}
		}
		return ret;
	}

	/**
	 * Any reflection or conversion failure is rethrown as an unchecked RuntimeException.
	 */
	@Override
	public Object[] toColumns(T object) {
		List<Object> params = new LinkedList<>();
		for (ColumnType type : columnsList) {
			try {
				if (type != null) {
					Method getter = type.getGetter();
					Object o = getter.invoke(object);
					o = type.toDB(o);
					// A composite type's toDB result must be an Object[] with one element per
					// column, or the cast fails.
					if (type.isComposite()) {
						Object[] compParam = (Object[]) o;
						for (Object p : compParam) {
							params.add(p);
						}
					} else {
						params.add(o);
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return params.toArray();
	}

	/**
	 * For example, columns id INTEGER (primary key) and name TEXT (not null) on table person give
	 * "CREATE TABLE IF NOT EXISTS person (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL
	 * )".
	 */
	@Override
	public String getCreateStatement() {
		StringBuilder stm = new StringBuilder(columnsList.size() * 15);
		stm.append("CREATE TABLE IF NOT EXISTS ");
		stm.append(tableName);
		stm.append(" (");
		boolean first = true;
		for (ColumnType column : columnsList) {
			if (!first) {
				stm.append(",");
			}
			if (column.isComposite()) {
				generateComposite(stm, column);
			} else {
				generateNormal(stm, column);
			}
			first = false;
		}
		stm.append(" )");
		return stm.toString();
	}

	/**
	 * AUTOINCREMENT is added only when a primary key's type string is exactly INTEGER.
	 */
	private void generateNormal(StringBuilder stm, ColumnType column) {
		stm.append(column.getColumnName());
		stm.append(" ");
		stm.append(column.getDBType());
		if (column.isNotNull()) {
			stm.append(" NOT NULL");
		}
		if (column.isPrimaryKey()) {
			stm.append(" PRIMARY KEY");
			if (column.getDBType().equals("INTEGER")) {
				stm.append(" AUTOINCREMENT");
			}
		}
	}

	/**
	 * Every sub-column shares the type's not-null flag, and composite columns never get PRIMARY
	 * KEY. The types array must be at least as long as names.
	 */
	private void generateComposite(StringBuilder stm, ColumnType column) {
		String[] names = column.getDBCompositeNames();
		String[] types = column.getDBCompositeTypes();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				stm.append(",");
			}
			String name = names[i];
			String type = types[i];
			stm.append(name);
			stm.append(" ");
			stm.append(type);
			if (column.isNotNull()) {
				stm.append(" NOT NULL");
			}
		}
	}

	/**
	 * The hash uses only the mapped class's canonical name; equals is not overridden here.
	 */
	@Override
	public int hashCode() {
		return classObj.getCanonicalName().hashCode();
	}

	/**
	 * Emits one statement per index that has fields, turning properties into column names. For
	 * table t, an unnamed unique index whose fields map to columns a and b gives "CREATE UNIQUE
	 * INDEX IF NOT EXISTS t_a_b_idx ON t(a,b)".
	 */
	@Override
	public List<String> getCreateIndexesStatement() {
		List<String> indexesList = new ArrayList<>(this.indexes.length);
		StringBuilder stm = new StringBuilder(200);

		for (RMIndex index : this.indexes) {
			String[] fields = index.fields();
			if (fields.length > 0) {
				String name = getIndexName(index, fields);

				stm.append("CREATE ");
				if (index.unique()) {
					stm.append("UNIQUE ");
				}
				stm.append("INDEX ");
				stm.append("IF NOT EXISTS ");
				stm.append(name);
				stm.append(" ON ");
				stm.append(this.tableName);

				stm.append("(");

				// Becomes true once a column is written, so a comma comes before every column
				// except the first.
				boolean first = false;
				for (String field : fields) {
					String column = findColumnNameFromProperty(field);
					if (first) {
						stm.append(",");
					}
					stm.append(column);
					first = true;
				}

				stm.append(")");

				indexesList.add(stm.toString());
				// The builder is reused for each index, so it is cleared after every statement.
				stm.setLength(0);
			}
		}
		return indexesList;
	}

	/**
	 * Converts the property with NameUtils.fromCamelNotation. If that is not a known column, it
	 * builds a getter name from the converted first letter in upper case plus the rest of the
	 * property, and takes the column of a matching getter (the last match wins). Otherwise the
	 * converted name is returned unchanged.
	 */
	private String findColumnNameFromProperty(String field) {
		String column = NameUtils.fromCamelNotation(field);
		if (!this.columns.containsKey(column)) {
			String getterName = new StringBuilder("get").append(Character.toUpperCase(column.charAt(0))).append(field.substring(1)).toString();
			for (ColumnType col : columnsList) {
				if (col.getGetter().getName().equals(getterName)) {
					column = col.getColumnName();
				}
			}

			return column;
		} else {
			return column;
		}
	}

	/**
	 * An empty name becomes the table name, then each field's column, then idx, joined by
	 * underscores. For example, table t with columns a and b gives t_a_b_idx.
	 */
	private String getIndexName(RMIndex index, String[] fields) {
		String name = index.name();
		if (name.isEmpty()) {
			StringBuilder nameBuffer = new StringBuilder(50);
			nameBuffer.append(this.tableName);
			for (String field : fields) {
				nameBuffer.append("_");
				nameBuffer.append(findColumnNameFromProperty(field));
			}
			nameBuffer.append("_");
			nameBuffer.append("idx");
			name = nameBuffer.toString();
			return name;
		} else {
			return name;
		}
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	/**
	 * Only one-parameter setters taking Integer or Long are written; other setters leave the
	 * object unchanged. Reflection failures are printed and swallowed.
	 */
	@Override
	public void setNewId(T object, long id) {
		Method setter = primaryKey.getSetter();
		Class[] types = setter.getParameterTypes();
		if (types.length == 1) {
			try {
				Class type = types[0];
				if (type == Integer.class) {
					// Narrowing wraps large ids, for example 5000000000 becomes 705032704.
					int newId = (int) id;
					setter.invoke(object, newId);
				} else if (type == Long.class) {
					setter.invoke(object, id);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<Relation> getRelations() {
		return this.relations;
	}

	/**
	 * Returns null for a property that does not lead any index.
	 */
	@Override
	public String findIndexForProperty(String property) {
		return propertyToIndex.get(property);
	}

	/**
	 * Returns null when the derived column name is not a key of columns.
	 */
	@Override
	public ColumnType getForProperty(String property) {
		String prop = findColumnNameFromProperty(property);
		return columns.get(prop);
	}

	/**
	 * Reflection failures give null, but a getter returning a non-Integer such as Long throws an
	 * uncaught ClassCastException.
	 */
	@Override
	public Integer getId(T object) {
		try {
			return (Integer) this.primaryKey.getGetter().invoke(object);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			return null;
		}
	}
}
