// Stand-in for the host platform: the one H2 in-memory database behind every DBRoute, its schema
// (every schema/*.sql resource on the classpath) and seed scripts.
package kd.bos.stub;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;

import org.h2.tools.RunScript;

public final class Host {
    private static Connection connection;
    private static int generation;

    private Host() {
    }

    /** The open connection; the database is created with its schema on first use. */
    public static synchronized Connection connection() {
        if (connection == null) {
            start();
        }
        return connection;
    }

    /** A fresh, empty database with every schema resource run and the entity mapping read. */
    public static synchronized void start() {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:h2:mem:host" + (++generation) + ";DB_CLOSE_DELAY=-1");
            TreeMap<String, URL> resources = resources("schema");
            Properties mapping = new Properties();
            for (URL url : resources.values()) {
                String name = url.getPath();
                try (InputStream in = url.openStream()) {
                    if (name.endsWith(".sql")) {
                        RunScript.execute(connection, new InputStreamReader(in, StandardCharsets.UTF_8));
                    } else if (name.endsWith(".orm.properties")) {
                        mapping.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                }
            }
            Orm.reset(mapping);
            kd.bos.context.RequestContext.reset();
            Caches.clear();
        } catch (Exception e) {
            throw new IllegalStateException("host start failed: " + e.getMessage(), e);
        }
    }

    /** Runs a seed script: a file path, or else a classpath resource. */
    public static void seed(String pathOrResource) {
        try {
            File file = new File(pathOrResource);
            String sql;
            if (file.isFile()) {
                sql = Files.readString(file.toPath());
            } else {
                InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(pathOrResource);
                if (in == null) {
                    throw new IllegalArgumentException("seed not found: " + pathOrResource);
                }
                try (InputStream s = in) {
                    sql = new String(s.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            execute(new StringReader(sql));
        } catch (Exception e) {
            throw new IllegalStateException("seed failed: " + e.getMessage(), e);
        }
    }

    private static synchronized void execute(Reader reader) throws SQLException {
        RunScript.execute(connection(), reader);
    }

    private static TreeMap<String, URL> resources(String dir) throws Exception {
        TreeMap<String, URL> found = new TreeMap<>();
        Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(dir);
        for (URL root : Collections.list(roots)) {
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(root.toURI()).listFiles();
                for (File f : files == null ? new File[0] : files) {
                    found.putIfAbsent(f.getName(), f.toURI().toURL());
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection jar = (JarURLConnection) root.openConnection();
                List<JarEntry> entries = new ArrayList<>(Collections.list(jar.getJarFile().entries()));
                for (JarEntry e : entries) {
                    if (e.getName().startsWith(dir + "/") && !e.isDirectory()) {
                        String name = e.getName().substring(dir.length() + 1);
                        found.putIfAbsent(name, new URL("jar:" + jar.getJarFileURL() + "!/" + e.getName()));
                    }
                }
            }
        }
        return found;
    }
}
