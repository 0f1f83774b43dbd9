/*
 * Turns a typed channel number into a zero-based index into a channel list, emitted through an
 * RxJava Observable that runs on the io scheduler.
 */
package com.selvarel.parsers;

import android.util.Log;

import app.data.Channel;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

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
     * @return Observable<Integer>
     */
    public static Observable<Integer> numToChal(final String chalNumber, final List<Channel> chals)
    {
        // A number n from 1 to the list size is emitted as n-1, e.g. "3" with five channels emits
        // 2; text that does not parse as an int goes to the catch and signals an error.
        return Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter)
            {
                try
                {
                    int num = Integer.parseInt(chalNumber);
                    if (num<=0 || num >chals.size())
                    {//号码不合法
                        emitter.onError(new Throwable("invalid chal number..."));
                    }

                    Log.d(TAG, "numToChal chalNumber="+chalNumber);
                    emitter.onNext(num-1);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    emitter.onError(new Throwable("chalNumber err..."));
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
