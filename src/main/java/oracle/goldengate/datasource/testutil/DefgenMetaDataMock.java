/*
 * Parses source-definitions text line by line into an ordered map from each table name to its
 * column list, which generators such as SampleData use to build rows. Column codes below 128 count
 * as text and codes from 128 to 191 as numbers; other codes are neither.
 */
package oracle.goldengate.datasource.testutil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.goldengate.util.GGException;

/**
 * Table metadata read from source-definitions text. A table starts at "Definition for table
 * {name}"; each of the lines after "Columns: {n}" gives a column's name (field 1), type code
 * (field 2) and length (field 3). Other lines are skipped.
 */
public class DefgenMetaDataMock {

    /** Bundled source definitions. */
    public enum SourceDefs {
        PETSTORE("petstore.def");

        private final String resource;

        SourceDefs(String resource) {
            this.resource = resource;
        }
    }

    /** A column: its name, type code and length. */
    public static class Column {
        public final String name;
        public final int type;
        public final int length;

        Column(String name, int type, int length) {
            this.name = name;
            this.type = type;
            this.length = length;
        }

        public boolean isText() {
            return type < 128;
        }

        public boolean isNumber() {
            return type >= 128 && type < 192;
        }
    }

    private final Map<String, List<Column>> tables = new LinkedHashMap<>();

    public DefgenMetaDataMock(String file) throws FileNotFoundException {
        this(new FileReader(file));
    }

    public DefgenMetaDataMock(SourceDefs defs) {
        // The resource name is resolved relative to this class's package; the file constructor
        // instead reads with the platform default charset.
        this(new InputStreamReader(DefgenMetaDataMock.class.getResourceAsStream(defs.resource), StandardCharsets.UTF_8));
    }

    private DefgenMetaDataMock(Reader source) {
        try (BufferedReader in = new BufferedReader(source)) {
            List<Column> columns = null;
            int remaining = 0;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.trim().split("\\s+");
                // While columns are still due, every line is read as a column before any header
                // check; eg: after "Columns: 2" the next two lines, such as "ID 134 10", become
                // columns. A line with fewer than three fields, or with a code or length that is
                // not a number, throws out of the constructor.
                if (remaining > 0) {
                    columns.add(new Column(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2])));
                    remaining--;
                } else if (line.startsWith("Definition for table ")) {
                    columns = new ArrayList<>();
                    tables.put(f[3], columns);
                } else if (line.startsWith("Columns:") && columns != null) {
                    remaining = Integer.parseInt(f[1]);
                }
            }
        } catch (IOException e) {
            throw new GGException("Unable to read source definitions: " + e, e);
        }
    }

    /**
     * @return the table names, in file order.
     */
    public List<String> getTableNames() {
        return new ArrayList<>(tables.keySet());
    }

    public List<Column> getColumns(String table) {
        // Returns null for a table that was not read.
        return tables.get(table);
    }
}
