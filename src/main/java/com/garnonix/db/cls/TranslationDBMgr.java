/*
 * Stores two kinds of greenDAO entities in a local database file: translation entries keyed by
 * source text and target language, and language params keyed by code. Ins() gives one shared
 * instance, and init must run before any call does work. Until then, and after release, writes
 * return silently and queries return null. Updates and deletes first look up the stored row by its
 * key and then act on that row, so the caller's object need not carry a database id.
 */
package com.garnonix.db.cls;

import android.content.Context;
import android.util.Log;

import com.garnonix.db.dao.GLangParamDao;
import com.garnonix.db.dao.TranslationEntryDao;
import com.garnonix.db.datas.GLangParam;
import com.garnonix.db.datas.TranslationEntry;

import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * 翻译接口数据库
 */
public class TranslationDBMgr {
    /**
     * Created lazily by Ins() and cleared by release(), so an Ins() after release() yields a fresh
     * instance whose database is not open yet.
     */
    private static TranslationDBMgr ins = null;

    /**
     * Double-checked locking: the inner null check stops two threads that both saw null from each
     * creating an instance.
     */
    public static TranslationDBMgr Ins() {
        if (ins == null) {
            synchronized (TranslationDBMgr.class) {
                if (ins == null) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    private static final String TAG = TranslationDBMgr.class.getSimpleName();

    private TranslationDBMgr() {

    }

    /**
     * Null means closed; each public method tests it first and then does nothing or returns null.
     */
    private GreenDaoOpCls dataDB = null;


    /**
     * A second call while the database is open is ignored, so the first context passed wins.
     */
    public synchronized void init(Context context) {
        if (dataDB != null) {
            return;
        }
        dataDB = new GreenDaoDB(context, "google_translation.db");
    }

    /**
     * Also drops the singleton, so init must be called again on the instance that the next Ins()
     * creates.
     */
    public void release() {
        if (dataDB != null) {
            dataDB.release();
            dataDB = null;
        }
        ins = null;
    }


    /**
     * Only empties the DAO's in-memory entity cache, so later queries build new objects from the
     * stored rows; no data is deleted.
     */
    public void clearTranslationEntrysCache() {
        if (dataDB == null) {
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().detachAll();
    }

    /**
     * A failing insert is logged with its source text and swallowed, so the caller cannot tell
     * that it failed.
     */
    public void insertTranslationEntry(TranslationEntry entry) {
        if (dataDB == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        try {
            dataDB.getWDaoSession().getTranslationEntryDao().insert(entry);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertTranslationEntry err: " + entry.getSrcText());
        }
    }

    /**
     * Upsert keyed by source text and target language: with no match the entry is inserted.
     * Otherwise its text fields are copied onto the stored row, which keeps its own id, and that
     * row is updated. If several rows share the key, only the first one returned changes.
     */
    public void updateTranslationEntry(TranslationEntry entry) {
        if (dataDB == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        TranslationEntry stored = queryTranslationEntry(entry.getSrcText(), entry.getDstLang());
        if (stored == null) {
            insertTranslationEntry(entry);
        } else {
            stored.setSrcLang(entry.getSrcLang());
            stored.setSrcText(entry.getSrcText());
            stored.setDstLang(entry.getDstLang());
            stored.setTranslationText(entry.getTranslationText());
            dataDB.getWDaoSession().getTranslationEntryDao().update(stored);
        }
    }


    /**
     * Deletes only the first stored row matching the entry's source text and target language; no
     * match is a no-op.
     */
    public void delTranslationEntry(TranslationEntry entry) {
        if (dataDB == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        TranslationEntry stored = queryTranslationEntry(entry.getSrcText(), entry.getDstLang());
        if (stored == null) {
            return;
        } else {
            dataDB.getWDaoSession().getTranslationEntryDao().delete(stored);
        }
    }

    /**
     * Returns a built query instead of results, leaving the caller to run it; null while the
     * database is closed.
     */
    public Query<TranslationEntry> getTranslationEntryQuery(String src, String dstLang) {
        if (dataDB == null) {
            return null;
        }
        return dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder().where(TranslationEntryDao.Properties.SrcText.eq(src), TranslationEntryDao.Properties.DstLang.eq(dstLang)).build();
    }

    /**
     * Like getTranslationEntryQuery, but src is matched against the stored translation text,
     * giving a reverse lookup.
     */
    public Query<TranslationEntry> getTranslationEntryQueryTrans(String src, String dstLang) {
        if (dataDB == null) {
            return null;
        }
        return dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder().where(TranslationEntryDao.Properties.TranslationText.eq(src), TranslationEntryDao.Properties.DstLang.eq(dstLang)).build();
    }

    public TranslationEntry queryTranslationEntry(String src, String dstLang) {
        if (dataDB == null) {
            return null;
        }
        TranslationEntry entry = null;
        // Lists all matches and keeps the first, so duplicate keys raise no error; an empty list
        // yields null.
        List<TranslationEntry> translationEntrys = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder().where(TranslationEntryDao.Properties.SrcText.eq(src), TranslationEntryDao.Properties.DstLang.eq(dstLang)).list();
        if (translationEntrys != null && translationEntrys.size() > 0) {
            entry = translationEntrys.get(0);
        }
        return entry;
    }

    public TranslationEntry queryTranslationEntryTrans(String src, String dstLang) {
        if (dataDB == null) {
            return null;
        }
        TranslationEntry entry = null;
        List<TranslationEntry> translationEntrys = dataDB.getWDaoSession().getTranslationEntryDao().queryBuilder().where(TranslationEntryDao.Properties.TranslationText.eq(src), TranslationEntryDao.Properties.DstLang.eq(dstLang)).list();
        if (translationEntrys != null && translationEntrys.size() > 0) {
            entry = translationEntrys.get(0);
        }
        return entry;
    }

    public void insertTranslationEntrys(List<TranslationEntry> translationEntrys) {
        if (dataDB == null) {
            return;
        }
        if (translationEntrys == null) {
            return;
        }
        try {
            // One transaction for the whole list; a null list was rejected above.
            dataDB.getWDaoSession().getTranslationEntryDao().insertInTx(translationEntrys);
        } catch (Exception e) {
            e.printStackTrace();
            int size = translationEntrys.size();
            // After the batch fails, each item is inserted on its own so the ones that can be
            // stored are kept. For three entries where only the second is rejected, the first and
            // third are stored and the second is logged.
            for (int i = 0; i < size; i++) {
                insertTranslationEntry(translationEntrys.get(i));
            }
        }
    }


    public void clearGLangParamsCache() {
        if (dataDB == null) {
            return;
        }
        dataDB.getWDaoSession().getGLangParamDao().detachAll();
    }

    public void insertGLangParam(GLangParam param) {
        if (dataDB == null) {
            return;
        }
        if (param == null) {
            return;
        }
        // As in insertTranslationEntry, a failure is logged and swallowed.
        try {
            dataDB.getWDaoSession().getGLangParamDao().insert(param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "insertGLangParam err: " + param.getCode());
        }
    }

    /**
     * Upsert keyed by code; only the language value is copied onto the stored row.
     */
    public void updateGLangParam(GLangParam param) {
        if (dataDB == null) {
            return;
        }
        if (param == null) {
            return;
        }
        GLangParam stored = queryGLangParam(param.getCode());
        if (stored == null) {
            insertGLangParam(param);
        } else {
            stored.setLang(param.getLang());
            dataDB.getWDaoSession().getGLangParamDao().update(stored);
        }
    }


    public void delGLangParam(GLangParam param) {
        if (dataDB == null) {
            return;
        }
        if (param == null) {
            return;
        }
        GLangParam stored = queryGLangParam(param.getCode());
        if (stored == null) {
            return;
        } else {
            dataDB.getWDaoSession().getGLangParamDao().delete(stored);
        }
    }

    public Query<GLangParam> getGLangParamQuery(String code) {
        if (dataDB == null) {
            return null;
        }
        return dataDB.getWDaoSession().getGLangParamDao().queryBuilder().where(GLangParamDao.Properties.Code.eq(code)).build();
    }

    /**
     * unique() returns null when no row matches but throws when more than one row has the code,
     * which also affects updateGLangParam and delGLangParam.
     */
    public GLangParam queryGLangParam(String code) {
        if (dataDB == null) {
            return null;
        }
        return dataDB.getWDaoSession().getGLangParamDao().queryBuilder().where(GLangParamDao.Properties.Code.eq(code)).unique();
    }

    public void insertGLangParams(List<GLangParam> params) {
        if (dataDB == null) {
            return;
        }
        if (params == null) {
            return;
        }
        try {
            // This uses the same per-item fallback as insertTranslationEntrys, but the batch
            // failure itself is not logged here.
            dataDB.getWDaoSession().getGLangParamDao().insertInTx(params);
        } catch (Exception e) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                insertGLangParam(params.get(i));
            }
        }
    }


    /**
     * Removes every stored language param, unlike clearGLangParamsCache, which only empties the
     * in-memory cache.
     */
    public void clearGLangParamsData() {
        if (dataDB == null) {
            return;
        }
        dataDB.getWDaoSession().getGLangParamDao().deleteAll();
    }

    public void clearTranslationEntrysData() {
        if (dataDB == null) {
            return;
        }
        dataDB.getWDaoSession().getTranslationEntryDao().deleteAll();
    }

}
