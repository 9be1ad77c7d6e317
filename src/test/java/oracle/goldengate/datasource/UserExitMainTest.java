/*
 * Starts UserExitMain against generated JMS config files and checks the resulting data source. It
 * covers target-checkpoint mode, the flush at shutdown, the messages of configuration errors, and
 * one data source per listed file. The config path reaches the code only through the GGS_CONF
 * system property, which is cleared after each test.
 */
package oracle.goldengate.datasource;

import static oracle.goldengate.TestSupport.jmsConfig;
import static oracle.goldengate.TestSupport.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Instant;
import java.util.Map;

import oracle.goldengate.messaging.util.MsgRecv;
import oracle.goldengate.util.GGException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserExitMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearConf() {
        System.clearProperty(DataSourceConfig.GGS_CONF);
    }

    /**
     * The config goes in through GGS_CONF while main gets no arguments; the path is returned so
     * the test can hand it to the message receiver.
     */
    private String start(File conf) {
        System.setProperty(DataSourceConfig.GGS_CONF, conf.getPath());
        UserExitMain.main(new String[0]);
        return conf.getPath();
    }

    @Test
    public void startAndShutdownFlushesInTargetCheckpointMode() throws Exception {
        String conf = start(jmsConfig(tmp.getRoot(), "gg.checkpoint.target=true"));
        UserExitDataSource ds = UserExitMain.getDataSource();
        assertTrue(ds.isTargetCheckpointMode());
        // The operation's sequence 0 and rba 7 should come back in the received message's position
        // text as seqno=0, rba=7.
        ds.operationAdded(new DsOperation("T", DsOperation.OpType.INSERT, Instant.now(), 0, 7, null, Map.of("ID", "1")));
        assertTrue(ds.getStatusReport(), ds.getStatusReport().contains("jms: JMS handler: 1 message(s) sent to dynamicQueues/gg.ops"));
        // not committed: only the flush at shutdown makes the message visible
        UserExitMain.shutdown();
        // MsgRecv uses the same config, so it reads from the queue the handler wrote to.
        String out = stdout(() -> MsgRecv.main(new String[] { "-p", conf, "-v", "-wait", "500" }));
        assertTrue(out, out.contains("INSERT T (seqno=0, rba=7, ") && out.contains("Received 1 message(s)"));
    }

    @Test
    public void badConfigsEndInGGExceptionNamingTheFault() throws Exception {
        File unknownType = jmsConfig(tmp.getRoot(), "gg.handler.jms.type=kafka");
        File badDestination = jmsConfig(tmp.getRoot(), "gg.handler.jms.destination=nosuch");
        File missing = new File(tmp.getRoot(), "missing.properties");
        // Each pair holds a config path and a fragment its GGException message must contain: an
        // unknown handler type, a destination name the lookup cannot resolve, and a file that was
        // never created.
        for (String[] c : new String[][] { { unknownType.getPath(), "Unknown handler type \"kafka\" for handler \"jms\"" },
                { badDestination.getPath(), "Unable to look up JMS destination \"nosuch\"" },
                { missing.getPath(), "Unable to load properties file \"" + missing + "\"" } }) {
            // The property is reset for each case, because every case needs its own config file.
            System.setProperty(DataSourceConfig.GGS_CONF, c[0]);
            GGException e = assertThrows(GGException.class, () -> UserExitMain.main(new String[0]));
            assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
        }
    }

    @Test
    public void oneDataSourcePerFile() throws Exception {
        // Only the first file turns on target-checkpoint mode, so the flags show which data source
        // came from which file.
        File a = jmsConfig(tmp.getRoot(), "gg.handlerlist=", "gg.checkpoint.target=true");
        File b = jmsConfig(tmp.getRoot(), "gg.handlerlist=");
        // Paths are comma-separated, and the data sources are expected in the listed order.
        System.setProperty(DataSourceConfig.GGS_CONF, a + "," + b);
        UserExitDataSource[] sources = new MultiHandlerUserExitMain(null).getDataSources();
        assertEquals(2, sources.length);
        assertTrue(sources[0].isTargetCheckpointMode() && !sources[1].isTargetCheckpointMode());
    }
}
