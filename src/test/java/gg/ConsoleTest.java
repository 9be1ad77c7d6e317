/*
 * Exercises the command-line entry points Console and Usage by capturing what they print. It
 * covers the version line, help, unknown options, the property listing, and a JMS
 * producer-to-consumer round trip over a broker kept in a temporary folder.
 */
package gg;

import static oracle.goldengate.TestSupport.jmsConfig;
import static oracle.goldengate.TestSupport.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.goldengate.datasource.DataSourceConfig;
import oracle.goldengate.datasource.Usage;
import oracle.goldengate.util.ConfigException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearConf() {
        // Removes the config-file property after each test, so any value left by the code under
        // test cannot leak into the next test.
        System.clearProperty(DataSourceConfig.GGS_CONF);
    }

    @Test
    public void noModePrintsVersion() throws Exception {
        // With no arguments the whole output must be exactly one line: the name and a three-part
        // numeric version, ended by any line break (\R).
        assertTrue(stdout(() -> Console.main(new String[0])).matches("User exit data source version \\d+\\.\\d+\\.\\d+\\R"));
    }

    @Test
    public void usageAndUnknownArgument() throws Exception {
        assertTrue(stdout(() -> Console.main(new String[] { "-help", "a", "b" })).startsWith("Usage (options given: a b)"));
        // An unknown option ends in ConfigException rather than printed usage.
        ConfigException e = assertThrows(ConfigException.class, () -> Console.main(new String[] { "-foo" }));
        assertEquals("Unknown argument: -foo", e.getMessage());
    }

    @Test
    public void showProperties() throws Exception {
        String plain = stdout(() -> Usage.main(new String[0]));
        // The plain listing shows properties and handler types but no per-handler bean settings.
        // With -verbose, the handler class and its settable properties appear, each property on
        // its own line indented nine spaces.
        assertTrue(plain, plain.contains("gg.handlerlist") && plain.contains("gg.handler.<name>.type     jms")
                && plain.contains("gg.checkpoint.target:  false") && plain.contains("jms => "));
        assertFalse(plain.contains("destination"));
        String verbose = stdout(() -> Console.main(new String[] { "-verbose", "-props" }));
        assertTrue(verbose, verbose.contains("(oracle.goldengate.messaging.JmsHandler)")
                && verbose.matches("(?s).*\\R {9}connectionFactory\\R {9}destination\\R.*"));
    }

    @Test
    public void producerToConsumer() throws Exception {
        String conf = jmsConfig(tmp.getRoot()).getPath();
        // The broker in the generated config is persistent and stores its data under the temporary
        // folder, so messages from this producer run are still there for the consumer run below.
        Console.main(new String[] { "-producer", "-conf", conf });
        String out = stdout(() -> Console.main(new String[] { "-consumer", "-conf", conf, "-o", "-opts", "-wait", "500" }));
        // The echoed arguments show the translation: -conf becomes -p, -o becomes -v, and -opts
        // itself is not passed on.
        assertTrue(out, out.contains("args=\"-p " + conf + " -v -wait 500\"") && out.contains("Received 6 message(s) from dynamicQueues/gg.ops"));
        assertTrue(out, out.contains("INSERT PETSTORE.PET (seqno=0, rba=1, ") && out.contains("UPDATE PETSTORE.ORDERS (seqno=0, rba=5, "));
        // A second consumer run finds nothing, because the first one drained the queue.
        assertTrue(stdout(() -> Console.main(new String[] { "-consumer", "-conf", conf, "-opts", "-wait", "500" })).contains("Received 0 message(s)"));
    }

    @Test
    public void consumerWithMissingFile() {
        // The config file is never created, so loading it fails inside the consumer path.
        ConfigException e = assertThrows(ConfigException.class,
                () -> Console.main(new String[] { "-consumer", "-conf", new File(tmp.getRoot(), "missing.properties").getPath() }));
        assertEquals("Unable to load properties file for JMS consumer", e.getMessage());
    }
}
