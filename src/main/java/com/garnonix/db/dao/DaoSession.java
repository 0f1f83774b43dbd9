/*
 * Gives callers the DAOs of the translation cache: each DAO gets its own copy of the master's
 * configuration with an identity scope of the requested type, and both are registered so the
 * session's generic entity methods can find them.
 */
package com.garnonix.db.dao;

import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The DAOs of the translation cache. */
public class DaoSession extends AbstractDaoSession {
    private final TranslationEntryDao translationEntryDao;
    private final GLangParamDao gLangParamDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope out of the master's shared configuration,
        // so sessions made from one DaoMaster do not share cached entities.
        DaoConfig entryConfig = daoConfigMap.get(TranslationEntryDao.class).clone();
        entryConfig.initIdentityScope(type);
        DaoConfig langConfig = daoConfigMap.get(GLangParamDao.class).clone();
        langConfig.initIdentityScope(type);
        translationEntryDao = new TranslationEntryDao(entryConfig, this);
        gLangParamDao = new GLangParamDao(langConfig, this);
        registerDao(TranslationEntry.class, translationEntryDao);
        registerDao(GLangParam.class, gLangParamDao);
    }

    public TranslationEntryDao getTranslationEntryDao() {
        return translationEntryDao;
    }

    public GLangParamDao getGLangParamDao() {
        return gLangParamDao;
    }
}
