/*
 * Column type with no DB type that converts every value to null in both directions.
 */
package cz.drabevex.sqljet.types;

public class NullDbType extends AbstractColumnType {

	public NullDbType() {
		
	}

	@Override
	public String getDBType() {
		return null;
	}

	@Override
	protected Object fromDBInternal(Object o) {
		return null;
	}

	@Override
	protected Object toDBInternal(Object o) {
		return null;
	}

}
