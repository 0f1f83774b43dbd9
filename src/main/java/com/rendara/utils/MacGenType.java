/*
 * Reads the hardware address of an Ethernet or Wi-Fi interface; each enum constant pairs a NetType
 * with one source: NetworkInterface, the address files under /sys/class/net, or the MacGenCmd
 * commands. When Wi-Fi is needed but off, the API and file readers switch it on and wait.
 * Afterwards they switch it off again only if it started off. Static helpers check Wi-Fi state,
 * choose among several matching interfaces and validate the two accepted MAC text formats.
 */
package com.rendara.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

public enum MacGenType {

    LAN_API(NetType.ETH) {
        @Override
        public String getMac(Context ctx) {
            return super.getMacForApi(ctx);
        }
    },
    LAN_FILE(NetType.ETH) {
        @Override
        public String getMac(Context ctx) {
            return super.getMacForFile(ctx);
        }
    },
    LAN_CMD(NetType.ETH) {
        @Override
        public String getMac(Context ctx) {
            // IP_ADDR_SHOW is tried first; IFCONFIG runs only when it yields null or an empty
            // string.
            String mac = MacGenCmd.IP_ADDR_SHOW.getMac(getNetType(), ctx);
            return TextUtils.isEmpty(mac) ? MacGenCmd.IFCONFIG.getMac(getNetType(), ctx) : mac;
        }
    },
    WIFI_API(NetType.WIFI) {
        @Override
        public String getMac(Context ctx) {
            return super.getMacForApi(ctx);
        }
    },
    WIFI_FILE(NetType.WIFI) {
        @Override
        public String getMac(Context ctx) {
            return super.getMacForFile(ctx);
        }
    },
    WIFI_CMD(NetType.WIFI) {
        @Override
        public String getMac(Context ctx) {
            String mac = MacGenCmd.IP_ADDR_SHOW.getMac(getNetType(), ctx);
            return TextUtils.isEmpty(mac) ? MacGenCmd.IFCONFIG.getMac(getNetType(), ctx) : mac;
        }
    };


    public static boolean checkWifiEnabled(WifiManager mWifiManager) {
        boolean wifiOn = mWifiManager.isWifiEnabled();
        if (wifiOn) {
            return true;
        }
        // Wi-Fi also counts as enabled when any wlan-prefixed entry exists under /sys/class/net,
        // even if WifiManager reports it off; this lets waitWifiOpening stop as soon as the
        // interface appears.
        File[] files = new File("/sys/class/net").exists() ? new File("/sys/class/net").listFiles((dir, name) -> !TextUtils.isEmpty(name) && name.startsWith("wlan"))  : null;
        if (files != null && files.length > 0) {
            return true;
        }
        return false;
    }


    public static String handleMacResult(NetType type, List<String> nameList, ArrayMap<String, String> linkedMap) {
        // The bestHWName entry wins. Otherwise the names are sorted in place by their last
        // character and the first is used: [wlan1, wlan0] becomes [wlan0, wlan1] and wlan0's
        // address is returned. Only the last character is compared, so eth10 and eth0 tie. With no
        // entries the result is null.
        String mac = linkedMap.get(type.bestHWName());
        int netCount = nameList.size();
        if(TextUtils.isEmpty(mac) && netCount > 0) {
            if(netCount > 1) Collections.sort(nameList, (s1, s2) -> s1.charAt(s1.length() - 1) - s2.charAt(s2.length() - 1));
            mac = linkedMap.get(nameList.get(0));
        }
        return mac;
    }


    //标准MAC格式验证
    public static boolean isMac(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        // The anchors make find() a full match: "00:1a:2b:3c:4d:5e" passes, while
        // "00-1a-2b-3c-4d-5e" or any surrounding text fails.
        return Pattern.compile("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$").matcher(string).find();
    }

    //两段MAC拼接格式验证
    public static boolean isMacPair(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        // Accepts two six-group addresses written back to back with no separator, 34 characters in
        // all, e.g. "00:1a:2b:3c:4d:5e00:1a:2b:3c:4d:5f".
        return Pattern.compile("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$").matcher(string).find();
    }

    private static String readEthOrWlanAddress(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Reads the address file inside an interface directory such as /sys/class/net/eth0.
        File addressFile = new File(path, "address");
        return Utils.getFileContentForPath(addressFile);
    }

    public static boolean verifyMac(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        return (isMac(string) || isMacPair(string));
    }

    public static void waitWifiOpening(WifiManager mWifiManager) {
        mWifiManager.setWifiEnabled(true);
        // Polls at most 20 times with 200 ms sleeps, so it returns after roughly 4 seconds even if
        // Wi-Fi never comes up; the caller cannot tell which happened.
        for(int i = 0; i < 20 && !checkWifiEnabled(mWifiManager); i ++) {
            try { Thread.sleep(200); } catch (Exception e) {}
        }
    }

    /**
     * Finds the saved configuration whose networkId matches the current connection and sets its
     * macRandomizationSetting field to 0 by reflection. It then passes the configuration to
     * addNetwork, disables the returned id and re-enables it. If reflection fails, the exception
     * is ignored and the unchanged configuration is still re-added.
     */
    public void checkWifiIfRandomMac(Context ctx) {
        WifiManager mWifiManager = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        List<WifiConfiguration> netList = mWifiManager.getConfiguredNetworks();
        int netCount = netList == null ? 0 : netList.size();
        WifiConfiguration entityWifiConfiguration = null;
        for(int i = 0; i < netCount; i ++) {
            entityWifiConfiguration = netList.get(i);
            if(entityWifiConfiguration.networkId == wifiInfo.getNetworkId()) {
                break;
            } else {
                // Clearing on every mismatch leaves the variable null after the loop unless a
                // match broke out of it.
                entityWifiConfiguration = null;
            }
        }
        Timber.tag(MacGenType.class.getSimpleName()).d("checkWifiIfRandomMac %s", entityWifiConfiguration);
        if(entityWifiConfiguration != null) {
            try {
                Field macRandomizationSettingField = WifiConfiguration.class.getDeclaredField("macRandomizationSetting");
                macRandomizationSettingField.setAccessible(true);
                macRandomizationSettingField.set(entityWifiConfiguration, 0);
            } catch (Exception e) {}
            int netIndex = mWifiManager.addNetwork(entityWifiConfiguration);
            mWifiManager.disableNetwork(netIndex);
            mWifiManager.enableNetwork(netIndex, true);
        }
        Timber.tag(MacGenType.class.getSimpleName()).d("checkWifiIfRandomMac over %s", entityWifiConfiguration);
    }


    /**
     * Set once per constant; decides which interface names the readers accept and, for ETH, that
     * Wi-Fi handling is skipped.
     */
    private NetType netType;

    public NetType getNetType() { return netType; }

    MacGenType(NetType type) {
        netType = type;
    }

    public String getMac(Context ctx) {
        return "";
    }

    public String getMacForApi(Context ctx) {
        WifiManager mWifiManager = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = "";
        // Ethernet never touches Wi-Fi; for WIFI the starting state is remembered so it can be
        // restored at the end.
        boolean wifiOpened = netType == NetType.ETH || checkWifiEnabled(mWifiManager);
        Log.d(name(), "getMacForApi wifiOpened=" + wifiOpened);
        try {
            if(!wifiOpened) { waitWifiOpening(mWifiManager); }
            List<String> nameList = new ArrayList();
            ArrayMap<String, String> linkedMap = new ArrayMap();
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            for(;niList.hasMoreElements();) {
                NetworkInterface entityNetworkInterface = niList.nextElement();
                String name = entityNetworkInterface.getName();
                if (!NetType.checkIsNetTypePrefix(netType, name)) {
                    continue;
                }
                byte[] hardwareAddr = entityNetworkInterface.getHardwareAddress();
                if (hardwareAddr == null || hardwareAddr.length == 0) {
                    continue;
                }
                StringBuilder entityStringBuilder = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus a colon, negative bytes read as
                // unsigned: {0x00,0x1A,0xFF} gives "00:1A:FF:". The trailing colon is then removed
                // and the text lowercased to "00:1a:ff".
                for (byte b : hardwareAddr) {
                    entityStringBuilder.append(String.format("%02X:", b));
                }
                if(entityStringBuilder.length() > 0) {
                    entityStringBuilder.deleteCharAt(entityStringBuilder.length() - 1);
                }

                nameList.add(name);
                linkedMap.put(name, entityStringBuilder.toString().toLowerCase(Locale.ENGLISH));

                // Stopping at the preferred interface ensures its entry is in the map that
                // handleMacResult checks first.
                if(NetType.checkIsNetTypeBestHWName(netType, name)) {
                    break;
                }

            }

            mac = handleMacResult(netType, nameList, linkedMap);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(name(), "getMacForApi err:" + e.getMessage());
        }
        // Switches Wi-Fi back off only when this call found it off, even if reading failed.
        if(!wifiOpened) {
            mWifiManager.setWifiEnabled(false);
        }

        return !TextUtils.isEmpty(mac) ? mac.trim() : mac;
    }

    public String getMacForFile(Context ctx) {
        WifiManager mWifiManager = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        File dir = new File("/sys/class/net/");
        String hwAddress = null;
        // Returns null, not an empty string, when the sysfs directory is missing or WIFI has no
        // WifiManager.
        if (!dir.exists() || (netType == NetType.WIFI && mWifiManager == null)) {
            return null;
        }

        boolean wifiOpened = netType == NetType.ETH || mWifiManager.isWifiEnabled();
        Log.d(name(), "getMacForFile wifiOpened=" + wifiOpened);

        boolean wifiOpening = false;
        int retryTime = 10;
        // Runs at most 11 passes, the first plus 10 counted by retryTime--. It repeats only while
        // no address was found and the type is usable: always for ETH, for WIFI only while Wi-Fi
        // reports enabled.
        do {
            try {
                File[] files = dir.listFiles((parent, name) -> NetType.checkIsNetTypePrefix(netType, name));
                if (files == null || files.length == 0) {
                    // Wi-Fi is switched on at most once per call, guarded by wifiOpening, followed
                    // by a 500 ms pause. The continue jumps to the loop condition, so the loop
                    // ends if Wi-Fi still reports off. If Wi-Fi turned on meanwhile, wifiOpened
                    // becomes true and the final switch-off is skipped.
                    if(!wifiOpened && !wifiOpening) {
                        wifiOpened = mWifiManager.isWifiEnabled();
                        if (!wifiOpened) {
                            wifiOpening = true;
                            mWifiManager.setWifiEnabled(true);
                            Thread.sleep(500);
                        }
                    }
                    continue;
                }

                // 按ethx或wlanx排序
                Arrays.sort(files, (o1, o2) -> {
                    String ethName_1 = o1.getName();
                    String ethName_2 = o2.getName();
                    return ethName_1.charAt(ethName_1.length() - 1) - ethName_2.charAt(ethName_2.length() - 1);
                });

                String allHwAddress = null;

                String hwName = null;
                // A preferred name fills hwAddress, and a later match overwrites it. Otherwise
                // only the first other interface's address, in sorted order, is kept in
                // allHwAddress. It serves as the fallback when the preferred one is absent or
                // empty.
                for (File file : files) {
                    hwName = file.getName().toLowerCase();
                    if (NetType.checkIsNetTypeBestHWName(netType, hwName)) {
                        hwAddress = readEthOrWlanAddress(file.getAbsolutePath());
                    }
                    else if(TextUtils.isEmpty(allHwAddress)){
                        allHwAddress = readEthOrWlanAddress(file.getAbsolutePath());
                    }
                }
                if(TextUtils.isEmpty(hwAddress)) hwAddress = allHwAddress;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(name(), "getMacForFile err:" + e.getMessage());
            }
        } while ((TextUtils.isEmpty(hwAddress) && (netType == NetType.ETH || mWifiManager.isWifiEnabled())) && retryTime-- > 0);

        if(!wifiOpened) {
            mWifiManager.setWifiEnabled(false);
        }


        // Trims surrounding whitespace from the file content; null or empty passes through
        // unchanged.
        return !TextUtils.isEmpty(hwAddress) ? hwAddress.trim() : hwAddress;
    }

}
