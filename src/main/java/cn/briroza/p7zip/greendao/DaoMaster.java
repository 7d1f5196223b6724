/*
 * greenDAO master for schema version 1 with no entity tables. createAllTables and dropAllTables
 * are empty, and every session it hands out is a plain DaoSession over the same Database. The two
 * OpenHelper classes hook table creation into first open and drop-and-recreate into upgrades.
 * Because both table methods are empty, neither hook changes any table.
 */
package cn.briroza.p7zip.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO 数据库入口（当前没有实体）
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the database helpers. Raising it sends an existing database through onUpgrade,
     * which in UpgradingOpenHelper drops and rebuilds all tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * 创建所有表（没有实体，无表可建）
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
    }

    /**
     * 删除所有表（没有实体，无表可删）
     */
    public static void dropAllTables(Database db, boolean ifExists) {
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw SQLiteDatabase in greenDAO's StandardDatabase, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db);
    }

    /**
     * 没有 DAO，身份缓存类型无处可设
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db);
    }

    public DaoSession newSessionWithSessionScope() {
        // Session scope is requested, but newSession ignores the type, so the result matches
        // newSession().
        return newSession(IdentityScopeType.Session);
    }

    /**
     * 首次打开时建表
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /**
     * 升级时删除所有表再重建
     */
    public static class UpgradingOpenHelper extends OpenHelper {
        public UpgradingOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
