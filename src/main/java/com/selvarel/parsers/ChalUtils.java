package com.selvarel.parsers;

import android.util.Log;

import app.data.Channel;

import java.util.List;

import k5.d_2;
import k5.e_2;
import k5.f_2;
import z5.a_2;

/**
 * 将频道号码转换为列表索引，并校验号码是否合法
 */
public class ChalUtils
{
    private static final String TAG = "ChalUtils";

    /**
     * 返回对应索引号
     * @param chalNumber 号码
     * @param chals 频道列表
     * @return d_2<Integer>
     */
    public static d_2<Integer> numToChal(final String chalNumber, final List<Channel> chals)
    {
        // The number is checked against 1..chals.size() and turned into a 0-based index, for
        // example "5" gives 4.
        d_2<Integer> observe = d_2.d(new f_2<Integer>()
        {
            @Override
            public void subscribe(e_2<Integer> emitter)
            {
                // Non-numeric text, a null number or a null list all land in the catch branch.
                try
                {
                    int num = Integer.parseInt(chalNumber);
                    if (num<=0 || num >chals.size())
                    {//号码不合法
                        emitter.b(new Throwable("invalid chal number..."));
                    }

                    Log.d(TAG, "numToChal chalNumber="+chalNumber);
                    emitter.c(num-1);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    emitter.b(new Throwable("chalNumber err..."));
                }

                emitter.a();
            }
        }).C(a_2.b());

        return observe;
    }
}
