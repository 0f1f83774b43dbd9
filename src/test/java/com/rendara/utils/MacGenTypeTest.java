/*
 * Checks MacGenType's MAC text validation and its choice among interface MACs. verifyMac accepts
 * only colon-separated text filling the whole string, so two addresses joined end to end pass, but
 * dashes, a prefix or an empty string fail. handleMacResult prefers the best interface for the net
 * type and otherwise takes the lowest-numbered interface listed.
 */
package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MacGenTypeTest {

    @Test
    public void acceptsOnlyWholeMacTexts() {
        assertTrue(MacGenType.verifyMac("00:1a:2b:3c:4d:5e"));
        assertTrue(MacGenType.verifyMac("00:1a:2b:3c:4d:5e00:1a:2b:3c:4d:5f"));
        assertFalse(MacGenType.verifyMac("00-1a-2b-3c-4d-5e"));
        assertFalse(MacGenType.verifyMac("mac 00:1a:2b:3c:4d:5e"));
        assertFalse(MacGenType.verifyMac(""));
    }

    @Test
    public void prefersTheBestInterfaceElseTheLowestNumber() {
        ArrayMap<String, String> macs = new ArrayMap<>();
        macs.put("wlan1", "11:11:11:11:11:11");
        macs.put("wlan0", "00:00:00:00:00:00");
        // wlan0 is present and preferred for WIFI, so its MAC wins even though wlan1 is listed
        // first.
        assertEquals("00:00:00:00:00:00", MacGenType.handleMacResult(NetType.WIFI, new ArrayList<>(Arrays.asList("wlan1", "wlan0")), macs));
        macs.remove("wlan0");
        macs.put("wlan2", "22:22:22:22:22:22");
        // With wlan0 gone, the lower-numbered of wlan2 and wlan1 is taken, so wlan1's MAC is
        // returned.
        assertEquals("11:11:11:11:11:11", MacGenType.handleMacResult(NetType.WIFI, new ArrayList<>(Arrays.asList("wlan2", "wlan1")), macs));
    }
}
