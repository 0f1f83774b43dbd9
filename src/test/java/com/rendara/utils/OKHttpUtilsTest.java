/*
 * Tests OKHttpUtils against a local BackendStandIn serving a temporary folder: JSON posts return
 * an HttpResult with status and body, and GETs of static files return the body text. setUp writes
 * the static file, starts the backend, then initializes the shared network tools; tearDown stops
 * the backend and releases the tools. Once released, calls give code 0 with a null result, or null
 * text, instead of throwing.
 */
package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.collection.ArrayMap;

import com.rendara.data.HttpResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        File epg = new File(folder.getRoot(), "static/list.json");
        epg.getParentFile().mkdirs();
        Files.write(epg.toPath(), "[1,2]".getBytes());
        backend = new BackendStandIn(folder.getRoot()).start();
        OKHttpUtils.getIns().initNetTools(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
        OKHttpUtils.getIns().release();
    }

    @Test
    public void postsApiRequestsAndGetsFiles() {
        HttpResult login = OKHttpUtils.getIns().getJsonUrlStrNew(backend.origin() + "/api/client", "{\"method\":\"1-1-2\"}");
        assertEquals(200, login.getCode());
        // The login method 1-1-2 gets HTTP 200, while the body's own code field carries the
        // application result, 10016.
        assertEquals(10016, JsonHelper.getAsInt(JsonHelper.getAsObject(login.getResult()), "code"));

        // A user-id header is sent with the GET; the body comes back unchanged as "[1,2]".
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("X-User-Id", "1001");
        assertEquals("[1,2]", OKHttpUtils.getIns().getJsonUrlStr(backend.origin() + "/static/list.json", headers, null));
        assertEquals("[1,2]", OKHttpUtils.getIns().getUrlStr(backend.origin() + "/static/list.json"));
    }

    @Test
    public void failedCallsGiveNullOrTheError() {
        // The tools are released before the calls, so every request in this test runs without
        // them.
        OKHttpUtils.getIns().release();
        HttpResult result = OKHttpUtils.getIns().getJsonUrlStrNew(backend.origin(), "{}");
        assertEquals(0, result.getCode());
        assertNull(result.getResult());
        assertNull(OKHttpUtils.getIns().getUrlStr(backend.origin() + "/static/list.json"));
    }
}
