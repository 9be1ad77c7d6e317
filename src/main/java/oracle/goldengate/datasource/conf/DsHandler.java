/*
 * Lists the handler types that the factory can build. Each constant holds the class name to load
 * by reflection, whose class needs a no-argument constructor and must extend AbstractHandler, plus
 * a description, a published flag and a status.
 */
package oracle.goldengate.datasource.conf;

import oracle.goldengate.util.DocumentedAPI;

/**
 * The handler types that a data source can be configured with.
 */
public class DsHandler {

    private DsHandler() {
    }

    public enum Handler {
        @DocumentedAPI
        JMS("oracle.goldengate.messaging.JmsHandler", "sends each operation as a JMS text message", true, "supported");

        private final String handlerClassName;
        private final String description;
        private final boolean published;
        private final String status;

        Handler(String handlerClassName, String description, boolean published, String status) {
            this.handlerClassName = handlerClassName;
            this.description = description;
            this.published = published;
            this.status = status;
        }

        public String getHandlerClassName() {
            return handlerClassName;
        }

        public String getDescription() {
            return description;
        }

        public boolean isPublished() {
            return published;
        }

        public String getStatus() {
            return status;
        }

        /**
         * @return the type as it is written in the properties file, eg: "jms".
         */
        @Override
        public String toString() {
            // The factory and MsgRecv compare this value with the configured type while ignoring
            // case, so "JMS" in the properties also matches.
            return name().toLowerCase();
        }
    }
}
