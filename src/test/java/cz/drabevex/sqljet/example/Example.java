/*
 * Runs one save-and-read round trip through each of two ORM implementations: SqliteORM on a file
 * path, then JetRM over an open SqlJetDb. Each uses its own fresh temporary file. saveAndRead
 * registers Note, creates the schema, saves a note with no id and looks it up again.
 */
package cz.drabevex.sqljet.example;

import cz.drabevex.sqljet.JetRM;
import cz.drabevex.sqljet.ORM;
import cz.drabevex.sqljet.annotation.RMColumn;
import cz.drabevex.sqljet.annotation.RMTable;
import cz.drabevex.sqljet.sqlite.SqliteORM;

import java.io.File;

import org.tmatesoft.sqljet.core.table.SqlJetDb;

/**
 * Saves a note and reads it back, once through each back end.
 */
public class Example {

    @RMTable
    public static class Note {
        @RMColumn(primaryKey = true)
        private Integer id;
        private String text;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static void main(String[] args) throws Exception {
        File file = File.createTempFile("notes", ".db");
        // Only the unique name is wanted, so the empty file that createTempFile made is removed
        // first, and deleteOnExit clears what the back end leaves at exit.
        file.delete();
        file.deleteOnExit();
        SqliteORM sqlite = new SqliteORM(file.getPath());
        saveAndRead(sqlite, "SqliteORM");
        sqlite.close();

        file = File.createTempFile("notes", ".db");
        file.delete();
        file.deleteOnExit();
        SqlJetDb db = SqlJetDb.open(file, true);
        saveAndRead(new JetRM(db), "JetRM");
        // JetRM itself is not closed here; the SqlJetDb it was given is closed by main, which
        // opened it.
        db.close();
    }

    private static void saveAndRead(ORM orm, String name) throws Exception {
        orm.registerTable(Note.class);
        orm.createSchema();
        Note note = new Note();
        note.setText("hello from " + name);
        orm.save(note);
        // note.getId() is read after save, so the lookup depends on save having filled in the id
        // of the new row.
        Note read = orm.selectById(Note.class, note.getId());
        System.out.println(name + " read note " + read.getId() + ": " + read.getText());
    }
}
