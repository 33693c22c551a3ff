/*
 * Routes script calls on a database object to one of two backends, FileDatabase or SqlDatabase,
 * held in the single field database. The constructor id picks or replaces the backend. Every other
 * id checks the backend's runtime type, reads string arguments from argBase + 2 onward, calls the
 * matching backend method and passes the result to args.a at argBase. Where a backend has no
 * counterpart or an argument is empty, the result is -1, or 0 for some transaction ids. Closing is
 * synchronous: the calling thread waits on lock until releaseLock is called.
 */
package com.calvolia.adapter.bridge;

import android.database.Cursor;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.data.FileDatabase;
import com.calvolia.adapter.data.SqlDatabase;
import com.calvolia.bridge.WindowContext;
import com.calvolia.util.ObjectUtil;

public class DatabaseHandler extends e
{
  /**
   * Pairs each script-visible name with the id that the switch in a dispatches on, so a name and
   * its case label must change together; for example, endTranns uses 5500010 both here and below.
   */
  public static final e descriptor = new e(e.o_2).a("open", 550001, 1).a("close", 550002, 0).a("query", 550003, 1).a("exec", 550004, 1).a("updateTable", 550005, 2).a("increUpdateTable", 550006, 10).a("beginTranns", 550007, 1).a("commit", 550008, 1).a("rollback", 550009, 1).a("endTranns", 5500010, 1).a("usePW", 5500011, 0).a("resetPW", 5500012, 2);

  public boolean locked = false;

  /**
   * Monitor shared by the close case, waitForClose and releaseLock; its wait/notify pairs a
   * closing caller with the notify that lets it go on.
   */
  protected Object lock = new Object();

  /**
   * Stays null until id 550000 runs with an empty or "encode" type. With a null backend, open,
   * exec, updateTable, increUpdateTable, usePW and resetPW report -1, and query and the
   * transaction ids set nothing.
   */
  public Object database = null;

  public DatabaseHandler() {
    super(descriptor);
  }

  @Override
  public void a(int id, f args, int argBase, int argCount)
  {
    switch (id)
    {
    // Id 550000 is the constructor, new DataBase([type]) (AppBridge registers the name). An empty
    // type selects FileDatabase and "encode" selects SqlDatabase; any other type keeps the current
    // database. The old one, of either kind, is closed when it is replaced.
    case 550000:
      String type = args.f(argBase + 2);
      if (ObjectUtil.isEmpty(type))
      {
        if ((this.database != null) && ((this.database instanceof FileDatabase)))
          ((FileDatabase)this.database).close();
        else if (this.database instanceof SqlDatabase)
          ((SqlDatabase)this.database).close();
        this.database = new FileDatabase();
      } else if (type.equalsIgnoreCase("encode")) {
        if ((this.database != null) && ((this.database instanceof SqlDatabase)))
          ((SqlDatabase)this.database).close();
        else if (this.database instanceof FileDatabase)
          ((FileDatabase)this.database).close();
        this.database = new SqlDatabase();
      }
      break;
    case 550001:
      String path = args.f(argBase + 2);
      // SqlDatabase is tested first; with no backend, -1 is reported and the path is not used.
      args.a(argBase, (this.database instanceof SqlDatabase) ? ((SqlDatabase)this.database).open(path)
          : (this.database instanceof FileDatabase) ? ((FileDatabase)this.database).open(path) : -1);

      break;
    case 550002:
      // Wakes any earlier waiter before starting the close thread. This thread then blocks in
      // waitForClose until the close thread calls releaseLock; the lock is held from the start, so
      // that call cannot come before the wait.
      releaseLock("closeDB");
      DbCloseThread thread = new DbCloseThread(this);
      synchronized (this.lock) {
        thread.start();
        // waitForClose enters lock again while this thread already holds it, which Java monitors
        // allow; wait then gives up every hold, so releaseLock can enter the monitor.
        waitForClose("closeDB");
      }
      break;
    case 550003:
      String query = args.f(argBase + 2);
      Cursor cursor = null;
      // With no backend or an empty query, nothing is passed to args.a here. A null cursor from
      // either backend is reported as null, and any other cursor is wrapped in ResultCursor.
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase)) {
          if (!ObjectUtil.isEmpty(query)) {
            cursor = ((SqlDatabase)this.database).query(query);
            if (cursor != null)
              args.a(argBase, new ResultCursor(cursor));
            else {
              args.a(argBase, null);
            }
          }
        }
        else if (((this.database instanceof FileDatabase)) && 
          (!ObjectUtil.isEmpty(query))) {
          cursor = ((FileDatabase)this.database).query(query);
          if (cursor != null)
            args.a(argBase, new ResultCursor(cursor));
          else {
            args.a(argBase, null);
          }
        }

      }
      break;
    case 550004:
      String sql = args.f(argBase + 2);

      // Stays -1 when there is no backend or sql is empty; otherwise the backend's own return
      // value is reported.
      int rowsAffected = -1;
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase)) {
          if (!ObjectUtil.isEmpty(sql))
            rowsAffected = ((SqlDatabase)this.database).exec(sql);
        }
        else if (((this.database instanceof FileDatabase)) && 
          (!ObjectUtil.isEmpty(sql))) {
          rowsAffected = ((FileDatabase)this.database).exec(sql);
        }

      }

      args.a(argBase, rowsAffected);
      break;
    case 550005:
      String table = args.f(argBase + 2);
      String assignments = args.f(argBase + 3);
      // Both table and assignments must be non-empty; if either is missing, the backend is not
      // called and -1 is reported.
      int rowsChanged = -1;
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase)) {
          if ((!ObjectUtil.isEmpty(table)) && (!ObjectUtil.isEmpty(assignments)))
            rowsChanged = ((SqlDatabase)this.database).updateTable(table, assignments);
        }
        else if (((this.database instanceof FileDatabase)) && 
          (!ObjectUtil.isEmpty(table)) && (!ObjectUtil.isEmpty(assignments))) {
          rowsChanged = ((FileDatabase)this.database).updateTable(table, assignments);
        }

      }

      args.a(argBase, rowsChanged);
      break;
    case 550006:
      // With fewer than two arguments, no result is set. Arguments are read in order: the table at
      // argBase + 2, the key at argBase + 3 and field names from argBase + 4 on.
      if (argCount >= 2) {
        String tableName = args.f(argBase + 2);
        String primaryKey = args.f(argBase + 3);
        String fieldName1 = args.f(argBase + 4);

        String[] fieldName = null;
        if (argCount > 3) {
          // With argCount 5 the array has 3 slots: slot 0 takes argBase + 4, and the loop runs for
          // i = 5 and 6, filling slots 1 and 2 from argBase + 5 and argBase + 6.
          fieldName = new String[argCount - 2];
          fieldName[0] = fieldName1;
          // the remaining field names follow the first one on the stack
          for (int i = 5; i < argCount + 2; i++) {
            fieldName[(i - 4)] = args.f(argBase + i);
          }
        } else {
          // With argCount 2 or 3, only argBase + 4 is read, and it is wrapped as a one-name array.
          fieldName = new String[] { fieldName1 };
        }

        int newId = -1;
        if ((ObjectUtil.isEmpty(tableName)) || (ObjectUtil.isEmpty(primaryKey)))
          newId = -1;
        else if (this.database != null) {
          // Only FileDatabase is called for this id; an SqlDatabase backend reports -1.
          if ((this.database instanceof SqlDatabase))
            newId = -1;
          else if ((this.database instanceof FileDatabase)) {
            newId = ((FileDatabase)this.database).increUpdateTable(tableName, primaryKey, fieldName);
          }

        }

        args.a(argBase, newId);
      }
      break;
    case 550007:
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase))
          args.a(argBase, ((SqlDatabase)this.database).beginTransaction());
        else if ((this.database instanceof FileDatabase))
          args.a(argBase, ((FileDatabase)this.database).beginTransaction());
      }
      break;
    case 550008:
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase))
          args.a(argBase, ((SqlDatabase)this.database).commit());
        else if ((this.database instanceof FileDatabase))
          args.a(argBase, ((FileDatabase)this.database).commit());
      }
      break;
    case 550009:
      if (this.database != null) {
        // FileDatabase is not called for rollback and reports 0; in the same way, SqlDatabase
        // reports 0 for endTranns below.
        if ((this.database instanceof SqlDatabase))
          args.a(argBase, ((SqlDatabase)this.database).rollback());
        else if ((this.database instanceof FileDatabase))
          args.a(argBase, 0);
      }
      break;
    case 5500010:
      if (this.database != null) {
        if ((this.database instanceof SqlDatabase))
          args.a(argBase, 0);
        else if ((this.database instanceof FileDatabase))
          args.a(argBase, ((FileDatabase)this.database).endTransaction());
      }
      break;
    case 5500011:
      int isUseMxdtScrct = -1;
      // usePassword is called only for an SqlDatabase whose passwordEnabled is true; every other
      // case reports -1.
      if ((this.database != null) && ((this.database instanceof SqlDatabase)))
        isUseMxdtScrct = ((SqlDatabase)this.database).passwordEnabled ? ((SqlDatabase)this.database).usePassword() : -1;
      args.a(argBase, isUseMxdtScrct);
      break;
    case 5500012:
      String oldPassword = null;
      String newPassword = null;
      int isReset = -1;
      if ((this.database != null) && ((this.database instanceof SqlDatabase))) {
        // The argument count picks the mode. With 0, the password is reset to the fixed literal.
        // With 2, the second argument is trimmed and, only when it equals that literal ignoring
        // case, the password is reset to empty. With 1, the password is reset to the trimmed first
        // argument. Modes 1 and 2 also need passwordEnabled, and any other count reports -1.
        if (argCount == 0) {
          isReset = ((SqlDatabase)this.database).resetPassword("MXDTWS");
        } else if (argCount == 2) {
          // Reads the second argument at argBase + 3; the first argument is not read in this mode.
          oldPassword = args.f(argBase + 3);

          if ((oldPassword != null) && (((SqlDatabase)this.database).passwordEnabled)) {
            newPassword = oldPassword.trim();
            if (newPassword.equalsIgnoreCase("MXDTWS"))
              isReset = ((SqlDatabase)this.database).resetPassword("");
          }
        }
        else if (argCount == 1) {
          newPassword = args.f(argBase + 2);
          if ((newPassword != null) && (((SqlDatabase)this.database).passwordEnabled)) {
            oldPassword = newPassword.trim();
            isReset = ((SqlDatabase)this.database).resetPassword(oldPassword);
          } else {
            isReset = -1;
          }
        }
        else {
          isReset = -1;
        }
      }
      else {
        isReset = -1;
      }
      args.a(argBase, isReset);

      break;
    }
  }

  @Override
  public String toString()
  {
    // Returns this fixed string for every instance, whichever backend is held.
    return "[object DataBase]";
  }

  /**
   * Blocks the caller until releaseLock notifies the same lock; an interrupt ends the wait early.
   */
  private void waitForClose(String q)
  {
    synchronized (this.lock) {
      try {
        AdapterLog.log("db.close lock : " + q);
        // Set true just before the wait; releaseLock sets it back to false.
        WindowContext.blocked = true;
        this.lock.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Uses notify, so at most one waiter wakes per call; when no thread is waiting, the call only
   * clears WindowContext.blocked and logs.
   */
  public void releaseLock(String q) {
    synchronized (this.lock) {
      AdapterLog.log("window notify:" + q);
      WindowContext.blocked = false;
      this.lock.notify();
    }
  }
}
