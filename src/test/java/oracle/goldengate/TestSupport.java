package oracle.goldengate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helpers: captured standard output and JMS property files.
 */
public class TestSupport {

    public interface Body {
        void run() throws Exception;
    }

    /**
     * @return what the body printed to System.out.
     */
    public static String stdout(Body body) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    /**
     * @return a copy of the shipped config/jms.properties whose broker keeps its data in dir, with
     *         the extra lines appended.
     */
    public static File jmsConfig(File dir, String... extraLines) throws IOException {
        File f = File.createTempFile("jms", ".properties", dir);
        Files.writeString(f.toPath(), Files.readString(Path.of("config/jms.properties"))
                + "java.naming.provider.url=vm://localhost?broker.persistent=true&broker.useJmx=false&broker.dataDirectory=" + dir + "\n"
                + String.join("\n", extraLines) + "\n");
        return f;
    }
}
