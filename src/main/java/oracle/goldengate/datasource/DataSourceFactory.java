/*
 * Builds a UserExitDataSource from the properties. It reads the target-checkpoint flag, then for
 * each name in the handler list it resolves the handler type, creates the handler class by
 * reflection, copies the handler's own properties onto it as bean properties, calls init and
 * registers it under its name. Handlers are registered in list order, and the data source later
 * calls them in that order.
 */
package oracle.goldengate.datasource;

import oracle.goldengate.datasource.conf.DsHandler;
import oracle.goldengate.datasource.conf.PropertyOption;
import oracle.goldengate.datasource.conf.PropertyOption.Prop;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Builds the data source and its handlers from the config; the Spring context calls
 * {@link #getDataSource(DataSourceConfig)}.
 */
public class DataSourceFactory {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceFactory.class);

    private DataSourceFactory() {
    }

    public static UserExitDataSource getDataSource(DataSourceConfig config) throws ReflectiveOperationException {
        UserExitDataSource ds = new UserExitDataSource(Boolean.parseBoolean(config.getProperty(Prop.TARGET_CHECKPOINT.getKey())));
        // An unset or empty list splits to one empty name, which is skipped, so the data source
        // then has no handlers; eg: "jms, ,b" yields the names "jms" and "b".
        for (String name : config.getProperty(Prop.HANDLER_LIST.getKey(), "").split(",")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            String typeKey = PropertyOption.handlerKey(name, "type");
            String type = config.getProperty(typeKey);
            DsHandler.Handler handlerType = null;
            for (DsHandler.Handler h : DsHandler.Handler.values()) {
                // Matches the lower-case type name while ignoring case, so "JMS" and "jms" both
                // match; a missing type is null, which never matches and leads to the exception
                // below.
                if (h.toString().equalsIgnoreCase(type)) {
                    handlerType = h;
                }
            }
            if (handlerType == null) {
                throw new ConfigException("Unknown handler type \"" + type + "\" for handler \"" + name + "\" (" + typeKey + ")");
            }
            logger.info("Creating handler \"{}\" of type {}", name, handlerType);
            AbstractHandler handler = (AbstractHandler) Util.loadClass(handlerType.getHandlerClassName()).getDeclaredConstructor().newInstance();
            BeanWrapper bean = new BeanWrapperImpl(handler);
            // The prefix is eg: "gg.handler.jms.", and each key's remaining suffix, such as
            // "destination", is set through the matching setter before init runs. The type key is
            // skipped because it is not a bean property.
            String prefix = PropertyOption.handlerKey(name, "");
            for (String key : config.stringPropertyNames()) {
                if (key.startsWith(prefix) && !key.equals(typeKey)) {
                    bean.setPropertyValue(key.substring(prefix.length()), config.getProperty(key));
                }
            }
            handler.init(config);
            ds.addHandler(name, handler);
        }
        return ds;
    }
}
