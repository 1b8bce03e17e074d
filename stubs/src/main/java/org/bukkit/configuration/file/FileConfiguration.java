/* Stand-in for the Bukkit 1.12.2 API: a configuration read from a YAML file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
    private Map<?, ?> root = Collections.emptyMap();
    public void load(File file) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            Object o = new Yaml().load(r);
            root = o instanceof Map ? (Map<?, ?>) o : Collections.emptyMap();
        }
    }

    /** Dotted path; 0 when absent or not a number. */
    public int getInt(String path) {
        Object o = root;
        for (String key : path.split("\\.")) {
            o = o instanceof Map ? ((Map<?, ?>) o).get(key) : null;
        }
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }
}
