/*
 * A command-line consumer that checks what the JMS handler delivered. It reads the producer's
 * properties file and picks the JMS handler from the handler list. It then looks up that handler's
 * connection factory and destination in JNDI and counts messages until a receive times out. The
 * count is printed only if receiving ends without an error.
 */
package oracle.goldengate.messaging.util;

import java.io.File;
import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import oracle.goldengate.datasource.conf.DsHandler;
import oracle.goldengate.datasource.conf.PropertyOption;
import oracle.goldengate.datasource.conf.PropertyOption.Prop;
import oracle.goldengate.messaging.JmsHandler;
import oracle.goldengate.util.Config;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.GGException;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the messages that the JMS handler of a properties file sent, until none arrives for the
 * wait time, and prints how many it got.
 */
public class MsgRecv {

    private static final Logger logger = LoggerFactory.getLogger(MsgRecv.class);

    @Option(name = "-p", required = true, usage = "the producer's properties file", metaVar = "<file>")
    private File propsFile;

    @Option(name = "-v", usage = "print each message's text")
    private boolean verbose = false;

    /**
     * The value is parsed only when receiving starts, so a malformed value fails after the options
     * have been accepted.
     */
    @Option(name = "-wait", usage = "idle time after which to stop, eg: 10s or 10000 (by default, milliseconds)", metaVar = "<time>")
    private String waitTime = "3s";

    public static void main(String[] args) {
        MsgRecv recv = new MsgRecv();
        CmdLineParser parser = new CmdLineParser(recv);
        try {
            parser.parseArgument(args);
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            parser.printUsage(System.err);
            return;
        }
        recv.receive();
    }

    /**
     * @return the wait time in milliseconds: "10s" is ten seconds, "10000" ten thousand ms.
     */
    static long parseWait(String time) {
        // Only a trailing "s" counts as a unit; any other suffix, eg: "10ms", leaves "10m" for
        // parseLong, which throws NumberFormatException.
        return time.endsWith("s") ? Long.parseLong(time.substring(0, time.length() - 1)) * 1000 : Long.parseLong(time);
    }

    private void receive() {
        Config props;
        try {
            // Loaded without defaults, unlike the data source's own config.
            props = new Config(propsFile, null);
        } catch (IOException e) {
            throw new ConfigException("Unable to load properties file \"" + propsFile + "\": " + e, e);
        }
        String handler = null;
        for (String name : props.getProperty(Prop.HANDLER_LIST.getKey(), "").split(",")) {
            // There is no break, so when several handlers are of type jms, the last one in the
            // list is used.
            if (DsHandler.Handler.JMS.toString().equalsIgnoreCase(props.getProperty(PropertyOption.handlerKey(name.trim(), "type")))) {
                handler = name.trim();
            }
        }
        if (handler == null) {
            throw new ConfigException("No handler of type jms in " + propsFile);
        }
        String destName = props.getProperty(PropertyOption.handlerKey(handler, "destination"));
        long wait = parseWait(waitTime);
        long count = 0;
        try {
            Context ctx = new InitialContext(JmsHandler.jndiEnvironment(props));
            // Falls back to the same default JNDI name as the handler when the file sets no
            // connectionFactory.
            ConnectionFactory cf = (ConnectionFactory) JmsHandler.lookup(ctx, "connection factory", props.getProperty(PropertyOption.handlerKey(handler, "connectionFactory"), JmsHandler.DEFAULT_CONNECTION_FACTORY));
            Destination dest = (Destination) JmsHandler.lookup(ctx, "destination", destName);
            Connection connection = cf.createConnection();
            try {
                // The session is neither transacted nor client-acknowledged, so each message is
                // acknowledged as it is received.
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageConsumer consumer = session.createConsumer(dest);
                // Delivery to the consumer begins only once the connection is started; without
                // this step every receive would time out.
                connection.start();
                logger.info("Receiving from {}, stopping after {} ms without a message", destName, wait);
                // receive(wait) returns null after wait milliseconds with no message, which ends
                // the loop; under JMS, a wait of 0 blocks with no timeout.
                for (Message m = consumer.receive(wait); m != null; m = consumer.receive(wait)) {
                    count++;
                    if (verbose) {
                        System.out.println(m instanceof TextMessage ? ((TextMessage) m).getText() : m.toString());
                    }
                }
            } finally {
                // The connection is closed even when a receive fails, before the exception is
                // wrapped below.
                connection.close();
            }
        } catch (NamingException | JMSException e) {
            throw new GGException("Unable to receive from JMS destination \"" + destName + "\": " + e, e);
        }
        System.out.println("Received " + count + " message(s) from " + destName);
    }
}
