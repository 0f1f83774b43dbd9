/*
 * Feeds EpgParser a reply whose second item has a non-numeric playtimes and checks that only that
 * item is lost: two items remain, the second is "C", and it carries the channel name given to the
 * constructor as its fore id.
 */
package com.selvarel.parsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpgParserTest {

    @Test(timeout = 10000)
    public void badTimeValueSkipsOnlyItsItem() {
        EpgParser parser = new EpgParser("News One");
        parser.parse(RuntimeEnvironment.getApplication(), "{\"list\":["
                + "{\"title\":\"A\",\"playtimes\":100,\"endtimes\":200},"
                + "{\"title\":\"B\",\"playtimes\":\"soon\",\"endtimes\":300},"
                + "{\"title\":\"C\",\"playtimes\":300,\"endtimes\":400}]}");
        assertEquals(2, parser.getEpgNum());
        assertEquals("C", parser.getEpgArr().get(1).getTitle());
        assertEquals("News One", parser.getEpgArr().get(1).getForeId());
    }
}
