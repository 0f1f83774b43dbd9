package com.garnonix.db.cls;

import com.garnonix.db.dao.DaoSession;

/** An open translation database: its session, and its release. */
public abstract class GreenDaoOpCls {
    protected DaoSession wDaoSession;

    public DaoSession getWDaoSession() {
        return wDaoSession;
    }

    public abstract void release();
}
