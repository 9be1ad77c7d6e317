/*
 * Builds a plain-text help message from three enumerations. The constructor does all the work at
 * once: it lists every configuration property with its key and options, lists the default
 * properties of a fresh DataSourceConfig, and lists each published handler with its description.
 * In verbose mode it also loads each handler class by reflection and adds the class name and its
 * settable property names. getUsageMessage only joins the three prepared strings.
 */
package oracle.goldengate.datasource;

import java.lang.reflect.Field;
import java.util.Map;

import oracle.goldengate.datasource.conf.DsHandler;
import oracle.goldengate.datasource.conf.PropertyOption;
import oracle.goldengate.util.Config;
import oracle.goldengate.util.DocumentedAPI;
import oracle.goldengate.util.PropertyWrapper;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that prints out usage for the DataSource class
 * <p>
 * 
 */
public class Usage {
    
    final static private Logger log = LoggerFactory.getLogger(Usage.class);
    
    private String msg;
    private String defaultProps;
    private String handlerUsage = "";
    
    private final boolean verbose;
    
    public Usage() {
        this(false);
    }
    
    /**
     * Constructor.
     * 
     * @param verboseOutput
     *            Whether to list the handler classes and their settable properties.
     */
    public Usage(boolean verboseOutput) {
        verbose = verboseOutput;
        msg = "Valid properties for property file:" + Config.EOL;
        // Each property adds one line, such as "   name:  key"; the options text is appended only
        // when getOptions() is not null.
        for (PropertyOption.Prop p : PropertyOption.Prop.values()) {
            msg += "   " + p.getName() + ":  " + p.getKey();
            if (p.getOptions() != null) {
                msg += "     " + p.getOptions();
            }
            msg += Config.EOL;
        }
        
        defaultProps = "Default properties: " + Config.EOL;
        DataSourceConfig config = new DataSourceConfig();
        // The default properties are read from a newly created config, so any settings loaded
        // elsewhere do not appear here.
        for (Map.Entry e : config.getDefaultProperties().entrySet()) {
            defaultProps += "  " + e.getKey() + ":  " + e.getValue() + Config.EOL;
        }
        
        handlerUsage += "Handlers: ";
        for (DsHandler.Handler h : DsHandler.Handler.values()) {
            String clsName = h.getHandlerClassName();
            String desc = h.getDescription();
            // A handler without a description starts from an empty string. An unpublished handler
            // gets its status in parentheses, though it is skipped from the output further down.
            String info = desc != null ? desc : "";
            if (!h.isPublished()) {
                info += " (" + h.getStatus() + ")";
            }
            if (clsName != null) {
                if (verbose) {
                    log.info("Generating verbose usage for handler: {} => {}", clsName, info);
                    info += " (" + clsName + ")";
                }
            }
            // Only verbose mode loads handler classes. Without it, a class that is missing from
            // the classpath cannot stop the message from being built.
            if (verbose && clsName != null) {
                try {
                    // the annotation sits on the enum constant of the handler
                    Field f = DsHandler.Handler.class.getField(h.name());
                    DocumentedAPI doc = f.getAnnotation(DocumentedAPI.class);
                    log.debug("Annotation: {}", doc);
                    
                    Class objClass = Util.loadClass(clsName);

                    PropertyWrapper p = new PropertyWrapper(objClass);
                    Map<String,Object> map = p.getSettableProperties();
                    // Each settable property goes on its own indented line under the handler. For
                    // properties "a" and "b" this appends EOL plus spaces plus "a", then EOL plus
                    // spaces plus "b".
                    String sep = Config.EOL + "         ";
                    for(Map.Entry<String,Object>e : map.entrySet()){
                        log.debug("  {} => {}", clsName, e.getKey() );
                        info += sep + e.getKey();
                    }
                } catch (Exception e) {
                    log.warn("Unable to generate usage message for handler; class not found: \"{}\". {}", clsName, e.getLocalizedMessage());
                    log.debug("Unable to load the handler class to generate a 'usage' statement.", e);
                } catch (Throwable e) {
                    log.warn("Unable to generate usage message for handler; can't load class: \"{}\". {}", clsName, e.getLocalizedMessage());
                    log.debug("Unable to load the handler class to generate a 'usage' statement.", e);
                }
            }
            // Unpublished handlers still pass through the verbose reflection above, but they are
            // left out of the usage text.
            if (!h.isPublished()) {
                continue; // don't show unpublished handlers in the usage
            }
            handlerUsage += Config.EOL + "   " + h + " => " + info;
        }
        handlerUsage += Config.EOL;
    }
    
    public String getUsageMessage() {
        // Blank lines separate the property list, the defaults and the handler list.
        return msg + Config.EOL + defaultProps + Config.EOL + handlerUsage;
    }
    
    /**
     * Prints out usage message.
     */
    public static void main(String[] args) {
        System.out.println(new Usage().getUsageMessage());
    }
    
}
