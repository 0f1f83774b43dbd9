/*
 * Integer ids of data-binding properties, with 0 as the catch-all id.
 */
package com.galroro;

public class BR {
    public static final int _all = 0;

    public static final int channelName = 1;

    public static final int channelNo = 2;

    public static final int nowDate = 3;

    public static final int nowTime = 4;
}
