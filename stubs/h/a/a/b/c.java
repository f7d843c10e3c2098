// Stand-in for the vendor Bluetooth library's INI-style config store (minified name h.a.a.b.c).
package h.a.a.b;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sections of key=value lines kept in a file in the app's files dir. A new instance reads the
 * file; puts change only this instance until c() writes it back.
 */
public class c {
    private static final String TAG = "ConfigStore";
    private final File file;
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public c(Context context) {
        this(context, "config.ini");
    }

    protected c(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            load();
        }
    }

    private void load() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = section(line.substring(1, line.length() - 1));
                } else if (section != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + file + " failed", e);
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    private String get(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }

    /** Saves every section to the file. */
    public void c() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> value : section.getValue().entrySet()) {
                    writer.write(value.getKey() + "=" + value.getValue() + "\n");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
        }
    }

    /** Boolean value, false when the key is absent. */
    public boolean d(String section, String key) {
        return e(section, key, false);
    }

    public boolean e(String section, String key, boolean def) {
        String value = get(section, key);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public float f(String section, String key, float def) {
        String value = get(section, key);
        return value == null ? def : Float.parseFloat(value);
    }

    public int h(String section, String key, int def) {
        String value = get(section, key);
        return value == null ? def : Integer.parseInt(value);
    }

    /** Long value, 0 when the key is absent. */
    public long i(String section, String key) {
        String value = get(section, key);
        return value == null ? 0L : Long.parseLong(value);
    }

    public String k(String section, String key, String def) {
        String value = get(section, key);
        return value == null ? def : value;
    }

    /** Removes the key. */
    public void m(String section, String key) {
        Map<String, String> values = sections.get(section);
        if (values != null) {
            values.remove(key);
        }
    }

    public void n(String section, String key, float value) {
        section(section).put(key, String.valueOf(value));
    }

    public void o(String section, String key, int value) {
        section(section).put(key, String.valueOf(value));
    }

    public void p(String section, String key, long value) {
        section(section).put(key, String.valueOf(value));
    }

    /** A null value removes the key. */
    public void q(String section, String key, String value) {
        if (value == null) {
            m(section, key);
        } else {
            section(section).put(key, value);
        }
    }

    public void r(String section, String key, boolean value) {
        section(section).put(key, String.valueOf(value));
    }
}
