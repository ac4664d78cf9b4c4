/*
 * Builds a DELETE statement for one table, appending the WHERE text written by the inherited write
 * method.
 */
package cz.drabevex.sqljet.sqlite;

public class DeleteBuilder extends WhereBuilder {
	private String tableName;

	public DeleteBuilder(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String sql() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("DELETE FROM ");
		sb.append(this.tableName);
		sb.append(" ");
		write(sb);
		return sb.toString();
	}
}
