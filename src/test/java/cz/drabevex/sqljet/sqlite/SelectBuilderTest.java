package cz.drabevex.sqljet.sqlite;

import org.junit.Test;

public class SelectBuilderTest {
	@Test
	public void testBuild() {
		// Call order does not matter because sql() always emits clauses in a fixed order; the
		// output is only printed, not asserted.
		WhereBuilder sb = new SelectBuilder("test").order("a").desc().col("a").col("b").cnd("a", "<").or().cnd("b", ">");
		System.out.println(sb.sql());
	}
}
