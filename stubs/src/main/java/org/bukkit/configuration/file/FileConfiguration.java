// Stand-in for the Bukkit API, not the real server: settings read by dotted paths, such as "anti_spam.flood.enabled".
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FileConfiguration {

    protected Map<?, ?> root = Map.of();

    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(key);
        }
        return node;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }

    /** A missing list gives an empty one. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Unlike Bukkit, which keeps only strings and primitive wrappers such as numbers and
            // booleans, this stub turns any non-null element, even a map, into text.
            values.stream().filter(Objects::nonNull).map(String::valueOf).forEach(list::add);
        }
        return list;
    }
}
