/*
 * Tests the Remote Config plug-in against a Remote Config whose server is a properties file named
 * by a system property. The plug-in and Remote Config both keep state in statics that outlive a
 * test, so each test first clears that state by reflection, and each test drops the server
 * property afterwards. A fetch answers the game through a log entry tagged Unity once the main
 * looper is drained.
 */
package com.solvaro.firebase.remoteConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Looks fields up by their private names; if a field is renamed, getDeclaredField throws
     * NoSuchFieldException and every test fails in setup.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The plug-in and Remote Config keep their state in statics, which outlive a test. */
    @Before
    public void reset() throws Exception {
        // Static fields are set with a null target. Clearing Remote Config's instance makes
        // getInstance build a fresh one with no defaults and no fetched values.
        field(FirebasePlugin.class, "mFirebaseRemoteConfig").set(null, null);
        ((Map<?, ?>) field(FirebasePlugin.class, "mDefaultsValues").get(null)).clear();
        field(FirebaseRemoteConfig.class, "instance").set(null, null);
    }

    @After
    public void forgetTheServer() {
        // Cleared so that a later test which never sets the property sees fetch fail for lack of a
        // server.
        System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY);
    }

    private void fetchFrom(File server) {
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());
        FirebasePlugin.fetch();
        // The fetch task's listeners run on the main looper, so idling it delivers
        // OnFetchCompleted or OnFetchFailed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void defaultsAnswerUntilFetchedValuesAreActivated() throws Exception {
        FirebasePlugin.configure(true);
        FirebasePlugin.addDefaults("sale", false);
        FirebasePlugin.addDefaults("banner", "local".getBytes(StandardCharsets.UTF_8));
        FirebasePlugin.addDefaults("price", 0.5);
        FirebasePlugin.addDefaults("lives", 3L);
        FirebasePlugin.addDefaults("welcome", "Hello");
        FirebasePlugin.applyDefaults();
        assertFalse(FirebasePlugin.getBoolean("sale"));
        assertArrayEquals("local".getBytes(StandardCharsets.UTF_8), FirebasePlugin.getByteArray("banner"));
        assertEquals(0.5, FirebasePlugin.getDouble("price"), 0);
        assertEquals(3L, FirebasePlugin.getLong("lives"));
        assertEquals("Hello", FirebasePlugin.getString("welcome"));
        // A key with neither an active nor a default value gives the string type's empty value.
        assertEquals("", FirebasePlugin.getString("unknown"));

        File server = folder.newFile("server.properties");
        // "On" must read as true, because boolean matching ignores case.
        Files.write(server.toPath(), "sale=On\nbanner=remote\nprice=1.25\nlives=5\nwelcome=Hi from the server\n".getBytes(StandardCharsets.UTF_8));
        fetchFrom(server);
        // Completion answers with an empty body, and the fetched values stay hidden until they are
        // activated.
        assertEquals(Collections.singletonList("FirebaseRemoteConfigPlugin.OnFetchCompleted: "), unityMessages());
        assertEquals("Hello", FirebasePlugin.getString("welcome"));

        // Activation makes fetched values win over the defaults for every key the file holds.
        assertTrue(FirebasePlugin.activateFetched());
        assertTrue(FirebasePlugin.getBoolean("sale"));
        assertArrayEquals("remote".getBytes(StandardCharsets.UTF_8), FirebasePlugin.getByteArray("banner"));
        assertEquals(1.25, FirebasePlugin.getDouble("price"), 0);
        assertEquals(5L, FirebasePlugin.getLong("lives"));
        assertEquals("Hi from the server", FirebasePlugin.getString("welcome"));
        // A second activation with no fetch in between reports false.
        assertFalse(FirebasePlugin.activateFetched());
    }

    @Test
    public void fetchWithoutTheServerFileFails() {
        FirebasePlugin.configure(false);
        File missing = new File(folder.getRoot(), "missing.properties");
        // The file is never created, so reading it fails with an IOException.
        fetchFrom(missing);
        assertEquals(1, unityMessages().size());
        assertTrue(unityMessages().get(0).startsWith("FirebaseRemoteConfigPlugin.OnFetchFailed: "));
        // The failure message carries the file's path from Remote Config's exception.
        assertTrue(unityMessages().get(0).contains(missing.getPath()));
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
