/*
 * Reads the project's name and version from a properties resource next to this class, once per
 * call, and formats them as one line of text.
 */
package oracle.goldengate.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The project's name and version, from a resource that the build fills in.
 */
public class VersionInfo {

    private final String name;
    private final String version;

    private VersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static VersionInfo getVersion() {
        Properties p = new Properties();
        // A relative resource name is resolved against this class's package; read errors are
        // rethrown as GGException with the cause kept.
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new GGException("Unable to read the version resource", e);
        }
        return new VersionInfo(p.getProperty("name"), p.getProperty("version"));
    }

    @Override
    public String toString() {
        return name + " version " + version;
    }
}
