/*
 * Builds one EpgObjDao and one PlayBackDataDao over a shared database from the configs DaoMaster
 * registered, and registers them so session-wide calls find the DAO by entity class.
 */
package com.selvarel.datas;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The DAOs of epg.db. */
public class DaoSession extends AbstractDaoSession {
    private final EpgObjDao epgObjDao;
    private final PlayBackDataDao playBackDataDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope is its own and not shared with
        // other sessions from the same DaoMaster.
        DaoConfig epgObjConfig = daoConfigMap.get(EpgObjDao.class).clone();
        epgObjConfig.initIdentityScope(type);
        DaoConfig playBackConfig = daoConfigMap.get(PlayBackDataDao.class).clone();
        playBackConfig.initIdentityScope(type);
        epgObjDao = new EpgObjDao(epgObjConfig, this);
        playBackDataDao = new PlayBackDataDao(playBackConfig, this);
        // Maps entity class to DAO so the session's generic insert, load and delete reach the
        // right table.
        registerDao(EpgObj.class, epgObjDao);
        registerDao(PlayBackData.class, playBackDataDao);
    }

    public EpgObjDao getEpgObjDao() {
        return epgObjDao;
    }

    public PlayBackDataDao getPlayBackDataDao() {
        return playBackDataDao;
    }
}
