package oracle.goldengate.util;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Conversions to text.
 */
public class Convert {

    private Convert() {
    }

    /**
     * @return the elements joined by one space, eg: "-p jms.props -v".
     */
    public static String arrayToString(Object[] array) {
        return Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(" "));
    }
}
