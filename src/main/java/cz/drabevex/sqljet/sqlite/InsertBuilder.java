package cz.drabevex.sqljet.sqlite;

import cz.drabevex.sqljet.utils.StringBuilderUtils;

import java.util.Collections;
import java.util.List;

public class InsertBuilder {

	/**
	 * One placeholder per column, in the order of columns. A row with the same primary key is
	 * replaced, so saving a bean that already has an id overwrites its row.
	 */
	public static String makeSql(String tableName, List<String> columns) {
		StringBuilder sb = new StringBuilder(200);
		sb.append("INSERT OR REPLACE INTO ");
		sb.append(tableName);
		sb.append(" (");
		StringBuilderUtils.join(sb, columns, ",");
		sb.append(") VALUES (");
		StringBuilderUtils.join(sb, Collections.nCopies(columns.size(), "?"), ",");
		sb.append(")");
		return sb.toString();
	}
}
