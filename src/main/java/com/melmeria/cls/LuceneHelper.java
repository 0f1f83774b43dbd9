/*
 * Builds, downloads, validates and queries per-module Lucene indexes for title data.
 * genZipFromDatasInDB reads rows of one text type from the search database in batches, writes them
 * into a fresh index folder under the module directory, and zips that folder beside it.
 * handleUpdate downloads such a zip, extracts it into the module directory and checks the result
 * with checkIndesExists. refresh then picks the folder named by the FileInfo as the active index,
 * sets luceneFileName and luceneFileAbsth, and hands every other entry to cleanup. searchQuery and
 * searchQueryTD open that active path on every call, so refresh must succeed before searching.
 */
package com.melmeria.cls;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import search.FileInfo;

import app.search.title.ResourceLoader;
import app.search.title.SearchTextUtils;

import http.RespInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 向lucene中添加本地数据，创建索引文件并打包成zip；每个lucene模块只保留一个索引目录；
 * 也负责从服务器下载索引压缩包并解压；索引目录通过文件个数和文件大小进行校验
 */

public class LuceneHelper {

    private static final String TAG = "LuceneHelper";

    public static final String LUCENE_ROOT_DIR_NAME = "lucene";

    /**
     * Batch size for reading rows in genZipFromDatasInDB; 1234 rows are read as 500, 500 and 234.
     */
    public static final int READ_MAX_NUM_DB = 500;
    /**
     * Suffix for both the generated zip and the downloaded package, placed in the module directory
     * next to the index folder of the same base name.
     */
    public static final String LUCENE_MODLE_TMP_FILE_DIR_MARK = ".zip";

    /**
     * Absolute path of <luceneRootPath>/<luceneModleName>, created by the constructor; every index
     * folder, zip and download of this module lives directly inside it.
     */
    private String luceneModleRootPath;
    private String appid;
    /**
     * Name of the folder that refresh accepted as the active index, or null until then;
     * handleUpdate parses it as a number to compare against the cloud package name.
     */
    private String luceneFileName;
    /**
     * Absolute path of the active index folder that both search methods open; null before a
     * successful refresh and after release, in which case searches return null.
     */
    private String luceneFileAbsth;
    private String luceneModleName;

    public LuceneHelper(Context c, String luceneRootPath, String appid, String luceneModleName) {
        // The module directory is created up front so later listFiles, zip and download steps have
        // a parent to write into.
        File luceneRootF = new File(luceneRootPath + File.separator + luceneModleName);
        if(!luceneRootF.exists()) {
            luceneRootF.mkdirs();
        }
        luceneModleRootPath = luceneRootF.getAbsolutePath();
        this.luceneModleName = luceneModleName;
        this.appid = appid;
    }

    //检查索引这个目录里是否有索引文件存在，采用文件个数、文件大小进行校验
    public boolean checkIndesExists(File f, FileInfo fileInfo) {
        // Valid means the folder lists at least one entry, the entry count equals fileInfo's count
        // when fileInfo is given, and no entry has zero length. Example: fileInfo says 5 files,
        // folder holds 4, giving false.
        boolean state = false;
        Log.d(TAG , String.format("%s checkIndesExists start" , luceneModleName));
        File[] luceneFs;
        // A missing or null folder counts the same as an empty one; listFiles can also return null
        // for a non-directory.
        luceneFs = (f != null && f.exists()) ? f.listFiles() : null;
        final int luceneFileNum = luceneFs != null ? luceneFs.length : 0;
        //0个文件，无法使用索引文件
        if(luceneFileNum == 0) {
            Log.e(TAG , String.format("%s checkIndesExists over false, luceneFNum=%d err" , luceneModleName , luceneFileNum));
            return state;
        } else if(fileInfo != null && fileInfo.getFileCount() != luceneFileNum) {
            Log.e(TAG , String.format("%s checkIndesExists over false, cFileNum=%d luceneFNum=%d err" , luceneModleName , fileInfo.getFileCount() , luceneFileNum));
            return state;
        }
        for(int i = 0; i < luceneFileNum; ++i) {
            if(luceneFs[i].length() <= 0) {
                Log.e(TAG , String.format("%s checkIndesExists over false, %s zero" , luceneModleName , luceneFs[i].getName()));
                return state;
            }
        }
        Log.d(TAG , String.format("%s checkIndesExists over true" , luceneModleName));
        state = true;
        return state;
    }

    //清理lucene目录下的所有文件
    public void empty() {
        Log.d(TAG , String.format("%s empty start" , luceneModleName));
        // Clears the whole module directory, including the active index folder and any zips, so
        // callers must refresh again afterwards.
        SearchTextUtils.clearFiles(luceneModleRootPath, null, null);
        Log.d(TAG , String.format("%s empty over" , luceneModleName));
    }

    //根据数据库数据，创建lucene库
    public synchronized String genZipFromDatasInDB(Context c , String luceneDirTStr , StringBuilder increLog , DBQueryHelper dbQueryW , FileInfo fileInfo) {
        // Stays empty on every failure path: no rows, an indexing exception, a failed check, or a
        // zip that is missing or empty.
        String absthZip = "";
        //尝试清空索引目录
        increLog.append("empty ").append(luceneModleName).append(" lucene cache...").append("\n");
        Log.d(TAG , String.format("%s genZipFromDatasInDB start, %s" , luceneModleName , luceneDirTStr));
        // The module directory is emptied before indexing, so the new folder becomes the only
        // index left in it.
        empty();
        File luceneDirTF = new File(luceneModleRootPath , luceneDirTStr);
        SpeechDBMgr db = SpeechDBMgr.Ins();
        Directory d = null;
        IndexWriterConfig conf;
        IndexWriter writer = null;
        StandardAnalyzer analyzer;
        Document doc;
        boolean indexed = false;
        try{
            //lucene创建索引目录
            d = FSDirectory.open(luceneDirTF);
            Log.d(TAG , "createIndexs FSDirectory.open " + luceneDirTF.getAbsolutePath());
            //加载分析器
            analyzer = new StandardAnalyzer(Version.LUCENE_41);
            Log.d(TAG , "createIndexs create analyzer " + analyzer);
            //写入配置
            conf = new IndexWriterConfig(Version.LUCENE_41 , analyzer);
            Log.d(TAG , "createIndexs create IndexWriterConfig " + conf);
            // CREATE mode starts the index from nothing even if the folder already holds segments.
            conf.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
            Log.d(TAG , "createIndexs IndexWriterConfig setOpenMode");
            //创建indexWriter对象
            writer = new IndexWriter(d, conf);
            Log.d(TAG , "createIndexs create IndexWriter " + writer);
            // The same text-type filter is applied to the count and to every batch query, so the
            // batches cover exactly the counted rows.
            dbQueryW.reset(SpeechDBMgr.DB_TYPE.SEARCH_DB);
            dbQueryW.addToEqMap(TitleDataDao.Properties.TextType, luceneModleName);
            int totalNum = db.countTitleData(dbQueryW);
            Log.d(TAG , "createIndexs totalNum=" + totalNum);
            if(totalNum == 0) {
                // Returning here still runs the finally block, but indexed is false so no zip is
                // built and "" is returned.
                return absthZip;
            }
            //按每批READ_MAX_NUM_DB条分批读取
            int loopCount = totalNum/READ_MAX_NUM_DB + (totalNum%READ_MAX_NUM_DB > 0 ? 1 : 0);
            int loopIndex = 0;
            int offset = 0;
            int limit = 0;
            List<TitleData> tmpDocInDB;
            TitleData tdInDB;
            while (loopIndex < loopCount) {
                //读取数据库字段
                offset = loopIndex * READ_MAX_NUM_DB;
                // The last batch is trimmed to the remainder. With 1234 rows, loop 2 has offset
                // 1000 and limit 234.
                if((offset + READ_MAX_NUM_DB) > totalNum) {
                    limit = totalNum - offset;
                } else {
                    limit = READ_MAX_NUM_DB;
                }
                // The helper is reset before each batch so the limit and offset of the previous
                // batch do not carry over.
                dbQueryW.reset(SpeechDBMgr.DB_TYPE.SEARCH_DB);
                dbQueryW.addToEqMap(TitleDataDao.Properties.TextType, luceneModleName);
                dbQueryW.setLimit(limit);
                dbQueryW.setOffset(offset);
                tmpDocInDB = db.queryTitleDataList(dbQueryW);
                Log.d(TAG , String.format("createIndexs totalNum=%s loopIndex=%d loopCount=%d offset=%d limit=%d" , totalNum , loopIndex , loopCount , offset , limit));
                //重新构造document
                for(int i = 0; i < limit; ++i) {
                    tdInDB = tmpDocInDB.get(i);
                    Log.d(TAG , "createIndexs " + tdInDB);
                    //重新填充数据
                    doc = new Document();
                    //存储
                    doc.add(new IntField(TitleDataDao.Properties.Mid.columnName, tdInDB.getMid(), Field.Store.YES));
                    //不分词索引
                    doc.add(new StringField(TitleDataDao.Properties.SrcText.columnName, tdInDB.getSrcText(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.ChsText.columnName, tdInDB.getChsText(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.PinYin.columnName, tdInDB.getPinYin(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.PinYinNoSpace.columnName, tdInDB.getPinYinNoSpace(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.Letter.columnName, tdInDB.getLetter(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.TextType.columnName, tdInDB.getTextType(), Field.Store.YES));
                    doc.add(new IntField(TitleDataDao.Properties.PinYinNum.columnName, tdInDB.getPinYinNum(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.Pid.columnName, tdInDB.getPid(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.Cid.columnName, tdInDB.getCid(), Field.Store.YES));
                    doc.add(new StringField(TitleDataDao.Properties.Cid.columnName, tdInDB.getCid(), Field.Store.YES));
                    //自选字段
                    String year = tdInDB.getYear();
                    if(!TextUtils.isEmpty(year)) {
                        doc.add(new StringField(TitleDataDao.Properties.Year.columnName, year, Field.Store.YES));
                    }
                    String actor = tdInDB.getActor();
                    if(!TextUtils.isEmpty(actor)) {
                        doc.add(new StringField(TitleDataDao.Properties.Actor.columnName, actor, Field.Store.YES));
                    }
                    String director = tdInDB.getDirector();
                    if(!TextUtils.isEmpty(director)) {
                        doc.add(new StringField(TitleDataDao.Properties.Director.columnName, director, Field.Store.YES));
                    }
                    String language = tdInDB.getLanguage();
                    if(!TextUtils.isEmpty(language)) {
                        doc.add(new StringField(TitleDataDao.Properties.Language.columnName, language, Field.Store.YES));
                    }
                    String area = tdInDB.getArea();
                    if(!TextUtils.isEmpty(area)) {
                        doc.add(new StringField(TitleDataDao.Properties.Area.columnName, area, Field.Store.YES));
                    }
                    String img = tdInDB.getImg();
                    if(!TextUtils.isEmpty(img)) {
                        doc.add(new StringField(TitleDataDao.Properties.Img.columnName, img, Field.Store.YES));
                    }
                    writer.addDocument(doc);
                }
                loopIndex++;
            }
            // Set only after every batch is written; an exception in any batch leaves it false and
            // prevents zipping.
            indexed = true;
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            if (writer!= null) {
                try {
                    // The writer is closed before the folder check and zipping so that its files
                    // are written to disk.
                    writer.close();
                } catch (Exception ex) {}
            }
            if(d != null) {
                try {
                    d.close();
                } catch (Exception ex) {}
            }
            // The folder is checked without a FileInfo, since the expected file count is only
            // known from this folder.
            if(indexed && checkIndesExists(luceneDirTF , null)) {
                try {
                    //统计文件个数
                    fileInfo.setFileCount(luceneDirTF.listFiles().length);
                    //创建zip文件
                    File tmpZipF = new File(luceneModleRootPath, luceneDirTStr + LUCENE_MODLE_TMP_FILE_DIR_MARK);
                    absthZip = tmpZipF.getAbsolutePath();
                    Log.d(TAG , String.format("%s genZipFromDatasInDB zip %s %s" , luceneModleName , luceneDirTStr , absthZip));
                    // addFolder stores the folder itself as the archive root, so extracting into
                    // the module directory recreates a folder named luceneDirTStr.
                    new ZipFile(absthZip).addFolder(luceneDirTF);
                    //检查文件
                    if (tmpZipF.exists() && tmpZipF.length() > 0) {

                    } else {
                        absthZip = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    absthZip = "";
                }
            }
        }
        Log.d(TAG , String.format("%s genZipFromDatasInDB over, %s, %s" , luceneModleName , luceneDirTStr , absthZip));
        return absthZip;
    }

    //检查并下载更新
    public boolean handleUpdate(FileInfo fileInfo) {
        // Stays false if the local index is as new as the cloud one, if every download attempt
        // fails, if extraction throws, or if the extracted folder fails validation.
        boolean updateSuc = false;
        final String lucenePackageCloudFName = fileInfo.getFileName();
        Log.d(TAG , String.format("%s handleUpdate start, %s" , luceneModleName , lucenePackageCloudFName));
        try {
            //判断更新时间
            if (!TextUtils.isEmpty(luceneFileName)) {
                long timeL = Long.parseLong(luceneFileName);
                long timeC = Long.parseLong(lucenePackageCloudFName);
                if (timeL >= timeC) {
                    return updateSuc;
                }
            }
            // Files with the package suffix in the module directory are passed to cleanup before a
            // new download starts.
            SearchTextUtils.clearFiles(luceneModleRootPath, LUCENE_MODLE_TMP_FILE_DIR_MARK, null);
            String url = String.format("%s/%s/%s/%s/%s%s" , "http://files.example" , LUCENE_ROOT_DIR_NAME , appid , luceneModleName , lucenePackageCloudFName , LUCENE_MODLE_TMP_FILE_DIR_MARK);
            Log.d(TAG , "handleUpdate url=" + url);
            //下载的索引压缩文件
            File diskF = new File(luceneModleRootPath, lucenePackageCloudFName + LUCENE_MODLE_TMP_FILE_DIR_MARK);
            Log.d(TAG , "handleUpdate diskF=" + diskF.getAbsoluteFile());
            // With do-while and count-- > 0 the body runs up to four times: the first attempt,
            // then retries while count goes 3, 2, 1 and stops at 0.
            int count = 3;
            long length = 0;
            do {
                // write start
                byte[] buffer = new byte[4096];
                BufferedInputStream ins = null;
                BufferedOutputStream bos = null;
                RespInfo resInfo = null;
                try {
                    //磁盘上已经存在，则删除
                    if (diskF.exists()) {
                        diskF.delete();
                    }
                    //创建新文件
                    if (!diskF.getParentFile().exists()) {
                        diskF.getParentFile().mkdirs();
                    }
                    if (diskF.getParentFile().exists()) {
                        diskF.createNewFile();
                    }
                    //文件关联输出流
                    bos = new BufferedOutputStream(new FileOutputStream(diskF));
                    //打开http
                    resInfo = ResourceLoader.getInstance().open(url);
                    //获取资源大小
                    length = resInfo.getContentLength();
                    //关联输入流
                    ins = new BufferedInputStream(resInfo.getInputStream());
                    //URL读取资源，并写入到磁盘上
                    int bytesRead = 0;
                    // Copies until read returns -1 at end of stream; zero-byte reads cannot occur
                    // for a non-empty buffer, so the > 0 test ends only at end of stream.
                    while ((bytesRead = ins.read(buffer)) > 0) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    //清空缓冲区
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG , String.format("checkUpdate %s download err:%s count=%d" , lucenePackageCloudFName , e.getMessage() , count));
                } finally {
                    // The response and both streams are closed on success and failure alike, so
                    // the length checked below reflects everything that was flushed.
                    if (resInfo != null) {
                        try {
                            resInfo.close();
                        } catch (Exception e) {

                        }
                    }
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (Exception e) {

                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {

                        }
                    }
                }
                Log.d(TAG , String.format("%s checkUpdate download contentLength=%d diskF.length=%d" , luceneModleName , length , diskF.length()));
                // write end
                updateSuc = (length <= 0 || diskF.length() < length) ? false : true;
                //下载成功则退出循环
                if (updateSuc) {
                    break;
                }
            } while (count-- > 0);
            Log.d(TAG , String.format("%s checkUpdate download %s %b" , luceneModleName , url , updateSuc));
            //更新本地资源
            if(updateSuc) {
                // Extraction is expected to yield a folder named after the cloud file name, the
                // layout genZipFromDatasInDB produces when called with that name as luceneDirTStr.
                new ZipFile(diskF).extractAll(luceneModleRootPath);
                if(diskF.exists()) {
                    // The zip is removed after extraction so refresh later sees only index
                    // folders.
                    diskF.delete();
                }
                // Validated against the FileInfo count. This does not set luceneFileName or
                // luceneFileAbsth, so refresh must still be called to switch searches to the new
                // folder.
                updateSuc = checkIndesExists(new File(luceneModleRootPath, lucenePackageCloudFName), fileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG , String.format("checkUpdate %s err:%s" , luceneModleName , e.getMessage()));
        } finally {
            Log.d(TAG , String.format("%s handleUpdate over, %s" , luceneModleName , lucenePackageCloudFName));
        }
        return updateSuc;
    }

    //校验模块目录中是否有可用的索引文件，其余文件清理掉
    public boolean refresh(FileInfo fileInfo) {
        boolean state = false;
        // Returning early keeps the previous active index fields untouched when no FileInfo is
        // given.
        if(fileInfo == null) {
            return state;
        }
        // Both fields are cleared first, so a failed refresh leaves the helper without an active
        // index.
        luceneFileAbsth = null;
        luceneFileName = null;
        File luceneModleRootF = new File(luceneModleRootPath);
        final File[] luceneFs = luceneModleRootF.listFiles();
        final int fLen = luceneFs == null ? 0 : luceneFs.length;
        for(int i = 0; i < fLen; ++i) {
            //识别的文件名和索引文件一致
            if (luceneFs[i].getName().equals(fileInfo.getFileName())) {
                if(checkIndesExists(luceneFs[i], fileInfo)) {
                    //设置索引文件路径
                    luceneFileName = luceneFs[i].getName();
                    luceneFileAbsth = luceneFs[i].getAbsolutePath();
                } else {
                    SearchTextUtils.clearFiles(luceneFs[i].getAbsolutePath(), "", "");
                }
            } else {
                SearchTextUtils.clearFiles(luceneFs[i].getAbsolutePath(), "", "");
            }
        }
        // True only when a matching, valid folder was found during the scan.
        state = (!TextUtils.isEmpty(luceneFileName) && !TextUtils.isEmpty(luceneFileAbsth));
        return state;
    }

    //查询
    public List<String> searchQuery(Query q , String fieldName) {
        Log.d(TAG , String.format("searchQuery luceneFileAbsth=%s fieldName=%s" , luceneFileAbsth , fieldName));
        List<String> items = new ArrayList<String>();
        Directory directory = null;
        IndexReader reader = null;
        try {
            // A null luceneFileAbsth makes new File throw NullPointerException, which the catch
            // turns into a null result.
            directory = FSDirectory.open(new File(luceneFileAbsth));
            reader = DirectoryReader.open(directory);
            IndexSearcher searcher = new IndexSearcher(reader);
            // Only the 10 best-scoring documents are read, each contributing the stored value of
            // fieldName, which is null in the list for documents lacking that field.
            ScoreDoc[] hits = searcher.search(q, 10).scoreDocs;
            // 遍历scoreDocs，收集查询到的文档的字段值
            for (int i = 0; i < hits.length; ++i) {
                items.add(searcher.doc(hits[i].doc).get(fieldName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // null signals an error, while an empty list means the query matched nothing.
            return null;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
            if(directory != null) {
                try {
                    directory.close();
                } catch (Exception e) {

                }
            }
        }
        return items;
    }

    //查询
    public List<TitleData> searchQueryTD(Query q) {
        Log.d(TAG , String.format("searchQueryTD %s luceneFileAbsth=%s" , luceneModleName , luceneFileAbsth));
        List<TitleData> items = new ArrayList<TitleData>();
        Directory directory = null;
        IndexReader reader = null;
        try {
            directory = FSDirectory.open(new File(luceneFileAbsth));
            reader = DirectoryReader.open(directory);
            IndexSearcher searcher = new IndexSearcher(reader);
            // Integer.MAX_VALUE asks for every matching document rather than a top-N cut.
            ScoreDoc[] hits = searcher.search(q, Integer.MAX_VALUE).scoreDocs;
            // 遍历scoreDocs，将查询到的文档转换为TitleData
            for (int i = 0; i < hits.length; ++i) {
                Document doc = searcher.doc(hits[i].doc);
                TitleData tTmp = new TitleData();
                // Mid and PinYinNum come back as text from the stored IntFields; a document
                // without them would make parseInt throw and the whole search return null.
                tTmp.setMid(Integer.parseInt(doc.get(TitleDataDao.Properties.Mid.columnName)));
                tTmp.setSrcText(doc.get(TitleDataDao.Properties.SrcText.columnName));
                tTmp.setChsText(doc.get(TitleDataDao.Properties.ChsText.columnName));
                tTmp.setPinYin(doc.get(TitleDataDao.Properties.PinYin.columnName));
                tTmp.setPinYinNoSpace(doc.get(TitleDataDao.Properties.PinYinNoSpace.columnName));
                tTmp.setPinYinNum(Integer.parseInt(doc.get(TitleDataDao.Properties.PinYinNum.columnName)));
                tTmp.setLetter(doc.get(TitleDataDao.Properties.Letter.columnName));
                tTmp.setTextType(doc.get(TitleDataDao.Properties.TextType.columnName));
                // Img is optional at index time, so it may be null here; Year, Actor, Director,
                // Language and Area are stored but not copied back.
                tTmp.setImg(doc.get(TitleDataDao.Properties.Img.columnName));
                tTmp.setCid(doc.get(TitleDataDao.Properties.Cid.columnName));
                tTmp.setPid(doc.get(TitleDataDao.Properties.Pid.columnName));
                items.add(tTmp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG , String.format("searchQueryTD %s err:%s" , luceneModleName , ex.getMessage()));
            // Any failure discards partial results and returns null rather than a shortened list.
            return null;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
            if(directory != null) {
                try {
                    directory.close();
                } catch (Exception e) {

                }
            }
        }
        return items;
    }

    public String getLuceneFileAbsth() {
        return luceneFileAbsth;
    }

    public String getLuceneFileName() {
        return luceneFileName;
    }

    public String getLuceneModleName() {
        return luceneModleName;
    }

    public void release() {
        // Only the search path is cleared; luceneFileName stays, so handleUpdate still compares
        // against the last refreshed name, while searches return null until refresh runs again.
        luceneFileAbsth = null;
    }

}
