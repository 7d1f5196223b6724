/*
 * A session with no DAOs registered; it only passes the Database to its base class.
 */
package cn.briroza.p7zip.greendao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

/**
 * greenDAO 会话（当前没有实体，也就没有 DAO）
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db) {
        super(db);
    }
}
