/*
 * Checks FreeDate parsing and printing, normalising of out-of-range days, single steps by day,
 * month and year, and ordering together with equal hash codes.
 */
package cz.drabevex.sqljet.types;

import java.text.ParseException;

import org.junit.Assert;
import org.junit.Test;

public class FreeDateTest {

    @Test
    public void testParseAndPrint() throws ParseException {
        // Single-digit month and day parse and print zero-padded; a string without a day part
        // throws ParseException.
        Assert.assertEquals("2020-03-05", new FreeDate("2020-3-5").toString());
        Assert.assertThrows(ParseException.class, () -> new FreeDate("2020-03"));
    }

    @Test
    public void testNormaliseAndStep() {
        // February 30 of 2020, a leap year with 29 February days, rolls over to March 1.
        Assert.assertEquals("2020-03-01", new FreeDate(2020, 2, 30).toString());
        FreeDate date = new FreeDate(2020, 1, 31);
        // January 31 plus one month gives February 29, not March 2, so nextMonth is expected to
        // cap the day at the month's length.
        Assert.assertEquals("2020-02-29", date.nextMonth().toString());
        Assert.assertEquals("2020-02-01", date.tomorow().toString());
        Assert.assertEquals("2020-01-30", date.yesterday().toString());
        Assert.assertEquals("2019-01-31", date.lastYear().toString());
    }

    @Test
    public void testCompareTo() {
        FreeDate date = new FreeDate(2020, 1, 31);
        Assert.assertTrue(date.compareTo(date.tomorow()) < 0);
        Assert.assertTrue(date.tomorow().compareTo(date) > 0);
        Assert.assertEquals(0, date.compareTo(new FreeDate(date)));
        Assert.assertEquals(date.hashCode(), new FreeDate(2020, 1, 31).hashCode());
    }
}
