/*
 * Appends each string of the collection to the buffer, with the delimiter only between
 * neighbouring elements.
 */
package cz.drabevex.sqljet.utils;

import java.util.Collection;

public class StringBuilderUtils {
    public static void join(StringBuilder buffer, Collection<String> data, String del) {
        boolean first = true;
        for (String el : data) {
            // The flag skips the delimiter before the first element, so an empty collection
            // appends nothing.
            if (first) {
                first = false;
            } else {
                buffer.append(del);
            }
            buffer.append(el);
        }
    }
}
