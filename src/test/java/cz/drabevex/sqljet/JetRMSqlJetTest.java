package cz.drabevex.sqljet;

import java.io.File;

import org.junit.After;
import org.junit.Ignore;
import org.junit.Test;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * Runs the scenarios of JetRMTest through JetRM, over an SqlJetDb opened on the test file.
 */
public class JetRMSqlJetTest extends JetRMTest {

    private SqlJetDb db;

    @Override
    protected ORM createORM(File file) throws Exception {
        db = SqlJetDb.open(file, true);
        return new JetRM(db);
    }

    @After
    public void closeDb() throws Exception {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Test
    @Ignore("JetRM does not implement conditions")
    @Override
    public void testSelectByCnd() {
    }
}
