/*
 * Stand-in for Firebase Remote Config and its server, which this build cannot have (the registry does
 * not serve firebase-config): only the members that the plug-in calls.
 *
 * The server is a properties file named by the system property firebase.remoteConfig.server (a key=value
 * line a parameter). fetch reads it, or fails with the reason when the property is missing or the file
 * cannot be read. Fetched values stay inactive until activateFetched; a getter returns the active value,
 * else the default, else the type's empty value.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    /** The system property that names the properties file playing Remote Config's server. */
    public static final String SERVER_PROPERTY = "firebase.remoteConfig.server";

    private static final Pattern TRUE = Pattern.compile("1|true|t|yes|y|on", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("0|false|f|no|n|off|", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    /** Kept as Firebase keeps them; the stand-in's server has no throttling for developer mode to lift. */
    private FirebaseRemoteConfigSettings settings;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAtMillis;
    private boolean fetchedSinceActivation;

    public static synchronized FirebaseRemoteConfig getInstance() {
        // No FirebaseApp is needed in this stub, whereas Firebase's getInstance fails with
        // IllegalStateException when the default app has not been initialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Replaces the defaults; a byte array is read as UTF-8 text, any other value as its string form. */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            this.defaults.put(entry.getKey(), value instanceof byte[]
                    ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
        }
    }

    /**
     * Within cacheExpirationSeconds of the last successful fetch, answers from it without asking the
     * server. The Task's listeners run on the main thread, as Firebase's do.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        if (fetched != null && System.currentTimeMillis() - fetchedAtMillis < cacheExpirationSeconds * 1000) {
            return Tasks.forResult(null);
        }
        // Unlike Firebase, which fetches over the network in the background, this stub reads the
        // file synchronously and returns a task that has already completed or failed.
        String path = System.getProperty(SERVER_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IllegalStateException(
                    "No Remote Config server: the system property " + SERVER_PROPERTY + " is not set"));
        }
        Properties parameters = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            parameters.load(reader);
        } catch (IOException ex) {
            return Tasks.forException(new IOException("Cannot read the Remote Config server file " + path + ": " + ex.getMessage(), ex));
        }
        fetched = new HashMap<>();
        for (String key : parameters.stringPropertyNames()) {
            fetched.put(key, parameters.getProperty(key));
        }
        fetchedAtMillis = System.currentTimeMillis();
        fetchedSinceActivation = true;
        return Tasks.forResult(null);
    }

    /** True when it activated values fetched since the last activation, false otherwise. */
    public boolean activateFetched() {
        if (!fetchedSinceActivation) {
            return false;
        }
        active = fetched;
        fetchedSinceActivation = false;
        return true;
    }

    /** The active and default keys that start with prefix; a null prefix selects every key. */
    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (Map<String, String> values : Arrays.asList(active, defaults)) {
            for (String key : values.keySet()) {
                if (prefix == null || key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(getString(key));
    }

    public boolean getBoolean(String key) {
        return get(key, text -> TRUE.matcher(text).matches() ? Boolean.TRUE : FALSE.matcher(text).matches() ? Boolean.FALSE : null, false);
    }

    public byte[] getByteArray(String key) {
        return get(key, text -> text.getBytes(StandardCharsets.UTF_8), new byte[0]);
    }

    public double getDouble(String key) {
        return get(key, number(Double::valueOf), 0.0);
    }

    public long getLong(String key) {
        return get(key, number(Long::valueOf), 0L);
    }

    public String getString(String key) {
        return get(key, text -> text, "");
    }

    /** parse, giving null for text that is no such number. */
    private static <T> Function<String, T> number(Function<String, T> parse) {
        return text -> {
            try {
                return parse.apply(text);
            } catch (NumberFormatException ex) {
                return null;
            }
        };
    }

    /** The active value, else the default, that converts (convert gives null when it cannot), else empty. */
    private <T> T get(String key, Function<String, T> convert, T empty) {
        for (Map<String, String> values : Arrays.asList(active, defaults)) {
            T value = values.containsKey(key) ? convert.apply(values.get(key)) : null;
            if (value != null) {
                return value;
            }
        }
        return empty;
    }
}
