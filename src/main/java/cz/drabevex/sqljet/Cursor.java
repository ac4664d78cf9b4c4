/*
 * Reads column values and names by index, plus the column count.
 */
package cz.drabevex.sqljet;

public interface Cursor {

	public Object getValue(int columnIndex) throws Exception;
	public String getColumnName(int columnIndex) throws Exception;
	public int getColumnCount() throws Exception;

}
