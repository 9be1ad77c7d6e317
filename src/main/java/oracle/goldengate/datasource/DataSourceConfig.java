package oracle.goldengate.datasource;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.goldengate.datasource.conf.PropertyOption;
import oracle.goldengate.util.Config;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Util;

/**
 * The data source's properties: the file that the system property {@link #GGS_CONF} names, over
 * the defaults.
 */
public class DataSourceConfig extends Properties {

    /** The system property that names the properties file. */
    public static final String GGS_CONF = "GGS_USEREXIT_CONF";

    /**
     * Loads the file that {@link #GGS_CONF} names; unset or empty means the defaults only.
     * 
     * @throws ConfigException
     *             if the file can't be read
     */
    public DataSourceConfig() {
        super(defaults());
        String file = Util.getSystemProperty(GGS_CONF);
        if (file != null && !file.isEmpty()) {
            try {
                putAll(new Config(new File(file), null));
            } catch (IOException e) {
                throw new ConfigException("Unable to load properties file \"" + file + "\" (" + GGS_CONF + "): " + e, e);
            }
        }
    }

    private static Properties defaults() {
        Properties p = new Properties();
        p.setProperty(PropertyOption.Prop.TARGET_CHECKPOINT.getKey(), "false");
        return p;
    }

    public Properties getDefaultProperties() {
        return defaults;
    }
}
