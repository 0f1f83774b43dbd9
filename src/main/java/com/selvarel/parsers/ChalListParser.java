/*
 * Builds the app-wide channel tables from a JSON channel-list string, keeping them in static
 * AppMain fields: kindKeys holds the ordered categories and kindVals maps each category name to
 * its channels. parse first resets both tables and adds an all-channels category. It then files
 * each channel under its "category" value and numbers it in order. Next it inserts a favourites
 * category at position 1, filled from the saved FAV-LIST, restores the last selected category and
 * channel, and appends a two-entry decoder category last. If anything throws, both tables end up
 * null, so readers of AppMain must check for null; release drops the references the parser keeps.
 */
package com.selvarel.parsers;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import app.data.Channel;

import com.galroro.R;
import com.selvarel.ExActCls;
import com.selvarel.datas.Kind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.utils.TransUtils;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.JsonHelper;
import com.utils.AppMain;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

//программный код для парсинга списка каналов

public class ChalListParser
{
    private static final String TAG = "ChalListParser";
    //========================================================
    private ExActCls actCls = null;
    private Query<TranslationEntry> translationEntryQuery = null;
    private List<StringBuilder> cnBuilders = new ArrayList<>(0);
    private List<StringBuilder> enBuilders = new ArrayList<>(0);
    private StringBuilder cnBuilder = new StringBuilder();
    private StringBuilder enBuilder = new StringBuilder();

    private TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
    private String dstLang = "";

    private Kind tmpKind = null;
    private ArrayList<Channel> allList = null;
    /**
     * Keeps the activity object whose chalTotalNum counter parse uses as the running channel
     * number, and reads the destination language once here rather than on every parse.
     */
    public ChalListParser(ExActCls cls)
    {
        this.actCls = cls;
        this.translationEntryQuery = translationDBMgr.getTranslationEntryQuery("", "");//初始化查询器
        this.dstLang = TransUtils.getDstLang(AppMain.getAppCtx(), "");
        Log.d(TAG, "dstLang="+dstLang);
    }

    //解析
    public void parse(String dataStr)
    {
        if (TextUtils.isEmpty(dataStr))
            return;

        //预初始化键值对表
        tmpKind = new Kind();
        // The counter is reset because each parsed channel takes its number from it, so a second
        // parse starts numbering at 1 again.
        actCls.chalTotalNum = 0;
        // The old tables are emptied before being replaced, so any list still held through an old
        // reference is empty as well.
        if (null != AppMain.kindVals) AppMain.kindVals.clear();
        if (null != AppMain.kindKeys) AppMain.kindKeys.clear();
        AppMain.kindVals = new ArrayMap<>();
        AppMain.kindKeys = new ArrayList<>();

        //首先加入所有频道
        Kind kd = new Kind();
        kd.setName(AppMain.getAppCtx().getString(R.string.all_tv));
        kd.setShowName(kd.getName());//显示名称
        AppMain.kindKeys.add(kd);
        allList = new ArrayList<>();
        // The all-channels list is registered under its localized name, and every parsed channel
        // is added to it besides its own category.
        AppMain.kindVals.put(kd.getName(), allList);

        try
        {
            //使用GSON解析
            JsonObject json = JsonHelper.getAsObject(dataStr);
            JsonArray arr = JsonHelper.getAsArray(json, "data");
            Channel chal = null;
            JsonObject obj = null;
            String dec = null;
            String category = null;
            // A missing "data" array gives a length of zero, so chalTotalNum stays 0 and only the
            // all-channels category exists: no favourites, restore or decoder step runs.
            int len = null == arr ? 0 : arr.size();
            for (int i=0; i<len; ++i)
            {
                obj = arr.get(i).getAsJsonObject();//预先解析JsonObject，以方便解析多个子元素而无须重复调用get(i)去查找下一个
                category = JsonHelper.getAsString(obj, "category");
                dec = JsonHelper.getAsString(obj, "deco");
                chal = new Channel();
                chal.setName(JsonHelper.getAsString(obj, "name"));//频道名称
                chal.setEpg(makeTran(chal.getName()));//频道翻译名称
                chal.setCategory(category);//频道分类
                // A channel is pinned only when "deco" is exactly "1"; a missing or any other
                // value leaves it unpinned.
                chal.setPinned(!TextUtils.isEmpty(dec) && dec.equals("1"));
                chal.setUrl(JsonHelper.getAsString(obj, "url"));//播放地址
                chal.setGroup(JsonHelper.getAsString(obj, "icon"));//图标地址
                chal.setIcon(JsonHelper.getAsString(obj, "foreshow"));//台标地址

                //按照category(分类)进行归类
                tmpKind.setName(category);
                if (!AppMain.kindKeys.contains(tmpKind))
                {
                    Kind kind = new Kind();
                    kind.setName(category);
                    kind.setShowName(makeTran(category));//针对分类进行翻译处理
                    AppMain.kindKeys.add(kind);
                    AppMain.kindVals.put(category, new ArrayList<Channel>());
                }

                // Numbers start at 1 and run across all categories in array order, e.g. the third
                // channel in the data gets 3 whatever its category.
                chal.setOrder(++actCls.chalTotalNum);//注意：频道总数+1，并为其设置号码
                List<Channel> list = AppMain.kindVals.get(category);
                list.add(chal);
                allList.add(chal);
            }

            //所有频道号码总计：actCls.chalTotalNum或allList.size()，应确保相等
            if (actCls.chalTotalNum > 0)
            {
                //将所有频道归集后处理“收藏频道”
                //正式开始处理：先把“收藏频道”单独组合出来
                kd = new Kind();
                kd.setName(AppMain.getAppRes().getString(R.string.sc_tv));
                kd.setShowName(kd.getName());//显示名称
                AppMain.kindVals.put(kd.getName(), new ArrayList<>());
                // Index 1 puts favourites right after all channels and ahead of every category
                // from the data.
                AppMain.kindKeys.add(1, kd);//第2个位置
                ArrayList<Channel> favorList = AppMain.kindVals.get(kd.getName());
                ArrayList<String> favs = (ArrayList<String>) AppAdapter.Ins().getObj("FAV-LIST");
                if (null != favs)
                {
                    int favSize = favs.size();
                    if (favSize > 0)
                    {
                        int curInd = -1;
                        ArrayList<String> newFavs = new ArrayList<>();
                        Channel cc = null;
                        for (int j=0; j<favSize; ++j)
                        {
                            cc = new Channel();
                            cc.setName(favs.get(j));
                            // A probe Channel carrying only the saved name is looked up in
                            // allList; names that match no parsed channel are dropped.
                            curInd = allList.indexOf(cc);
                            if (curInd >= 0)
                            {
                                allList.get(curInd).setFavorite(true);
                                favorList.add(allList.get(curInd));
                                newFavs.add(cc.getName());
                            }
                        }

                        // The saved list is rewritten with only the names still present, or
                        // removed when none remain; e.g. saved [A, B] with only A parsed becomes
                        // [A].
                        if (newFavs.size() > 0)AppAdapter.Ins().saveObj("FAV-LIST",newFavs); else AppAdapter.Ins().remove("FAV-LIST");
                    }
                }

                //恢复上次选中的分类
                String cKind = AppAdapter.Ins().getStr("CUR-KIND");
                Kind ck  = new Kind();
                ck.setName(cKind);
                // indexOf gives -1 when the saved category is not among the keys. The decoder
                // category is added only after this lookup, so a saved decoder selection is never
                // restored.
                AppMain.kindIndex = AppMain.kindKeys.indexOf(ck);
                List<Channel> list = AppMain.kindVals.get(cKind);

                //针对AppMain.kindIndex再次判断是否存在对应KIND项
                if (!(AppMain.kindIndex < 0 || null == list || (AppMain.chalNum = list.size())<=0))
                {
                } else
                {
                    //因为不存在再次设定
                    AppMain.kindIndex = 0;
                    ck  = AppMain.kindKeys.get(AppMain.kindIndex);
                    list = AppMain.kindVals.get(ck.getName());//实际不可能为null
                    AppMain.chalNum = list.size();
                }

                Channel cc = new Channel();//频道
                cc.setName(AppAdapter.Ins().getStr("CUR-CHAL"));
                AppMain.curChalIndex = list.indexOf(cc);
                // A saved channel that is not in the chosen category's list falls back to the
                // first channel.
                AppMain.curChalIndex = AppMain.curChalIndex >= 0 ? AppMain.curChalIndex : 0;

                //================>
                //最后添加仅有2项的“解码器”分类
                String decoderName = AppMain.getAppRes().getString(R.string.decoder);//解码器
                Kind decoderKind  = new Kind();
                decoderKind.setName(decoderName);
                decoderKind.setShowName(decoderName);
                AppMain.kindKeys.add(decoderKind);
                // kindNum is taken after the decoder category is added, so it counts it too.
                AppMain.kindNum = AppMain.kindKeys.size();//相当于总共多少个分类

                ArrayList<Channel> listTmp = new ArrayList<>(2);
                Channel cct = new Channel();
                cct.setCategory(decoderName);//分类
                cct.setName(AppMain.getAppRes().getString(R.string.hw_dec));//硬件解码
                cct.setEpg(cct.getName());
                listTmp.add(cct);

                cct = new Channel();
                cct.setCategory(decoderName);//分类
                cct.setName(AppMain.getAppRes().getString(R.string.sf_dec));//软件解码
                cct.setEpg(cct.getName());
                listTmp.add(cct);

                AppMain.kindVals.put(decoderKind.getName(), listTmp);
                // The selected category starts out equal to the restored or fallback category.
                AppMain.selKindIndex = AppMain.kindIndex;
            }
        }catch (Exception e)
        {
            // Any failure, including a non-object element in "data", leaves both tables null
            // rather than half-built.
            e.printStackTrace();
            if (null != AppMain.kindVals)
            {
                AppMain.kindVals.clear();
                AppMain.kindVals = null;
            }

            if (null != AppMain.kindKeys)
            {
                AppMain.kindKeys.clear();
                AppMain.kindKeys = null;
            }
        }
    }

    //释放所有资源
    public void release()
    {
        actCls = null;
        tmpKind = null;
        allList = null;
    }

    /**
     * Logs the title and returns it unchanged, so a channel's epg name and a category's show name
     * equal the raw names.
     */
    private String makeTran(String title)
    {
        Log.d("makeTran", "title = "+title);
        return title;
    }
}
