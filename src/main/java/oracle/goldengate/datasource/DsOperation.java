/*
 * Holds one row change that the data source hands to every handler, with its position given as
 * seqno and rba; the maps are stored as they are passed in.
 */
package oracle.goldengate.datasource;

import java.time.Instant;
import java.util.Map;

/**
 * One change to a table row: its type, time, position, and the column values before (or none) and
 * after it, in column order.
 */
public class DsOperation {

    public enum OpType {
        INSERT, UPDATE, DELETE
    }

    private final String table;
    private final OpType type;
    private final Instant timestamp;
    private final long seqno;
    private final long rba;
    /**
     * Null where there is no before image, as in the inserts that the sample generators send;
     * toString then leaves it out.
     */
    private final Map<String, String> before;
    private final Map<String, String> after;

    public DsOperation(String table, OpType type, Instant timestamp, long seqno, long rba, Map<String, String> before, Map<String, String> after) {
        this.table = table;
        this.type = type;
        this.timestamp = timestamp;
        this.seqno = seqno;
        this.rba = rba;
        this.before = before;
        this.after = after;
    }

    public String getTable() {
        return table;
    }

    public OpType getType() {
        return type;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getBefore() {
        return before;
    }

    public Map<String, String> getAfter() {
        return after;
    }

    /**
     * @return the position, eg: "seqno=0, rba=12".
     */
    public String getPosition() {
        return "seqno=" + seqno + ", rba=" + rba;
    }

    @Override
    public String toString() {
        // Yields eg: "INSERT TEST.SAMPLE (seqno=0, rba=12, time=...) after={ID=1, TEXT=abc}"; the
        // JMS handler sends this text as its message body.
        return type + " " + table + " (" + getPosition() + ", time=" + timestamp + ")" + (before != null ? " before=" + before : "") + " after=" + after;
    }
}
