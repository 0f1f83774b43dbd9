/*
 * Keeps one LuceneHelper per index name and searches those indexes to turn the recognized words in
 * a SearchResult into TitleData matches, which are written to the result database through
 * SpeechDBMgr. Index configuration (name, version and file count per index) comes from a local
 * JSON file, or from a remote fetch whose text is staged in a temp file and copied over the local
 * file by commitConfBackup. The helpers then refresh or update their indexes from it. Each search
 * method runs wildcard or fuzzy queries for one speech type, scores hits either in fixed tiers
 * from 100 down to 95.99 or with a computed pinyin similarity, and hands them to saveTitleResults.
 * init must run before any search or refresh, because it creates dbMgr and the per-type helpers;
 * release empties the helper map and drops dbMgr, so init is needed again afterwards.
 */
package app.search.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmeria.R;
import com.melmeria.cls.LuceneHelper;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import search.FileInfo;
import search.SearchResult;
import search.WordModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.IOUtils;

/**
 * Holds mutable state (the helper map and dbMgr) that every search, refresh and release call reads
 * or changes, with no locking.
 */
public class TitleSearchMgr {
    private final static String TAG = "g";

    /**
     * Keyed by SpeechType name after init, plus any extra index names found in the configuration
     * by refreshIndexes or updateIndexesFromServer; the search methods look up their helper here
     * by the type name.
     */
    private ArrayMap<String, LuceneHelper> helpers;
    private String rootPath;
    private String appId;
    /**
     * Null until init and again after release; saveTitleResults and searchRelatedByTextType write
     * through it.
     */
    private SpeechDBMgr dbMgr;

    /**
     * Only checks and stores the arguments; no helper or database exists until init is called.
     */
    public TitleSearchMgr(String speechRootPath, String appId) {
        if (TextUtils.isEmpty(speechRootPath)) {
            throw new IllegalArgumentException("speechRootPath null");
        }
        helpers = new ArrayMap<>();
        rootPath = speechRootPath;
        this.appId = appId;
    }

    /**
     * Returns a map from index name to FileInfo, or null when no valid entry was read, so callers
     * only need a null check. The JSON is expected to be an array of objects with name, version
     * and c_file_num. Entries with an empty name or version, or a count of zero or less, are
     * skipped, and a repeated name overwrites the earlier entry.
     */
    private ArrayMap<String, FileInfo> loadConfItems(boolean isRemote) {
        ArrayMap<String, FileInfo> ret = new ArrayMap<>();
        FileInfo tmpInfo;
        String result = null;
        String url;
        try {
            if (isRemote) {
                url = String.format("%s/%s/%s/%s", "http://static.example", "lucene",
                        appId, "lucene_conf_json");
                int retries = 3;

                // 首次请求失败后最多再重试3次
                do {
                    result = ResourceLoader.getInstance().loadText(url);
                } while (TextUtils.isEmpty(result) && retries-- > 0);
                Log.d(TAG, String.format("getConfItemsFromServer url=%s result=%s", url, result));
            } else {
                File file = new File(rootPath, "lucene_conf_json");
                result = SearchTextUtils.readFile(file.getAbsolutePath());
            }
            // An empty or malformed response throws here and is caught below, leaving ret empty so
            // the method returns null. An entry missing a field throws partway through the loop,
            // and entries parsed before it are still kept.
            JsonArray jsonArray = JsonParser.parseString(result).getAsJsonArray();
            JsonObject jsonObject;
            int count = jsonArray.size();
            String name;
            String version;
            int cFileNum;

            for (int index = 0; index < count; index++) {
                jsonObject = jsonArray.get(index).getAsJsonObject();
                name = jsonObject.get("name").getAsString();
                version = jsonObject.get("version").getAsString();
                cFileNum = jsonObject.get("c_file_num").getAsInt();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && cFileNum > 0) {
                    tmpInfo = new FileInfo();
                    tmpInfo.setName(name);
                    tmpInfo.setVersion(version);
                    tmpInfo.setFileNum(cFileNum);
                    ret.put(name, tmpInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getConfItemsFromServer err:" + e.getMessage());
        }
        // Mapping "nothing usable" to null lets refreshIndexes fall back from the local file to
        // the server.
        if (ret.isEmpty()) {
            ret = null;
        } else {
            try {
                // Only remotely fetched text is staged, and it goes to the temp file rather than
                // the live config, so a bad fetch cannot overwrite a config that already works
                // until commitConfBackup runs.
                if (!TextUtils.isEmpty(result) && isRemote) {
                    File file = new File(rootPath, "lucene_conf_json.bak.tmp");
                    if (file.exists()) {
                        file.delete();
                    }
                    SearchTextUtils.writeFile(file.getAbsolutePath(), result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getConfItemsFromServer write err:" + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Promotes the staged remote config to the live file: delete the live file, copy the temp
     * file's content into it, then delete the temp file. With no staged file, the live file is
     * still deleted and nothing replaces it, so the next refreshIndexes finds no local config and
     * goes to the server.
     */
    private void commitConfBackup() {
        File file = new File(rootPath, "lucene_conf_json");
        File tmp = new File(rootPath, "lucene_conf_json.bak.tmp");
        if (file.exists()) {
            file.delete();
        }
        if (tmp.exists()) {
            String content = SearchTextUtils.readFile(tmp.getAbsolutePath());
            SearchTextUtils.writeFile(file.getAbsolutePath(), content);
            tmp.delete();
        }
    }

    /**
     * Order matters: Pinyin must be set up with the city dictionary before any pinyin conversion,
     * and the databases are opened before helpers are built. Helpers already in the map are kept,
     * so a second call does not replace them.
     */
    public void init(Context context) {
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(context)));
        dbMgr = SpeechDBMgr.Ins();
        dbMgr.initDBs(context, rootPath);
        String name;
        for (SpeechType spType : SpeechType.values()) {
            name = spType.name();
            if (helpers.get(name) == null) {
                LuceneHelper helper = new LuceneHelper(context, rootPath, appId, name);
                helpers.put(name, helper);
            }
        }
    }

    /**
     * Expands one raw title into a list of distinct search strings. It first strips escapes,
     * ASCII-only bracket groups, resolution tags and punctuation. It then adds variants for plus
     * signs, bracket removal and a trailing HD. Finally, any variant containing digits is replaced
     * by up to three forms: digits kept, each digit spelled out, and digit runs spelled out as
     * whole numbers. Duplicates are dropped at every step, so the list keeps first-seen order.
     */
    public List<String> buildSearchKeywords(String text) {
        StringBuilder numberBuilder = new StringBuilder();
        StringBuilder ret = new StringBuilder();
        StringBuilder pinyinBuilder = new StringBuilder();
        StringBuilder nopinyinBuilder = new StringBuilder();
        Pattern pattern = Pattern.compile("\\d+");
        List<String> tmpText = new ArrayList<>();

        text = text.replaceAll("&amp;", "");// 去掉转义字符
        // These bracket patterns only remove groups whose content is ASCII letters, digits,
        // punctuation, symbols or '|'; brackets holding Chinese text are kept here and handled by
        // the lazy pattern in the loop below.
        text = text.replaceAll("\\（[A-Za-z0-9|\\p{P}|\\p{S}]*\\）", "");//去掉（）括号中的内容
        text = text.replaceAll("\\([A-Za-z0-9|\\p{P}|\\p{S}]*\\)", "");//去掉()括号中的内容
        text = text.replaceAll("\\[[A-Za-z0-9|\\p{P}|\\p{S}]*\\]", "");//去掉[]括号中的内容
        text = text.replaceAll("【[A-Za-z0-9|\\p{P}|\\p{S}]*】", "");//去掉【】括号中的内容
        // The lookbehind requires a Han character right before the tag, so "电影HD.720p" becomes
        // "电影" ("HD" matches [A-Za-z]D, "." the dots and "720p" the digits-0-P part), while a tag
        // after a Latin letter is left alone.
        text = text.replaceAll("(?<=[\\u4e00-\\u9fa5])\\.*([A-Za-z]D)*\\.*([\\d]+0[P|p]).*", "");//去掉汉字后面的清晰度标识（如1080P）及其后的内容
        text = text.replaceAll("\\p{P}|\\p{S}|\\p{Z}", "");// 去掉标点、符号和空白
        text = text.replaceAll("\\p{Z}", "");// 去掉所有空白

        // tmpText collects the variants; every add is guarded by contains so no string appears
        // twice.
        tmpText.add(text);
        // 加号由汉字展开
        String plusText = text.replaceAll("\\+", "加");
        if (!tmpText.contains(plusText)) {
            tmpText.add(plusText);
        }
        // 加号由英文展开
        plusText = text.replaceAll("\\+", "PLUS");
        if (!tmpText.contains(plusText)) {
            tmpText.add(plusText);
        }

        // The size is captured before the loop, so variants appended inside the loop are not
        // expanded again.
        int tmpSize = tmpText.size();
        String tmpStr;
        for (int index = 0; index < tmpSize; index++) {
            // 去掉所有的标点符号
            tmpStr = tmpText.get(index).replaceAll("\\p{P}", "");
            if (!tmpText.contains(tmpStr)) {
                tmpText.add(tmpStr);
            }
            // 去掉所有的括号以及标点符号
            tmpStr = tmpText.get(index).replaceAll("\\（.*?\\）|\\(.*?\\)|\\p{P}", "");
            if (!tmpText.contains(tmpStr)) {
                tmpText.add(tmpStr);
            }

            // 去掉末尾的HD继续搜索
            int srcStrLen = tmpStr.length();
            if (srcStrLen >= 4) {
                int cutLen;
                String end = tmpStr.substring(srcStrLen - 3);
                if (end.startsWith("HD")) {
                    cutLen = 3;
                } else if (end.endsWith("HD")) {
                    cutLen = 2;
                } else {
                    cutLen = 0;
                }
                if (cutLen > 0) {
                    end = tmpStr.substring(0, srcStrLen - cutLen);
                    if (!tmpText.contains(end)) {
                        tmpText.add(end);
                    }
                }
            }
        }

        int size = tmpText.size();
        int length;
        char[] chars;
        char tmpChar;
        String tmpContent;
        List<String> retList = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            tmpContent = tmpText.get(index);
            // Only variants containing at least one ASCII digit run get the digit expansion;
            // others pass through unchanged.
            if (pattern.matcher(tmpContent).find()) {
                chars = tmpContent.toCharArray();
                length = 0;
                for (char char1 : chars) {
                    tmpChar = SearchTextUtils.toDigitChar(char1);
                    // A '-' from toDigitChar is taken as "not a digit": the original character is
                    // copied to all three builders, and any pending digit run in ret is first
                    // converted as a whole into pinyinBuilder.
                    if (tmpChar != '-') {
                        ret.append(tmpChar);
                        // 逐位转换数字
                        numberBuilder.append(NumPinyinUtil.toPinyin(String.valueOf(tmpChar - 48)));
                        nopinyinBuilder.append(tmpChar);

                        length += 1;
                    } else {
                        if (length > 0) {
                            // 连续数字整体转换
                            pinyinBuilder.append(NumPinyinUtil.toPinyin(ret.toString()));
                            ret.setLength(0);
                            length = 0;
                        }
                        pinyinBuilder.append(char1);
                        numberBuilder.append(char1);
                        nopinyinBuilder.append(char1);
                    }
                }
                // Flushes a digit run that reaches the end of the string, which the '-' branch
                // above would otherwise never convert.
                if (length > 0) {
                    pinyinBuilder.append(NumPinyinUtil.toPinyin(ret.toString()));
                }
                tmpContent = nopinyinBuilder.toString();
                if (!retList.contains(tmpContent)) {
                    retList.add(tmpContent);
                }
                tmpContent = numberBuilder.toString();
                if (!retList.contains(tmpContent)) {
                    retList.add(tmpContent);
                }
                tmpContent = pinyinBuilder.toString();
                if (!retList.contains(tmpContent)) {
                    retList.add(tmpContent);
                }

                // The builders are shared across variants, so all four must be cleared before the
                // next variant or its text would be appended to this one's.
                nopinyinBuilder.setLength(0);
                numberBuilder.setLength(0);
                pinyinBuilder.setLength(0);
                ret.setLength(0);

            } else {
                if (!retList.contains(tmpContent)) {
                    retList.add(tmpContent);
                }
            }
        }

        return retList;
    }

    /**
     * Drops repeated entries by equals, stamps each kept item with isCategory and timestamp
     * (changing the caller's objects), and inserts them into the result database. It returns the
     * given maxScore on success and 0 when the list is empty or the insert throws, so callers can
     * return its value directly as their score.
     */
    public float saveTitleResults(Context context, String textType, List<TitleData> titleDatas,
                                  float maxScore, boolean isCategory, String timestamp) {
        try {
            if (!titleDatas.isEmpty()) {
                List<TitleData> resultList = new ArrayList<>();
                for (TitleData titleData : titleDatas) {
                    if (!resultList.contains(titleData)) {
                        titleData.setIsCategory(isCategory);
                        titleData.setTimestamp(timestamp);
                        resultList.add(titleData);
                    }
                }
                DBQueryHelper dbQueryHelper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
                dbQueryHelper.setData(resultList);
                dbMgr.insertTitleDatas(dbQueryHelper);
                return maxScore;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Loads the local config first and only asks the server when that yields nothing; with no
     * config from either, it returns false at once. Each listed index gets a helper (created if
     * missing) and is refreshed. The result is true only if every refresh returned true, and the
     * non-short-circuit & makes sure every helper is refreshed even after one fails.
     */
    public boolean refreshIndexes(Context context) {
        boolean retBool = true;
        boolean isServer = false;

        ArrayMap<String, FileInfo> fileItemArrayMap = loadConfItems(false);
        if (fileItemArrayMap == null) {
            isServer = true;
            fileItemArrayMap = loadConfItems(true);
        }
        if (fileItemArrayMap == null) {
            return false;
        }
        for (String tmpKey : fileItemArrayMap.keySet()) {
            FileInfo info = fileItemArrayMap.get(tmpKey);
            if (helpers.get(tmpKey) == null) {
                LuceneHelper helper = new LuceneHelper(context, rootPath, appId, tmpKey);
                helpers.put(tmpKey, helper);
            }
            retBool = retBool & helpers.get(tmpKey).refresh(info);
        }
        // A config fetched from the server is made the live local file whether or not all
        // refreshes succeeded.
        if (isServer) {
            commitConfBackup();
        }
        return retBool;
    }

    /**
     * After this the helper map is empty but not null and dbMgr is null, so init must run before
     * the instance is used again.
     */
    public void release() {
        if (helpers != null) {
            // 复制一份键，避免遍历时删除导致漏掉元素
            List<String> keys = new ArrayList<>(helpers.keySet());
            LuceneHelper helper;
            for (String key : keys) {
                helper = helpers.remove(key);
                if (helper != null) {
                    helper.release();
                }
            }
        }
        if (dbMgr != null) {
            dbMgr.release();
            dbMgr = null;
        }
    }

    /**
     * Finds titles whose Chinese text contains one of the words. Hits are scored 100 when the text
     * starts with the word, 99.99 when it ends with it and 99 otherwise. Only when no word matches
     * at all is the same done on the pinyin field, at 98.99, 98 and 97.99. Results are saved
     * through saveTitleResults, and the returned score is the tier recorded in maxScore, or 0 on
     * no match or error.
     */
    public float searchByChsText(Context context, SpeechType spType, SearchResult searchResult, String timestamp) {
        String name = spType.name();
        // A type counts as a category when its name ends with the category suffix resource string;
        // saveTitleResults stores this flag on every saved row.
        boolean isCategory = name.endsWith(context.getString(R.string.category_suffix));
        LuceneHelper helper = helpers.get(name);
        List<String> vLWords = searchResult.getWords();
        androidx.collection.h_2 pinyinMap = searchResult.getPinyins();
        List<TitleData> resultTDList = new ArrayList<>();
        String fieldChsText = TitleDataDao.Properties.ChsText.columnName;
        int searchSize = vLWords.size();

        String word;
        resultTDList.clear();
        float maxScore = 0F;
        try {
            List<TitleData> tmpTitles = new ArrayList<>();

            List<TitleData> resultTDListBK = new ArrayList<>();
            List<TitleData> tmpTitles2;
            List<TitleData> queryResult;
            for (int index = 0; index < searchSize; index++) {
                word = vLWords.get(index);
                // Surrounding the word with '*' makes this a contains-match on the whole Chinese
                // text field.
                WildcardQuery query = new WildcardQuery(new Term(fieldChsText, String.format("*%s*", word)));

                queryResult = helper.searchQueryTD(query);
                if (queryResult == null || queryResult.isEmpty()) {
                    continue;
                }
                // 按原文长度升序
                Collections.sort(queryResult, (o1, o2) -> o1.getSrcText().length() - o2.getSrcText().length());
                // priority:文本开头>文本结尾>其他位置
                // check begin
                for (TitleData titleData : queryResult) {
                    if (titleData.getChsText().startsWith(word)) {
                        titleData.setSecore(100f);
                        tmpTitles.add(titleData);
                    }
                }
                if (!tmpTitles.isEmpty()) {
                    maxScore = 100.00f;
                }
                // check end
                queryResult.removeAll(tmpTitles);
                for (TitleData titleData : queryResult) {
                    if (titleData.getChsText().endsWith(word)) {
                        titleData.setSecore(99.99f);
                        tmpTitles.add(titleData);
                    }
                }
                if (maxScore == 0.00f && !tmpTitles.isEmpty()) {
                    maxScore = 99.99f;
                }
                // check others
                queryResult.removeAll(tmpTitles);
                for (TitleData titleData : queryResult) {
                    titleData.setSecore(99.00f);
                    resultTDListBK.add(titleData);
                }
                if (maxScore == 0.00f && !resultTDListBK.isEmpty()) {
                    maxScore = 99.00f;
                }
            }
            // Start and end matches from all words are saved before the 99-point "anywhere"
            // matches.
            if (!tmpTitles.isEmpty()) {
                resultTDList.addAll(tmpTitles);
            }
            if (!resultTDListBK.isEmpty()) {
                resultTDList.addAll(resultTDListBK);
            }

            // The pinyin pass runs only when the Chinese pass found nothing, so its lower tiers
            // never mix with Chinese hits.
            if (resultTDList.isEmpty()) {
                WildcardQuery query;
                String fieldPinYin = TitleDataDao.Properties.PinYin.columnName;
                tmpTitles2 = new ArrayList<>();
                resultTDListBK = new ArrayList<>();
                for (int index = 0; index < searchSize; index++) {
                    word = String.format("*%s*", (String) pinyinMap.get(vLWords.get(index)));

                    query = new WildcardQuery(new Term(fieldPinYin, word));

                    queryResult = helper.searchQueryTD(query);
                    // The bare pinyin without '*' is what the start and end checks below compare
                    // against.
                    word = word.replaceAll("\\*", "");
                    if (queryResult == null || queryResult.isEmpty()) {
                        continue;
                    }
                    // 按原文长度升序
                    Collections.sort(queryResult, (o1, o2) -> o1.getSrcText().length() - o2.getSrcText().length());
                    // priority:文本开头>文本结尾>其他位置
                    // check begin
                    for (TitleData titleData : queryResult) {
                        if (titleData.getPinYin().startsWith(word)) {
                            titleData.setSecore(98.99f);
                            tmpTitles2.add(titleData);
                        }
                    }
                    if (maxScore == 0.00f && !tmpTitles2.isEmpty()) {
                        maxScore = 98.99f;
                    }
                    // check end
                    queryResult.removeAll(tmpTitles2);
                    for (TitleData titleData : queryResult) {
                        if (titleData.getPinYin().endsWith(word)) {
                            titleData.setSecore(98.00f);
                            tmpTitles2.add(titleData);
                        }
                    }
                    if (maxScore == 0.00f && !tmpTitles2.isEmpty()) {
                        maxScore = 98.00f;
                    }
                    // check others
                    queryResult.removeAll(tmpTitles2);
                    for (TitleData titleData : queryResult) {
                        titleData.setSecore(97.99f);
                        resultTDListBK.add(titleData);
                    }
                    if (maxScore == 0.00f && !resultTDListBK.isEmpty()) {
                        maxScore = 97.99f;
                    }
                }
                if (!tmpTitles2.isEmpty()) {
                    resultTDList.addAll(tmpTitles2);
                }
                if (!resultTDListBK.isEmpty()) {
                    resultTDList.addAll(resultTDListBK);
                }
            }

            if (!resultTDList.isEmpty()) {
                return saveTitleResults(context, name, resultTDList, maxScore, isCategory, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            maxScore = 0F;
        }

        return maxScore;
    }

    /**
     * Works in three stages and stops at the first stage that saves results. First it runs pinyin
     * queries made from pairs of syllables, with a similarity score out of 100 checked against a
     * per-type threshold. If nothing passes, it tries a fuzzy match on the Chinese text, saved at
     * 96. Last it tries a fuzzy match on the spaced pinyin, saved at 95.99.
     */
    public float searchSimilarTitles(Context context, SpeechType spType, SearchResult searchResult, String timestamp) {
        String name = spType.name();
        boolean isCategory = name.endsWith(context.getString(R.string.category_suffix));
        // 标题类的相似度阈值为50分，其他为95分
        float maxThreshold = name.endsWith(context.getString(R.string.title_suffix)) ? 50F : 95F;
        LuceneHelper helper = helpers.get(name);
        List<String> vLWords = searchResult.getWords();
        androidx.collection.h_2 pinyinMap = searchResult.getPinyins();
        androidx.collection.h_2 pinyinNoSpaceMap = searchResult.getPinyinsNoSpace();
        androidx.collection.h_2 letterMap = searchResult.getLetters();
        List<TitleData> resultList = new ArrayList<>();
        String fieldPinYin = TitleDataDao.Properties.PinYin.columnName;
        int searchSize = vLWords.size();
        resultList.clear();
        float maxScore = 0F;
        Directory directory = null;
        IndexReader reader = null;
        try {
            List<WordModel> tmpValues = new ArrayList<>();
            String word;
            String search;
            String hyphen = "* ";
            StringBuilder builder = new StringBuilder();

            // The index is opened directly here, not through searchQueryTD, because raw documents
            // and their stored fields are needed for scoring; reader and directory are closed
            // after the first stage, or in the catch block.
            directory = FSDirectory.open(new File(helper.getLuceneFileAbsth()));
            reader = DirectoryReader.open(directory);
            IndexSearcher searcher = new IndexSearcher(reader);

            String tmpWord;
            String pinyin;
            String pinyinNoSpace;
            String letters;
            List<String[]> subList;
            String[] mergeArr;
            String[] dstArr;
            boolean isAdded;
            Pattern pattern = Pattern.compile("\\d+");
            Document doc;

            int wordSize;
            int length;
            int diff;
            int[] existed;
            boolean isGap;
            String[] syllables;
            String[] syllableNumbers;
            int diff2;
            // When the first word contains a digit, the pinyin stage starts from the second word.
            // An empty word list throws here and the method returns 0 from the catch block.
            int startIndex = pattern.matcher(vLWords.get(0)).find() ? 1 : 0;
            int wordIndex;
            SparseIntArray srcWordPosArr;
            boolean isVal;
            float finalScore;
            for (wordIndex = startIndex; wordIndex < searchSize; wordIndex++) {

                tmpWord = vLWords.get(wordIndex);
                pinyin = (String) pinyinMap.get(tmpWord);
                letters = (String) letterMap.get(tmpWord);
                pinyinNoSpace = (String) pinyinNoSpaceMap.get(tmpWord);

                // Every loop below starts at index 1, so syllables[0] never takes part in
                // matching. With four entries, syllableNumbers is {"1","2","3"}.
                syllables = pinyin.split(" ");
                length = syllables.length;

                // 音节序号（从1开始）
                syllableNumbers = new String[length - 1];
                for (int index1 = 1; index1 < length; index1++) {
                    syllableNumbers[index1 - 1] = String.valueOf(index1);
                }
                subList = new ArrayList<>();
                tmpValues.clear();
                isAdded = false;
                diff = length - 1;
                int wordIndex2;
                // The loop starts at min(2, diff) and runs while the value is above 1, so it runs
                // once with 2 when there are at least two syllables after index 0, and not at all
                // otherwise. Only two-syllable queries are built.
                for (wordIndex2 = Math.min(2, diff); wordIndex2 > 1; wordIndex2--) {
                    SearchTextUtils.combine(subList, syllableNumbers, wordIndex2);
                    for (int index2 = 0, index3 = subList.size(); index2 < index3; index2++) {
                        mergeArr = subList.get(index2);

                        // Each entry of subList is read as syllable numbers. Entry {1,2} builds "*
                        // s1 s2 *". Entry {1,3} builds "* s1 * s3 *" when isAdded is false,
                        // because a wildcard goes between non-adjacent syllables.
                        builder.setLength(0);
                        diff = Integer.parseInt(mergeArr[0]);
                        builder.append(hyphen);
                        builder.append(syllables[diff]);
                        // 不相邻的音节之间插入通配符
                        for (int index4 = 1; index4 < wordIndex2; index4++) {
                            diff2 = Integer.parseInt(mergeArr[index4]);
                            isGap = diff2 - diff != 1;
                            builder.append(" ");
                            if (isGap && !isAdded) {
                                builder.append(hyphen);
                            }
                            diff = diff2;
                            isAdded = isGap;
                            builder.append(syllables[diff2]);
                        }
                        builder.append(" *");

                        WordModel model = new WordModel(builder.toString(), wordIndex2);
                        if (!tmpValues.contains(model)) {
                            tmpValues.add(model);
                        }
                    }
                }

                // Results and maxScore are reset for each word, so only the last word processed in
                // this stage counts.
                resultList.clear();
                int foundCount = 0;
                List<String> tmpTitles2 = new ArrayList<>();
                maxScore = 0F;
                for (WordModel model : tmpValues) {
                    search = model.getQuery();
                    // The regex strips at most one '*' from each end, so "* s1 s2 *" becomes " s1
                    // s2 ", the text compared against earlier hits.
                    word = search.replaceAll("^(\\*)|(\\*)$", "");
                    if (foundCount > 0) {
                        isVal = false;
                        for (int index1 = 0; index1 < foundCount; index1++) {
                            if (tmpTitles2.get(index1).contains(word)) {
                                isVal = true;
                                break;
                            }
                        }
                        // 已被更长的命中片段包含，跳过
                        if (isVal) {
                            Log.d(TAG, String.format("searchSimilarTitleDatas %s skip %s",
                                    helper.getLuceneModleName(), model));
                            continue;
                        }
                    }

                    WildcardQuery query = new WildcardQuery(new Term(fieldPinYin, search));
                    // Asking for Integer.MAX_VALUE hits returns every matching document so each
                    // can be scored.
                    TopDocs topDocs = searcher.search(query, Integer.MAX_VALUE);
                    if (topDocs.totalHits > 0) {
                        tmpTitles2.add(word);
                        foundCount += 1;
                    }

                    for (int index1 = 0; index1 < topDocs.totalHits; index1++) {
                        doc = searcher.doc(topDocs.scoreDocs[index1].doc);
                        String tmpSrcStr = doc.get(TitleDataDao.Properties.SrcText.columnName);
                        String tmpPinyin = doc.get(TitleDataDao.Properties.PinYin.columnName);
                        String tmpLetter = doc.get(TitleDataDao.Properties.Letter.columnName);
                        String tmpPinYinNoSpace = doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName);

                        // dstArr is the candidate's syllable list. diff is the difference in list
                        // lengths, and when it is at most 2 (isVal) every query syllable searches
                        // the candidate from index 1 again; otherwise the scan goes on from the
                        // last position.
                        dstArr = tmpPinyin.split(" ");
                        wordSize = dstArr.length;
                        diff = Math.abs(wordSize - length);
                        existed = new int[length];
                        Arrays.fill(existed, 0);
                        isVal = diff <= 2;
                        // key: 自增序号; value: 匹配到的目标音节索引
                        srcWordPosArr = new SparseIntArray();
                        int srcCount = 0;
                        int dstCount = 0;
                        int maxMatchCount = 0;
                        int srcIndex;
                        int dstIndex = 1;
                        String srcWord;
                        String dstWord;
                        for (srcIndex = 1; srcIndex < length; srcIndex++) {
                            srcWord = syllables[srcIndex];
                            if (isVal) {
                                // 长度差不超过2时，每个源音节都从头匹配目标音节
                                dstIndex = 1;
                            }
                            for (; dstIndex < wordSize; dstIndex++) {
                                // A candidate syllable already paired with an earlier query
                                // syllable is skipped, so each candidate syllable is used at most
                                // once. Two syllables match when either is a prefix of the other,
                                // so "zh" pairs with "zhong".
                                if (srcWordPosArr.indexOfValue(dstIndex) >= 0) {
                                    continue;
                                }
                                dstWord = dstArr[dstIndex];
                                if (!dstWord.startsWith(srcWord) && !srcWord.startsWith(dstWord)) {
                                    continue;
                                }
                                srcCount += 1;
                                dstCount += 1;
                                existed[srcIndex - 1] = 1; // 标识该索引项有匹配到
                                srcWordPosArr.put(srcWordPosArr.size(), dstIndex);
                                break;
                            }
                            // maxMatchCount takes the running match count when the candidate list
                            // runs out or at the last query syllable; the scan then restarts from
                            // index 1.
                            if (dstIndex >= wordSize || srcIndex == length - 1) {
                                maxMatchCount = Math.max(maxMatchCount, dstCount);
                                dstIndex = 1;
                            }
                        }

                        // After the decrement wordSize no longer counts index 0; this is the value
                        // stored as PinYinNum below.
                        wordSize--;
                        // 匹配音节数计分
                        diff2 = length - 1;
                        // The score is built from parts that add up to at most 1.00 before the
                        // ×100 below. The base is 0.30, minus 0.01 per unmatched query syllable.
                        // Then 0.20 for matching all syllables, down to 0.09 at 40%. Then 0.03 and
                        // 0.02 for matching the first and last syllable, plus matching shares for
                        // unbroken matched runs at each end. Then up to 0.10 for pinyin overlap,
                        // up to 0.20 for initial-letter overlap, and 0.10 minus 0.01 per syllable
                        // of length difference. A full, equal-length match scores exactly 100.
                        float score = 0.30f - (diff2 - srcCount) / 100.0f + 0f;

                        if (maxMatchCount >= diff2) {
                            score += 0.20f;
                        } else if (maxMatchCount >= diff2 * 0.90f) {
                            score += 0.19f;
                        } else if (maxMatchCount >= diff2 * 0.85f) {
                            score += 0.18f;
                        } else if (maxMatchCount >= diff2 * 0.80f) {
                            score += 0.17f;
                        } else if (maxMatchCount >= diff2 * 0.75f) {
                            score += 0.16f;
                        } else if (maxMatchCount >= diff2 * 0.70f) {
                            score += 0.15f;
                        } else if (maxMatchCount >= diff2 * 0.65f) {
                            score += 0.14f;
                        } else if (maxMatchCount >= diff2 * 0.60f) {
                            score += 0.13f;
                        } else if (maxMatchCount >= diff2 * 0.55f) {
                            score += 0.12f;
                        } else if (maxMatchCount >= diff2 * 0.50f) {
                            score += 0.11f;
                        } else if (maxMatchCount >= diff2 * 0.45f) {
                            score += 0.10f;
                        } else if (maxMatchCount >= diff2 * 0.40f) {
                            score += 0.09f;
                        }

                        // 位置匹配计分
                        float score1 = 0.03f / diff2;
                        float score2 = 0.02f / diff2;
                        if (1 == existed[0]) {
                            // 起始子段相同加0.03分
                            score += 0.03f;
                            // 起始相同则加起始后连续相同的子段
                            for (srcIndex = 0; srcIndex < diff2
                                    && existed[srcIndex] != 0; srcIndex++) {
                                score += score1;
                            }
                        }
                        if (1 == existed[diff2 - 1]) {
                            // 结束子段相同加0.02分
                            score += 0.02f;
                            // 结束相同则加结束前连续相同的子段
                            for (srcIndex = diff2 - 1; srcIndex >= 0
                                    && existed[srcIndex] != 0; srcIndex--) {
                                score += score2;
                            }
                        }
                        // 拼音匹配度得分
                        srcCount = StringSimilarity.commonLength(pinyinNoSpace, tmpPinYinNoSpace);

                        // The ratio is the common length from StringSimilarity over the query's
                        // spaced-out-free pinyin length; an empty query pinyin divides by zero,
                        // giving NaN or infinity in float, so it falls through the exact and
                        // threshold tiers according to that value.
                        if ((float) srcCount / pinyinNoSpace.length() == 1) {
                            score += 0.10f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.9f) {
                            score += 0.09f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.8f) {
                            score += 0.08f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.7f) {
                            score += 0.07f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.6f) {
                            score += 0.06f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.5f) {
                            score += 0.05f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.4f) {
                            score += 0.04f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.3f) {
                            score += 0.03f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.2f) {
                            score += 0.02f;
                        } else if ((float) srcCount / pinyinNoSpace.length() >= 0.1f) {
                            score += 0.01f;
                        }
                        // 首字母匹配度得分
                        int letterCount = StringSimilarity.commonLength(letters, tmpLetter);

                        if ((float) letterCount / letters.length() == 1) {
                            score += 0.20f;
                        } else if ((float) letterCount / letters.length() >= 0.8f) {
                            score += 0.15f;
                        } else if ((float) letterCount / letters.length() >= 0.6f) {
                            score += 0.10f;
                        } else if ((float) letterCount / letters.length() >= 0.5f) {
                            score += 0.05f;
                        }
                        // 音节数差异惩罚
                        float lengthScore = 0.10f - diff / 100f;
                        if (lengthScore < 0f) {
                            lengthScore = 0;
                        }
                        finalScore = (score + lengthScore) * 100;

                        if (finalScore >= maxThreshold) {
                            TitleData titleData = new TitleData();
                            titleData.setSrcText(tmpSrcStr);

                            // A TitleData carrying only the source text is looked up. The stored
                            // entry is replaced, by removing it and appending the new one, only
                            // when the new score is higher than the score of the entry indexOf
                            // finds; a missing entry counts as 0.
                            int indexOf = resultList.indexOf(titleData);
                            if ((indexOf < 0 ? 0F : resultList.get(indexOf).getSecore()) < finalScore) {
                                titleData.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                                titleData.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                                titleData.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                                titleData.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                                titleData.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                                titleData.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                                titleData.setLetter(tmpLetter);
                                titleData.setPinYinNoSpace(tmpPinYinNoSpace);
                                titleData.setPinYin(tmpPinyin);
                                titleData.setPinYinNum(wordSize);
                                titleData.setSecore(finalScore);
                                resultList.remove(titleData);
                                resultList.add(titleData);
                            }
                            maxScore = Math.max(maxScore, finalScore);
                        }
                    }
                }

                // A word whose best score reaches 80 ends the pinyin stage early; lower scores let
                // the next word replace this word's results.
                if (maxScore >= 80) {
                    break;
                }
            }
            reader.close();
            directory.close();

            Log.d(TAG, String.format("searchSimilarTitleDatas DB resultTDListBK=%s", resultList));
            if (!resultList.isEmpty()) {
                return saveTitleResults(context, name, resultList, maxScore, isCategory, timestamp);
            }

            // 搜索不到，改用汉字模糊匹配
            int resultSize;
            List<TitleData> queryResult;
            List<TitleData> tmpCRList;
            TitleData titleData;
            resultList.clear();
            // The first word that produces results returns them at 96. With more than one Chinese
            // fuzzy hit, only hits also returned by a fuzzy query on the pinyin without spaces are
            // kept, read from the end of that list backwards. With exactly one hit, it is used as
            // is.
            for (int index = 0; index < searchSize; index++) {
                tmpWord = vLWords.get(index);

                FuzzyQuery query = new FuzzyQuery(new Term(TitleDataDao.Properties.ChsText.columnName, tmpWord));

                queryResult = helper.searchQueryTD(query);
                resultSize = queryResult == null ? 0 : queryResult.size();
                if (resultSize > 1) {// 结果多于1个时，只保留同时被无空格拼音模糊匹配到的
                    resultList.clear();
                    tmpCRList = helper.searchQueryTD(new FuzzyQuery(new Term(TitleDataDao.Properties.PinYinNoSpace.columnName,
                            (String) pinyinNoSpaceMap.get(tmpWord))));
                    resultSize = tmpCRList == null ? 0 : tmpCRList.size();
                    while (--resultSize >= 0) {
                        titleData = tmpCRList.get(resultSize);
                        if (queryResult.contains(titleData)) {
                            titleData.setSecore(96);
                            resultList.add(titleData);
                        }
                    }
                }
                // After the intersection loop resultSize ends at -1, so this branch runs only when
                // the Chinese query returned exactly one hit; several hits with no overlap save
                // nothing for this word.
                if (resultList.isEmpty() && resultSize > 0) {// 只有1个结果时直接使用
                    for (TitleData titleData1 : queryResult) {
                        titleData1.setSecore(96F);
                        resultList.add(titleData1);
                    }
                }
                if (!resultList.isEmpty()) {
                    return saveTitleResults(context, name, resultList, 96, isCategory, timestamp);
                }
            }

            // 拼音模糊匹配
            fieldPinYin = TitleDataDao.Properties.PinYin.columnName;
            resultList.clear();
            for (int index = 0; index < searchSize; index++) {
                tmpWord = (String) pinyinMap.get(vLWords.get(index));

                FuzzyQuery query = new FuzzyQuery(new Term(fieldPinYin, tmpWord));

                queryResult = helper.searchQueryTD(query);
                if (queryResult == null || queryResult.isEmpty()) {
                    continue;
                }

                resultList.clear();
                for (TitleData titleData1 : queryResult) {
                    titleData1.setSecore(95.99f);
                    resultList.add(titleData1);
                }

                return saveTitleResults(context, name, resultList, 95.99f, isCategory, timestamp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            maxScore = 0F;
            // On an exception both handles are closed with errors suppressed; handles already
            // closed after the first stage are closed again here.
            IOUtils.closeWhileHandlingException(reader, directory);
        }

        return maxScore;
    }

    /**
     * Same tiers as the Chinese text search (100 / 99.99 / 99), but the query runs on the Tag
     * field while the start and end checks read the Chinese text. There is no pinyin fallback, and
     * rows are always saved as non-category.
     */
    public float searchByTag(Context context, SpeechType spType, SearchResult searchResult, String timestamp) {
        String name = spType.name();
        LuceneHelper helper = helpers.get(name);
        List<String> vLWords = searchResult.getWords();
        List<TitleData> resultTDList = new ArrayList<>();
        String fieldTag = TitleDataDao.Properties.Tag.columnName;
        int searchSize = vLWords.size();

        String word;
        resultTDList.clear();
        float maxScore = 0F;
        try {
            List<TitleData> tmpTitles = new ArrayList<>();

            List<TitleData> resultTDListBK = new ArrayList<>();
            List<TitleData> queryResult;
            for (int index = 0; index < searchSize; index++) {
                word = vLWords.get(index);
                WildcardQuery query = new WildcardQuery(new Term(fieldTag, String.format("*%s*", word)));

                queryResult = helper.searchQueryTD(query);
                if (queryResult == null || queryResult.isEmpty()) {
                    continue;
                }
                // 按原文长度升序
                Collections.sort(queryResult, (o1, o2) -> o1.getSrcText().length() - o2.getSrcText().length());
                // priority:文本开头>文本结尾>其他位置
                // check begin
                for (TitleData titleData : queryResult) {
                    if (titleData.getChsText().startsWith(word)) {
                        titleData.setSecore(100f);
                        tmpTitles.add(titleData);
                    }
                }
                if (!tmpTitles.isEmpty()) {
                    maxScore = 100.00f;
                }
                // check end
                queryResult.removeAll(tmpTitles);
                for (TitleData titleData : queryResult) {
                    if (titleData.getChsText().endsWith(word)) {
                        titleData.setSecore(99.99f);
                        tmpTitles.add(titleData);
                    }
                }
                if (maxScore == 0.00f && !tmpTitles.isEmpty()) {
                    maxScore = 99.99f;
                }
                // check others
                queryResult.removeAll(tmpTitles);
                for (TitleData titleData : queryResult) {
                    titleData.setSecore(99.00f);
                    resultTDListBK.add(titleData);
                }
                if (maxScore == 0.00f && !resultTDListBK.isEmpty()) {
                    maxScore = 99.00f;
                }
            }

            if (!tmpTitles.isEmpty()) {
                resultTDList.addAll(tmpTitles);
            }
            if (!resultTDListBK.isEmpty()) {
                resultTDList.addAll(resultTDListBK);
            }

            if (!resultTDList.isEmpty()) {
                return saveTitleResults(context, name, resultTDList, maxScore, false, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            maxScore = 0F;
        }

        return maxScore;
    }

    /**
     * For each source result, searches the helper for "<textType> + title suffix" for titles
     * sharing the source's category id, language, area, actor or director. Each hit gets the
     * source's score and the given timestamp and is written to the result database through the
     * supplied dbHelper. Types outside the switch query an empty field name. A text type that is
     * not a SpeechType name makes valueOf throw, and nothing here catches it.
     */
    public void searchRelatedByTextType(Context context, String textType, List<TitleData> srcResultTitleDatas,
                                        DBQueryHelper dbHelper, String timestamp) {
        if (helpers == null) {
            return;
        }
        int size = srcResultTitleDatas == null ? 0 : srcResultTitleDatas.size();
        TitleData srcTitleData;
        String srcTextType;
        LuceneHelper helper = helpers.get(textType + context.getString(R.string.title_suffix));
        List<TitleData> retResultList = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<TitleData> vodTitleDatas;

        String fieldTExt;
        boolean isValid;
        String queryContent;
        String tmpQueryContent;
        String defValue;
        for (int index = 0; index < size; index++) {
            srcTitleData = srcResultTitleDatas.get(index);
            isValid = false;
            srcTextType = srcTitleData.getTextType();
            switch (SpeechType.valueOf(srcTextType)) {
                case CR_VOD_CATEGORY:
                case VOD_CATEGORY:
                    fieldTExt = TitleDataDao.Properties.Cid.columnName;
                    isValid = true;
                    break;
                case CR_VOD_LANG:
                case VOD_LANG:
                    fieldTExt = TitleDataDao.Properties.Language.columnName;
                    break;
                case CR_VOD_AREA:
                case VOD_AREA:
                    fieldTExt = TitleDataDao.Properties.Area.columnName;
                    break;
                case VOD_ACTOR:
                    fieldTExt = TitleDataDao.Properties.Actor.columnName;
                    break;
                case VOD_DIRECTOR:
                    fieldTExt = TitleDataDao.Properties.Director.columnName;
                    break;

                default:
                    fieldTExt = "";
                    break;
            }

            // Category types match on the exact cid; the others use a contains-wildcard on the
            // Chinese text, while the dedup key drops whitespace from that text.
            if (isValid) {
                queryContent = srcTitleData.getCid();
                defValue = queryContent;
            } else {
                queryContent = String.format("*%s*", srcTitleData.getChsText());
                defValue = srcTitleData.getChsText().replaceAll("\\s", "");
            }
            tmpQueryContent = defValue;
            Log.d(TAG, "searchTitleDatasTextTypes tmpQueryContent=" + tmpQueryContent);

            // 同一字段下已查询过包含的内容则跳过
            isValid = false;
            // The first earlier value contained in this one decides: if it was queried on the same
            // field, this source is skipped, so after "ab" on the actor field a later "abc" on
            // that field is not searched again. A containing value on a different field stops the
            // check without skipping.
            for (int fIndex = 0; fIndex < values.size(); fIndex++) {
                if (tmpQueryContent.contains(values.get(fIndex))) {
                    isValid = fields.get(fIndex).equals(fieldTExt);
                    break;
                }
            }

            if (isValid) {
                continue;
            }

            fields.add(fieldTExt);
            values.add(tmpQueryContent);
            vodTitleDatas = helper.searchQueryTD(new WildcardQuery(new Term(fieldTExt, queryContent)));
            if (!vodTitleDatas.isEmpty()) {
                // Repeated hits from one query are dropped; each non-empty query result is
                // inserted as its own batch after dbHelper is reset to the result database.
                retResultList.clear();
                for (TitleData tmpTitleData : vodTitleDatas) {
                    if (!retResultList.contains(tmpTitleData)) {
                        tmpTitleData.setSecore(srcTitleData.getSecore());
                        tmpTitleData.setTimestamp(timestamp);
                        retResultList.add(tmpTitleData);
                    }
                }
                dbHelper.reset(SpeechDBMgr.DB_TYPE.RESULT_DB);
                dbHelper.setData(retResultList);
                dbMgr.insertTitleDatas(dbHelper);
            }
        }
    }

    /**
     * Always fetches the config from the server (staging it in the temp file) and lets every
     * helper decide whether its index needs an update. A null config throws on keySet, is caught,
     * and returns false. The staged config becomes the live file only when at least one helper
     * reports an update.
     */
    public boolean updateIndexesFromServer(Context context) {
        boolean retBool = false;
        try {
            ArrayMap<String, FileInfo> fileItemArrayMap = loadConfItems(true);
            LuceneHelper helper;
            for (String tmpKey : fileItemArrayMap.keySet()) {
                FileInfo info = fileItemArrayMap.get(tmpKey);
                helper = helpers.get(tmpKey);
                if (helper == null) {
                    helper = new LuceneHelper(context, rootPath, appId, tmpKey);
                    helpers.put(tmpKey, helper);
                }
                // The non-short-circuit |= calls handleUpdate on every helper even after one has
                // already returned true.
                retBool |= helper.handleUpdate(info);
            }
            if (retBool) {
                commitConfBackup();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateLuceneFromServer err:" + e.getMessage());
        }
        return retBool;
    }
}
