/*
 * Runs one shell command and pairs each interface named in its text output with its first hardware
 * address, keeping only names that match the network type, then leaves the choice to
 * MacGenType.handleMacResult. The two constants differ only in the command; the same patterns read
 * both output formats.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shell commands that list the interfaces with their hardware addresses. */
public enum MacGenCmd {
    IP_ADDR_SHOW("ip addr show"),
    IFCONFIG("ifconfig -a");

    /**
     * Takes six colon-separated hex pairs after "ether" or "HWaddr", e.g. "link/ether
     * AA:BB:CC:DD:EE:FF" gives AA:BB:CC:DD:EE:FF.
     */
    private static final Pattern MAC = Pattern.compile("(?:ether|HWaddr)\\s+([0-9a-fA-F]{2}(?::[0-9a-fA-F]{2}){5})");
    /** a line that opens an interface: "2: eth0: <...>" or "eth0: flags=..." or "eth0  Link ..." */
    private static final Pattern IFACE = Pattern.compile("^(?:\\d+:\\s+)?([^\\s:@]+)");
    private final String cmd;

    MacGenCmd(String cmd) {
        this.cmd = cmd;
    }

    /** the MAC of the type's preferred interface, else of the first one; null when none */
    public String getMac(NetType type, Context context) {
        List<String> nameList = new ArrayList<>();
        ArrayMap<String, String> linkedMap = new ArrayMap<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String name = null;
            while ((line = reader.readLine()) != null) {
                // Only lines starting in column 0 open an interface; indented address lines keep
                // the name above them.
                if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0))) {
                    Matcher iface = IFACE.matcher(line);
                    // An unreadable header sets name to null, so its address lines aren't credited
                    // to the interface before it.
                    name = iface.find() ? iface.group(1) : null;
                }
                Matcher mac = MAC.matcher(line);
                // The first address per interface wins, and nameList keeps first-seen order.
                if (name != null && NetType.checkIsNetTypePrefix(type, name) && mac.find() && !linkedMap.containsKey(name)) {
                    nameList.add(name);
                    linkedMap.put(name, mac.group(1).toLowerCase(Locale.ENGLISH));
                }
            }
        } catch (Exception e) {
            // Output read before the failure still goes to handleMacResult.
            MLog.e(name(), "getMac err:" + e.getMessage());
        } finally {
            if (process != null) process.destroy();
        }
        String mac = MacGenType.handleMacResult(type, nameList, linkedMap);
        return TextUtils.isEmpty(mac) ? null : mac;
    }
}
