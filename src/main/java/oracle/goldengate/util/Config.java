package oracle.goldengate.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Properties loaded from a file.
 */
public class Config extends Properties {

    public static final String EOL = System.lineSeparator();

    /**
     * @param file
     *            the properties file to load
     * @param defaults
     *            the properties used where the file has no value
     */
    public Config(File file, Properties defaults) throws IOException {
        super(defaults);
        try (Reader in = new FileReader(file)) {
            load(in);
        }
    }
}
