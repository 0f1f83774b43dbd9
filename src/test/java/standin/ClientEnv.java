package standin;

import android.app.Application;

import com.garnonix.db.cls.TranslationDBMgr;
import com.rendara.data.UsrInfo;
import com.selvarel.ExActCls;
import com.utils.AppMain;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.data.EpgDatabase;

/**
 * The client against a backend stand-in: the data folder it serves, and a fresh start of the
 * app's singletons (Robolectric keeps statics from test to test).
 */
public class ClientEnv {
    public static final String[] DATA_FILES = {"channels.json", "playback.json"};

    /** a data folder with the stand-in's files and today's EPG of channels "News One" and "News Two" */
    public static File dataDir(File dir) throws Exception {
        for (String name : DATA_FILES) {
            try (InputStream in = ClientEnv.class.getResourceAsStream("/standin/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        long now = System.currentTimeMillis() / 1000L;
        StringBuilder list = new StringBuilder();
        for (int i = -3; i <= 1; i++) {
            long start = now + i * 3600L;
            list.append(i == -3 ? "" : ",").append(String.format("{\"title\":\"Show %d\",\"playtimes\":%d,\"endtimes\":%d,\"playtime\":\"\",\"endtime\":\"\"}", i + 3, start, start + 3600));
        }
        for (String chal : new String[]{"News One", "News Two"}) {
            File epg = new File(dir, "dvr/mt9txb8x/epg/" + chal + "/" + today() + ".json");
            epg.getParentFile().mkdirs();
            Files.write(epg.toPath(), ("{\"list\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    public static String today() {
        return new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
    }

    /** drops the singletons of the last test and starts the app's client again */
    public static Application restart(String apiHost) throws Exception {
        System.setProperty("app.host", apiHost);
        ExActCls.Ins().release(RuntimeEnvironment.getApplication());
        UsrInfo.Ins().release();
        TranslationDBMgr.Ins().release();
        setStatic(ExActCls.class, "ins");
        setStatic(com.rendara.utils.HostUtil.class, "ins");
        setStatic(com.garnonix.db.GarnoNix.class, "ins");
        EpgDatabase.instance = null;
        AppMain.kindVals = new androidx.collection.ArrayMap<>();
        AppMain.kindKeys = null;
        AppMain.curChal = null;
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** runs the main looper until the condition holds, for up to 20 s */
    public static void await(java.util.function.BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
