package cz.drabevex.sqljet.sqlite;

import org.junit.Assert;
import org.junit.Test;

public class SelectBuilderTest {
	@Test
	public void testBuild() {
		// Call order does not matter because sql() always emits clauses in a fixed order.
		WhereBuilder sb = new SelectBuilder("test").order("a").desc().col("a").col("b").cnd("a", "<").or().cnd("b", ">");
		Assert.assertEquals("SELECT a,b FROM test WHERE a<?  OR  b>? ORDER BY a DESC ", sb.sql());
	}

	@Test
	public void testGroupAndOffset() {
		// A condition after end() is joined with AND; an offset alone writes LIMIT -1.
		SelectBuilder sb = new SelectBuilder("test").limitOffset(-1, 5);
		sb.cnd("a", "=").and().begin().cnd("b", "=").or().cnd("c", "=").end().cnd("d", "=");
		Assert.assertEquals("SELECT  *  FROM test WHERE a=?  AND   ( b=?  OR  c=? )   AND  d=? LIMIT -1 OFFSET 5", sb.sql());

		WhereBuilder delete = new DeleteBuilder("test").cnd("a", "=");
		Assert.assertEquals("DELETE FROM test  WHERE a=?", delete.sql());
	}
}
