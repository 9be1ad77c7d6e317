/*
 * Signals an unusable properties file, handler list or handler type, keeping the cause as a
 * GGException does.
 */
package oracle.goldengate.util;

/**
 * A fault in the configuration.
 */
public class ConfigException extends GGException {

    public ConfigException(String msg) {
        super(msg);
    }

    public ConfigException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
