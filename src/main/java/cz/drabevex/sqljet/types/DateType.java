/*
 * Stores a date in a TEXT column using the value's `toString`. Reading parses the text with the
 * `FreeDate` string constructor, which expects year-month-day.
 */
package cz.drabevex.sqljet.types;

import cz.drabevex.sqljet.annotation.RMType;

import java.text.ParseException;

@RMType(typeName = "Date")
public class DateType extends AbstractColumnType {

    @Override
    public Object toDBInternal(Object o) {
        return o.toString();
    }

    @Override
    public String getDBType() {
        return "TEXT";
    }

    @Override
    protected Object fromDBInternal(Object o) {
        String dateValue = (String) o;
        if (dateValue == null) {
            return null;
        }
        FreeDate ret = null;
        try {
            ret = new FreeDate(dateValue);
        } catch (ParseException e) {
            // silent
        }
        return ret;
    }

}
