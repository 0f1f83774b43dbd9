/*
 * Wraps a greenDAO session on a local SQLite database as a lazily built singleton, holding program
 * guide entries keyed by a ForeId and playback records keyed by channel id. saveEpg replaces one
 * id's guide entries, and the title and list queries read them back against the current time in
 * seconds. The upcoming list is padded with blank entries for display. Playback records are
 * inserted, looked up, counted and cleared through the same session.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galroro.R;
import com.selvarel.datas.DaoMaster;
import com.selvarel.datas.DaoSession;
import com.selvarel.datas.EpgObj;
import com.selvarel.datas.EpgObjDao;
import com.selvarel.datas.PlayBackData;
import com.selvarel.datas.PlayBackDataDao;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

public class EpgDatabase {
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Opens epg.db writable during construction, so the first getInstance call does disk work on
     * the calling thread.
     */
    private EpgDatabase() {
        SQLiteOpenHelper openHelper = new DaoMaster.DevOpenHelper(AppMain.getAppCtx(), "epg.db", null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static EpgDatabase getInstance() {
        // Double-checked locking; the volatile field below makes other threads see the instance
        // only once it is fully built.
        if (instance == null) {
            synchronized (EpgDatabase.class) {
                if (instance == null)
                    instance = new EpgDatabase();
            }
        }
        return instance;
    }

    public static volatile EpgDatabase instance;

    public String getCurrentTitle(String tvg_id) {
        List<EpgObj> list = daoSession.getEpgObjDao().queryBuilder().where(EpgObjDao.Properties.ForeId.eq(tvg_id)).list();
        // Whole seconds, the unit every timestamp comparison in this class uses.
        long currentTime = System.currentTimeMillis() / 1000;
        String title = AppMain.getAppRes().getString(R.string.no_information);
        // The query sets no ordering, so the title comes from the first row, in returned order,
        // whose end lies after now; if there is none, the no-information string stays.
        for (EpgObj obj : list) {
            if (currentTime < obj.getEndTimestamp()) {
                title = obj.getTitle();
                break;
            }
        }
        return title;
    }

    public ArrayList<EpgObj> getEpgList(String tvg_id) {
        ArrayList<EpgObj> list = (ArrayList<EpgObj>) daoSession.getEpgObjDao().queryBuilder().where(EpgObjDao.Properties.ForeId.eq(tvg_id), EpgObjDao.Properties.PlayTimestamp.gt(System.currentTimeMillis() / 1000)).orderAsc(EpgObjDao.Properties.PlayTimestamp).list();
        // A non-empty result gets a blank entry ending at 1800 s inserted at the front, and a
        // like one appended at the end. An empty or null result becomes a fresh empty list.
        if (list != null && !list.isEmpty()) {
            // Empty placeholder entries at the start and at the end
            EpgObj obj=new EpgObj();
            obj.setForeId(tvg_id);
            obj.setTitle("");
            obj.setPlayTimestamp(0L);
            obj.setEndTimestamp(1800L);
            list.add(0,obj);
            // The last real entry gets an end 900 s after its start, e.g. start 10000 gives end
            // 10900, before the tail placeholder is added.
            EpgObj last=list.get(list.size()-1);
            last.setEndTimestamp(last.getPlayTimestamp()+900L);
            EpgObj tail=new EpgObj();
            tail.setForeId(tvg_id);
            tail.setTitle("");
            tail.setPlayTimestamp(0L);
            tail.setEndTimestamp(1800L);
            list.add(tail);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public String getNextTitle(String tvg_id) {
        List<EpgObj> list = daoSession.getEpgObjDao().queryBuilder().where(EpgObjDao.Properties.ForeId.eq(tvg_id)).list();
        long currentTime = System.currentTimeMillis() / 1000;
        String title = AppMain.getAppRes().getString(R.string.no_information);
        // Finds the first entry still running and returns the title of the one after it: ends 100,
        // 200, 300 with now at 150 match index 1 and give index 2's title. A match on the last
        // entry leaves the default.
        for (int i = 0; i < list.size(); i++) {
            EpgObj obj = list.get(i);
            if (currentTime < obj.getEndTimestamp()) {
                if (i != list.size() - 1) {
                    obj = list.get(i + 1);
                    title = obj.getTitle();
                }
                break;
            }
        }
        return title;
    }

    public void saveEpg(ArrayList<EpgObj> list) {
        // Every stored entry for the first element's ForeId is deleted before the list is
        // inserted, so the list is taken to hold one channel. An empty list throws
        // IndexOutOfBoundsException here.
        List<EpgObj> delList = daoSession.getEpgObjDao().queryBuilder().where(EpgObjDao.Properties.ForeId.eq(list.get(0).getForeId())).list();
        daoSession.getEpgObjDao().deleteInTx(delList);
        daoSession.getEpgObjDao().insertOrReplaceInTx(list);
    }

    public void savePlayBackData(PlayBackData data) {
        try {
            // Any insert exception is printed and swallowed, so callers cannot tell whether the
            // record was stored.
            daoSession.getPlayBackDataDao().insert(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlayBackData getPlayBackData(String channelid) {
        // Returns null when no row has this channel id.
        return daoSession.getPlayBackDataDao().queryBuilder().where(PlayBackDataDao.Properties.Channelid.eq(channelid)).unique();
    }

    public void clearPlayBackData() {
        daoSession.getPlayBackDataDao().deleteAll();
    }

    public int getPlayBackCount() {
        return (int) daoSession.getPlayBackDataDao().queryBuilder().count();
    }
}
