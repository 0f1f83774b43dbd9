/*
 * Reads an EPG JSON object as a stream with Gson's JsonReader, using only its "list" array. Each
 * array element becomes an EpgObj tagged with the foreId given to the constructor. It is stored
 * only when isDataOk accepts it, under keys 0, 1, 2 and so on counted by epgNum. Parse errors are
 * caught and printed rather than thrown, so entries stored before a failure are kept. Callers run
 * parse and then read getEpgArr and getEpgNum; epgNum is never reset, so a second parse appends
 * after the earlier entries.
 */
package com.selvarel.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selvarel.datas.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

//EPG管理器，存放和解析EPG列表
public class EpgParser
{
    private static final String TAG = "EpgParser";

    /**
     * Keys run without gaps from 0 to epgNum-1, because only accepted items take a key.
     */
    private SparseArray<EpgObj> epgArr = new SparseArray<>();
    private int epgNum = 0;
    private String foreId;

    public EpgParser(String foreId)
    {
        this.foreId = foreId;
    }

    /**
     * endArray is still attempted in finally after an error so the caller's reader stays
     * positioned past the array; its own failure is ignored.
     */
    private void parseListArr(JsonReader reader)
    {
        try
        {
            reader.beginArray();
            while (reader.hasNext())
            {
                parseListItemObj(reader);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            try
            {
                reader.endArray();
            }catch (Exception err)
            {
            }
        }
    }

    private void parseListItemObj(JsonReader reader)
    {
        EpgObj model = new EpgObj();
        model.setForeId(foreId);
        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                // Only NAME tokens are handled; the fields it knows are stored as strings for the
                // display times and as longs for the timestamps.
                JsonToken typ = reader.peek();
                if (JsonToken.NAME.equals(typ))
                {
                    String name = reader.nextName();
                    if (name.equals("title"))
                    {
                        model.setTitle(reader.nextString());
                    } else if (name.equals("playtimes"))
                    {
                        // "playtimes" and "endtimes" are read as longs; a value that cannot be
                        // read as a long ends the current item early, and the catch below skips
                        // the rest of the item.
                        model.setPlayTimestamp(reader.nextLong());
                    } else if (name.equals("endtime"))
                    {
                        model.setShowEndTime(reader.nextString());
                    } else if (name.equals("playtime"))
                    {
                        model.setShowPlayTime(reader.nextString());
                    } else if (name.equals("endtimes"))
                    {
                        model.setEndTimestamp(reader.nextLong());
                    } else
                    {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                // the value that failed, then the item's other fields, so the reader moves on
                reader.skipValue();
                while (reader.hasNext())
                {
                    reader.nextName();
                    reader.skipValue();
                }
            }catch (Exception err)
            {
            }
        }finally
        {
            try
            {
                // Closing the item object lets the array loop in parseListArr move on to the next
                // element.
                reader.endObject();
            }catch (Exception err)
            {
            }
        }

        // Rejected items take no key, e.g. with only the first and third items valid they are
        // stored at 0 and 1.
        if (model.isDataOk())
        {
            epgArr.put(epgNum++, model);
        }
    }

    //主解析入口
    public void parse(Context ctx, String data)
    {
        // Empty input returns at once, leaving the array and count as they were.
        if (TextUtils.isEmpty(data))
        {
            return;
        }

        //使用Stream方式
        StringReader sr = new StringReader(data);
        JsonReader reader = new JsonReader(sr);
        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                JsonToken typ = reader.peek();
                if (JsonToken.NAME.equals(typ))
                {
                    String name = reader.nextName();
                    // Only "list" is read; every other top-level value is skipped whole.
                    if (name.equals("list"))
                    {
                        parseListArr(reader);
                    } else
                    {
                        reader.skipValue();
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            try
            {
                reader.endObject();
            }catch (Exception e)
            {
            }
        }

        // The reader and the string reader are closed after parsing whether or not it failed, each
        // failure being ignored.
        try
        {
            reader.close();
        }catch (Exception e)
        {
        }

        try
        {
            sr.close();
        }catch (Exception e)
        {
        }
    }

    //针对EPG进行反馈
    public SparseArray<EpgObj> getEpgArr()
    {
        return epgArr;
    }

    public int getEpgNum()
    {
        return epgNum;
    }

    public void release()
    {
        epgArr = null;
    }
}
