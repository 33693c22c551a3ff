package com.calvolia.adapter.bridge;

import com.calvolia.adapter.data.FileDatabase;
import com.calvolia.adapter.data.SqlDatabase;

class DbCloseThread extends Thread {
    final DatabaseHandler owner;
    DbCloseThread(DatabaseHandler databaseHandler) {
        this.owner = databaseHandler;
    }

    @Override
    public void run() {
        // Only SqlDatabase and FileDatabase are closed, but "closeDB" is sent to the window for
        // any database type.
        if (this.owner.database instanceof SqlDatabase) {
            ((SqlDatabase) this.owner.database).close();
        } else if (this.owner.database instanceof FileDatabase) {
            ((FileDatabase) this.owner.database).close();
        }
        this.owner.releaseLock("closeDB");
    }
}
