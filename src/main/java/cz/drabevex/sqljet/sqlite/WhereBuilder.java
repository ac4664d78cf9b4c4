/*
 * Builds the WHERE clause of an SQL statement as a list of text fragments (conditions, AND/OR
 * joiners and parentheses) that callers add through chained calls. `write` or `sql` joins them
 * afterwards. Values are never inlined: each condition ends with a `?` placeholder, so parameters
 * have to be bound separately, in the same order the conditions were added.
 */
package cz.drabevex.sqljet.sqlite;

import cz.drabevex.sqljet.utils.StringBuilderUtils;

import java.util.LinkedList;
import java.util.List;

public class WhereBuilder {

    private static final String AND = " AND ";
    private static final String OR = " OR ";
    protected static final String WHERE = " WHERE ";
    private static final String OBRACE = " (";
    private static final String CBRACE = ") ";

    /**
     * Ordered fragments. The joiner and brace constants are stored as the same instances, which
     * `cnd` relies on when it checks the last entry.
     */
    protected List<String> where = new LinkedList<String>();

    /**
     * Appends name+operator+`?`, so `cnd("age", ">=")` yields `age>=?`. A null name becomes the
     * text `null`.
     */
    public WhereBuilder cnd(String name, String cnd) {
        if (!where.isEmpty()) {
            String last = where.get(where.size() - 1);
            // Puts AND between conditions unless the caller has just added a joiner or an opening
            // brace. `begin().cnd("a","=").or().cnd("b","=").end().cnd("c","<")` gives ` (`,
            // `a=?`, ` OR `, `b=?`, `) `, ` AND `, `c<?`.
            if (!last.equals(AND) && !last.equals(OR) && !last.equals(OBRACE)) {
                where.add(AND);
            }
        }
        where.add(new StringBuilder(String.valueOf(name)).append(cnd).append("?").toString());
        return this;
    }

    public WhereBuilder and() {
        where.add(AND);
        return this;
    }

    public WhereBuilder or() {
        where.add(OR);
        return this;
    }

    public WhereBuilder begin() {
        where.add(OBRACE);
        return this;
    }

    public WhereBuilder end() {
        where.add(CBRACE);
        return this;
    }

    public void write(StringBuilder buffer) {
        // With no fragments nothing is appended, so `sql()` returns an empty string.
        if (!where.isEmpty()) {
            buffer.append(WHERE);
            StringBuilderUtils.join(buffer, where, " ");
        }
    }

    public String sql() {
        StringBuilder builder = new StringBuilder(100);
        write(builder);
        return builder.toString();
    }

}
