package oracle.goldengate.messaging;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import oracle.goldengate.datasource.AbstractHandler;
import oracle.goldengate.datasource.DataSourceConfig;
import oracle.goldengate.datasource.DsOperation;
import oracle.goldengate.util.GGException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends each operation as a JMS text message, in a transacted session that is committed at each
 * transaction commit. The connection factory and destination are looked up in JNDI, with the
 * config's "java.naming.*" properties as the environment.
 */
public class JmsHandler extends AbstractHandler {

    private static final Logger logger = LoggerFactory.getLogger(JmsHandler.class);

    /** The JNDI name of the connection factory when none is set. */
    public static final String DEFAULT_CONNECTION_FACTORY = "ConnectionFactory";

    private String destination;
    private String connectionFactory = DEFAULT_CONNECTION_FACTORY;

    private Connection connection;
    private Session session;
    private MessageProducer producer;
    private long messages;

    /**
     * @param destination
     *            the JNDI name of the destination, eg: "dynamicQueues/gg.ops"
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * @param connectionFactory
     *            the JNDI name of the connection factory (default "ConnectionFactory")
     */
    public void setConnectionFactory(String connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * @return the JNDI environment: the "java.naming.*" properties.
     */
    public static Hashtable<String, String> jndiEnvironment(Properties props) {
        Hashtable<String, String> env = new Hashtable<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("java.naming.")) {
                env.put(key, props.getProperty(key));
            }
        }
        return env;
    }

    /**
     * Looks up a JNDI name; a failure is a {@link GGException} that names it.
     */
    public static Object lookup(Context ctx, String what, String name) {
        try {
            return ctx.lookup(name);
        } catch (NamingException e) {
            throw new GGException("Unable to look up JMS " + what + " \"" + name + "\": " + e, e);
        }
    }

    @Override
    public void init(DataSourceConfig config) {
        try {
            Context ctx = new InitialContext(jndiEnvironment(config));
            ConnectionFactory cf = (ConnectionFactory) lookup(ctx, "connection factory", connectionFactory);
            Destination dest = (Destination) lookup(ctx, "destination", destination);
            connection = cf.createConnection();
            session = connection.createSession(true, Session.SESSION_TRANSACTED);
            producer = session.createProducer(dest);
            logger.info("JMS handler sends to {}", destination);
        } catch (NamingException | JMSException e) {
            throw new GGException("Unable to connect to JMS destination \"" + destination + "\": " + e, e);
        }
    }

    @Override
    public void operationAdded(DsOperation op) {
        try {
            producer.send(session.createTextMessage(op.toString()));
            messages++;
        } catch (JMSException e) {
            throw new GGException("Unable to send JMS message to \"" + destination + "\": " + e, e);
        }
    }

    @Override
    public void transactionCommit() {
        try {
            session.commit();
        } catch (JMSException e) {
            throw new GGException("Unable to commit JMS session for \"" + destination + "\": " + e, e);
        }
    }

    @Override
    public void flush() {
        transactionCommit();
    }

    @Override
    public void destroy() {
        try {
            connection.close();
        } catch (JMSException e) {
            logger.warn("Unable to close JMS connection: " + e, e);
        }
    }

    @Override
    public String getStatusReport() {
        return "JMS handler: " + messages + " message(s) sent to " + destination;
    }
}
