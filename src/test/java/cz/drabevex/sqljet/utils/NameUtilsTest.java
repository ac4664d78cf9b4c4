/*
 * Checks name conversions between underscore-separated and camel notation in both directions,
 * including the flag that chooses an upper-case first letter, and the accessor names built from a
 * property name.
 */
package cz.drabevex.sqljet.utils;

import org.junit.Assert;
import org.junit.Test;

public class NameUtilsTest {

    @Test
    public void testToCamelNotation() {
        Assert.assertEquals("NazevTabulky", NameUtils.toCamelNotation("nazev_tabulky", true));
        Assert.assertEquals("nazevPolePole", NameUtils.toCamelNotation("nazev_pole_pole", false));
    }

    @Test
    public void testFromCamelNotation() {
        Assert.assertEquals("nazev_tabulky", NameUtils.fromCamelNotation("NazevTabulky"));
        Assert.assertEquals("nazev_pole_pole", NameUtils.fromCamelNotation("nazevPolePole"));
        // The test class's own simple name shows that each capitalised word becomes a separate
        // lower-case part joined by underscores.
        Assert.assertEquals("name_utils_test", NameUtils.fromCamelNotation(NameUtilsTest.class.getSimpleName()));
    }

    @Test
    public void tesSetterName() {
        Assert.assertEquals("setProperty", NameUtils.getSetterName("property"));
        Assert.assertEquals("getProperty", NameUtils.getGetterName("property"));
    }
}
