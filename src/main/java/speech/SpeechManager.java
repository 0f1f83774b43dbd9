package speech;

import android.text.TextUtils;

import com.melmeria.db.datas.TitleData;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import app.data.Channel;

/** The titles that voice search finds: the live channels whose name holds the query. */
public class SpeechManager {
    private static SpeechManager ins;

    public static synchronized SpeechManager getInstance() {
        if (ins == null) {
            ins = new SpeechManager();
        }
        return ins;
    }

    /** page pageIndex (from 0) of dbLimit titles matching the query, in channel order */
    public List<TitleData> queryTitles(String queryDBCon, int pageIndex, int dbLimit, String timestamp) {
        List<TitleData> titles = new ArrayList<>();
        if (AppMain.kindKeys == null || AppMain.kindKeys.isEmpty()) {
            return titles;
        }
        List<Channel> all = AppMain.kindVals.get(AppMain.kindKeys.get(0).getName());
        int skip = Math.max(pageIndex, 0) * dbLimit;
        for (Channel channel : all) {
            String name = channel.getName();
            if (TextUtils.isEmpty(queryDBCon) || (name != null && name.contains(queryDBCon))) {
                if (skip-- > 0) continue;
                if (titles.size() >= dbLimit) break;
                titles.add(new TitleData(name, channel.getIcon()));
            }
        }
        return titles;
    }
}
