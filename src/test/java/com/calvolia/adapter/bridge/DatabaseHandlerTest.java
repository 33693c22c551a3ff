/*
 * Runs scripts against the DataBase script object in the sample app's window and checks the values
 * each call returns, joined into one string. The cases cover a plain file's lifecycle, transaction
 * endings for the encoded and plain kinds, closing in the middle of a transaction, and password
 * handling. Two tests also check afterwards that the window is not left blocked.
 */
package com.calvolia.adapter.bridge;

import static com.calvolia.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolia.TestApp;
import com.calvolia.bridge.WindowContext;
import com.calvolia.display.DisplayConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The script object DataBase, made and used by a script in the sample app's window. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	@Test
	public void aScriptKeepsAndReadsRowsInAPlainDatabaseFile() {
		// Traced: String(db) gives "[object DataBase]", open and create give 0, each insert and
		// the update give 1, increUpdateTable gives 3, the rows read "1a", "2c" and a third with
		// id 3 and an empty name, close gives an empty item, and exec after close gives -1.
		assertEquals("[object DataBase],0,0,1,1,1,3,1a|2c|3,,-1", run("var db = new DataBase();"
				+ "var r = [String(db), db.open('notes.db'), db.exec('create table t (id integer primary key, name text)'),"
				+ " db.exec(\"insert into t (name) values ('a')\"), db.exec(\"insert into t (name) values ('b')\"),"
				+ " db.updateTable('t', \"name = 'c' where id = 2\"), db.increUpdateTable('t', 'id', 'name')];"
				+ "var c = db.query('select id, name from t order by id'), rows = [];"
				+ "while (c.next()) rows.push(c.get(0) + c.get('name'));"
				+ "c.close(); r.push(rows.join('|'), db.close(), db.exec('delete from t')); r.join()"));
		// The file is created under the cache root in the app's jsdata folder, named as passed to
		// open.
		assertTrue(new File(DisplayConfig.cacheRoot + "demo/jsdata/notes.db").isFile());
		// Checked after close, so no database operation leaves the window blocked.
		assertFalse(WindowContext.blocked);
	}

	@Test
	public void transactionsEndByCommitRollbackOrEndAsTheKindOfDatabaseAllows() {
		// Counts rows through a cursor, so each check reads what is actually stored and not the
		// insert's return value.
		String rows = "function rows(d) { var c = d.query('select count(*) from t'); c.next(); return c.get(0); }";
		// Encoded database: the rollback drops the first insert (count 0) and the commit keeps the
		// second (count 1).
		assertEquals("0,1", run(rows + "var s = new DataBase('encode'); s.open('s.db'); s.exec('create table t (a)');"
				+ "s.beginTranns(); s.exec('insert into t values (1)'); s.rollback(); var r = [rows(s)];"
				+ "s.beginTranns(); s.exec('insert into t values (2)'); s.commit(); r.push(rows(s)); r.join()"));
		// Plain database: endTranns without commit drops the insert (0), while commit followed by
		// endTranns keeps it (1).
		assertEquals("0,1", run("var p = new DataBase(); p.open('p.db'); p.exec('create table t (a)');"
				+ "p.beginTranns(); p.exec('insert into t values (1)'); p.endTranns(); var r = [rows(p)];"
				+ "p.beginTranns(); p.exec('insert into t values (2)'); p.commit(); p.endTranns(); r.push(rows(p)); r.join()"));
	}

	@Test
	public void closeWhileATransactionHoldsTheFileStillEndsAndUnblocksTheWindow() {
		// The insert inside the open transaction gives 1; after close, exec gives -1.
		assertEquals("1,-1", run("var d = new DataBase(); d.open('l.db'); d.exec('create table t (a)'); d.beginTranns();"
				+ "var r = [d.exec('insert into t values (1)')]; d.close(); r.push(d.exec('delete from t')); r.join()"));
		// Closing in the middle of a transaction still has to clear the window's blocked flag.
		assertFalse(WindowContext.blocked);
	}

	@Test
	public void anEncodedFileOpensOnlyWithItsPassword() {
		// Traced: the encoded open gives 0 and usePW 1, resetPW('secret') gives 0 and usePW then
		// 0, a second encoded open without the password gives -1, a plain open of the same file
		// gives 0, and resetPW on an unopened plain database gives -1.
		assertEquals("0,1,0,0,-1,0,-1", run("var s = new DataBase('encode'); var r = [s.open('k.db'), s.usePW()];"
				+ "r.push(s.resetPW('secret'), s.usePW()); s.close();"
				+ "r.push(new DataBase('encode').open('k.db'), new DataBase().open('k.db'), new DataBase().resetPW('x')); r.join()"));
	}
}
