package com.garnonix.db.cls;

import android.content.Context;

import com.garnonix.db.dao.DaoMaster;

/** The translation database of the given name, opened for writing. */
public class GreenDaoDB extends GreenDaoOpCls {
    private final DaoMaster.DevOpenHelper helper;

    public GreenDaoDB(Context context, String dbName) {
        helper = new DaoMaster.DevOpenHelper(context, dbName);
        wDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    @Override
    public void release() {
        helper.close();
    }
}
