/*
 * Ties the translation cache schema to greenDAO: the constructor registers both DAO classes so
 * their configurations sit in daoConfigMap, newSession hands that map to a DaoSession, and
 * DevOpenHelper creates the two tables on first open and rebuilds them on an upgrade.
 */
package com.garnonix.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The schema of the translation cache: translations and languages. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes DevOpenHelper.onUpgrade run on an existing database, dropping
     * every stored translation and language row.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration must come before newSession: DaoSession clones the configuration it finds
        // for each DAO class, and an unregistered class has none to clone.
        registerDaoClass(TranslationEntryDao.class);
        registerDaoClass(GLangParamDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables; an upgrade drops and creates them again. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            TranslationEntryDao.createTable(db, false);
            GLangParamDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // ifExists is true so a missing table does not stop the rebuild; onCreate then makes
            // both tables afresh.
            TranslationEntryDao.dropTable(db, true);
            GLangParamDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
