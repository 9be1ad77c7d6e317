/*
 * Holds the property keys as templates with "<name>" and "<property>" placeholders, and fills them
 * in for a given handler.
 */
package oracle.goldengate.datasource.conf;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The property keys of the data source's properties file.
 */
public class PropertyOption {

    private PropertyOption() {
    }

    /**
     * @return the key of a handler's property, eg: "gg.handler.jms.type".
     */
    public static String handlerKey(String handler, String property) {
        // Uses plain text replacement: handlerKey("jms", "destination") gives
        // "gg.handler.jms.destination", and an empty property gives the prefix "gg.handler.jms.",
        // which the factory uses to find a handler's bean properties.
        return Prop.HANDLER_PROPERTY.getKey().replace("<name>", handler).replace("<property>", property);
    }

    public enum Prop {
        HANDLER_LIST("handler list", "gg.handlerlist", null),
        HANDLER_TYPE("handler type", "gg.handler.<name>.type", null),
        HANDLER_PROPERTY("handler property", "gg.handler.<name>.<property>", null),
        TARGET_CHECKPOINT("target checkpoint mode", "gg.checkpoint.target", "true | false");

        private final String name;
        private final String key;
        private final String options;

        Prop(String name, String key, String options) {
            this.name = name;
            this.key = key;
            this.options = options;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        /**
         * @return the values allowed, or null where the value is free.
         */
        public String getOptions() {
            if (this == HANDLER_TYPE) {
                // The list is built from the handler types joined by " | ", so it stays in step
                // with DsHandler; with the one type today it is "jms".
                return Arrays.stream(DsHandler.Handler.values()).map(String::valueOf).collect(Collectors.joining(" | "));
            }
            return options;
        }
    }
}
