/*
 * Collects columns, sort columns, sort direction and paging through chained setters, then sql()
 * writes a SELECT with its clauses in a fixed order: columns, table, the inherited WHERE text,
 * ORDER BY, LIMIT, OFFSET. Setters can be called in any order, and the last direction or paging
 * call wins.
 */
package cz.drabevex.sqljet.sqlite;

import cz.drabevex.sqljet.utils.StringBuilderUtils;

import java.util.LinkedList;
import java.util.List;

public class SelectBuilder extends WhereBuilder {
	private static final String ORDER_BY = " ORDER BY ";
	private static final String SELECT = "SELECT ";
	private static final String FROM = " FROM ";
	private static final String ASC = " ASC ";
	private static final String DESC = " DESC ";
	private static final String LIMIT = " LIMIT ";
	private static final String OFFSET = " OFFSET ";
	private String tableName;
	private List<String> cols = new LinkedList<>();
	private List<String> order = new LinkedList<>();
	private boolean asc = true;
	/**
	 * A value of -1 means unset, so sql() writes no clause for that field.
	 */
	private int limit = -1;
	private int offset = -1;

	public SelectBuilder(String tableName) {
		this.tableName = tableName;
	}

	public SelectBuilder col(String column) {
		this.cols.add(column);
		return this;
	}

	public SelectBuilder order(String column) {
		this.order.add(column);
		return this;
	}

	public SelectBuilder asc() {
		this.asc = true;
		return this;
	}

	public SelectBuilder desc() {
		this.asc = false;
		return this;
	}
	
	public SelectBuilder setAsc(boolean asc) {
		this.asc = asc;
		return this;
	}

	public SelectBuilder limitOffset(int limit, int offset) {
		this.limit = limit;
		this.offset = offset;
		return this;
	}

	@Override
	public String sql() {
		StringBuilder sb = new StringBuilder(500);
		sb.append(SELECT);
		// With no columns added, every column is selected.
		if (this.cols.isEmpty()) {
			sb.append(" * ");
		} else {
			StringBuilderUtils.join(sb, this.cols, ",");
		}
		sb.append(FROM);
		sb.append(this.tableName);
		super.write(sb);

		if (!this.order.isEmpty()) {
			sb.append(ORDER_BY);
			StringBuilderUtils.join(sb, this.order, ",");

			// The direction is written once after the whole list, so it applies only to the last
			// sort column.
			if (this.asc) {
				sb.append(ASC);
			} else {
				sb.append(DESC);
			}
		}

		if (this.limit != -1) {
			sb.append(LIMIT);
			sb.append(this.limit);
		}

		if (this.offset != -1) {
			// SQLite needs a LIMIT before OFFSET; -1 means no limit
			if (this.limit == -1) {
				// For example, limitOffset(-1, 5) yields " LIMIT -1 OFFSET 5".
				sb.append(LIMIT);
				sb.append(this.limit);
			}
			sb.append(OFFSET);
			sb.append(this.offset);
		}

		return sb.toString();
	}
}
