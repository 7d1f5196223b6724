/*
 * Opens the FILE_EXPLORER database through greenDAO and hands out sessions on it. The open helper
 * is created on the first call and kept, so it holds that first call's context; each getDaoSession
 * call builds a new DaoMaster and session.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.briroza.p7zip.greendao.DaoMaster;
import cn.briroza.p7zip.greendao.DaoSession;

public class FileExplorerDbHelper {

    private final String dbName = "FILE_EXPLORER";

    private DaoMaster.UpgradingOpenHelper dbHelper;

    private SQLiteDatabase getReadableDb(Context context) {

        if (dbHelper == null) {
            dbHelper= new DaoMaster.UpgradingOpenHelper(context, dbName, null);
        }
        return dbHelper.getReadableDatabase();
    }
    public DaoSession getDaoSession(Context context){
        SQLiteDatabase database=getReadableDb(context);
        DaoMaster daoMaster=new DaoMaster(database);
        return daoMaster.newSessionWithSessionScope();
    }
}
