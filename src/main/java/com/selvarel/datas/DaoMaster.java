/*
 * Defines the epg.db schema for greenDAO: the constructor registers the two DAO classes, whose
 * configs newSession hands to each DaoSession, and DevOpenHelper builds the tables on first open.
 * Sessions must come from a DaoMaster so that both configs are present.
 */
package com.selvarel.datas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The schema of epg.db: guide entries and playback channels. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper run onUpgrade on existing databases, which deletes every
     * stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap; DaoSession looks both up, so a
        // DAO left out here fails there.
        registerDaoClass(EpgObjDao.class);
        registerDaoClass(PlayBackDataDao.class);
    }

    public static void createAllTables(Database db, boolean ifNotExists) {
        EpgObjDao.createTable(db, ifNotExists);
        PlayBackDataDao.createTable(db, ifNotExists);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice gives
        // the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables; an upgrade drops and creates them again. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops come before create, and ifExists true keeps a missing table from failing; the
            // tables are rebuilt empty whatever oldVersion was.
            EpgObjDao.dropTable(db, true);
            PlayBackDataDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
