package cz.drabevex.sqljet.utils;

import java.lang.reflect.Method;

/**
 * Converts between property names (camel notation) and table or column names (lower case with
 * underscores), and builds accessor names.
 */
public class NameUtils {

    /**
     * "nazev_tabulky" gives "NazevTabulky" when firstUpper is true, "nazevTabulky" otherwise.
     */
    public static String toCamelNotation(String name, boolean firstUpper) {
        StringBuilder ret = new StringBuilder(name.length());
        boolean upper = firstUpper;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                ret.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return ret.toString();
    }

    /**
     * "nazevPolePole" and "NazevPolePole" both give "nazev_pole_pole".
     */
    public static String fromCamelNotation(String name) {
        StringBuilder ret = new StringBuilder(name.length() + 5);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    ret.append('_');
                }
                ret.append(Character.toLowerCase(c));
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    public static String getSetterName(String property) {
        return "set" + toCamelNotation(property, true);
    }

    public static String getGetterName(String property) {
        return "get" + toCamelNotation(property, true);
    }

    /**
     * getTestBeanId gives testBeanId.
     */
    public static String getPropertyName(Method getter) {
        String name = getter.getName().substring(3);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
