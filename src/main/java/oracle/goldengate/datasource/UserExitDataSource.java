/*
 * Passes each operation, commit and flush to the registered handlers in registration order. It
 * also keeps totals for the status report: transactions committed, operations per type and the
 * position of the last operation. A handler that throws stops the call for the handlers after it.
 */
package oracle.goldengate.datasource;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.goldengate.util.Config;

/**
 * Takes operations and transaction commits and passes each to every handler.
 */
public class UserExitDataSource {

    private final boolean targetCheckpointMode;
    private final Map<String, AbstractHandler> handlers = new LinkedHashMap<>();
    /**
     * An EnumMap, so the report lists types in INSERT, UPDATE, DELETE order and shows only the
     * types it has seen.
     */
    private final Map<DsOperation.OpType, Long> opCounts = new EnumMap<>(DsOperation.OpType.class);
    private long transactions;
    private DsOperation lastOp;

    public UserExitDataSource(boolean targetCheckpointMode) {
        this.targetCheckpointMode = targetCheckpointMode;
    }

    void addHandler(String name, AbstractHandler handler) {
        handlers.put(name, handler);
    }

    public void operationAdded(DsOperation op) {
        // The operation is counted before the handlers run, so it is counted even if a handler
        // throws.
        opCounts.merge(op.getType(), 1L, Long::sum);
        lastOp = op;
        for (AbstractHandler h : handlers.values()) {
            h.operationAdded(op);
        }
    }

    public void transactionCommit() {
        transactions++;
        for (AbstractHandler h : handlers.values()) {
            h.transactionCommit();
        }
    }

    public void flush() {
        for (AbstractHandler h : handlers.values()) {
            h.flush();
        }
    }

    public boolean isTargetCheckpointMode() {
        return targetCheckpointMode;
    }

    /**
     * Destroys every handler; the Spring context calls this when it closes.
     */
    public void destroy() {
        for (AbstractHandler h : handlers.values()) {
            h.destroy();
        }
    }

    public String getStatusReport() {
        // Eg: two inserts and one update give "operations=3 {INSERT=2, UPDATE=1}"; each handler
        // then adds one indented line below the header.
        StringBuilder sb = new StringBuilder("Status report: transactions=" + transactions + ", operations=" + opCounts.values().stream().mapToLong(Long::longValue).sum() + " " + opCounts
                + ", last position: " + (lastOp == null ? "none" : lastOp.getPosition()) + Config.EOL + "Handlers: " + handlers.size());
        handlers.forEach((name, h) -> sb.append(Config.EOL).append("   ").append(name).append(": ").append(h.getStatusReport()));
        return sb.toString();
    }
}
