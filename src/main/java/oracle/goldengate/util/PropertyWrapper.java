package oracle.goldengate.util;

import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.BeanUtils;

/**
 * Lists the bean properties of a class.
 */
public class PropertyWrapper {

    private final Class<?> cls;

    public PropertyWrapper(Class<?> cls) {
        this.cls = cls;
    }

    /**
     * @return the writable bean properties, name to type name, sorted by name.
     */
    public Map<String, Object> getSettableProperties() {
        Map<String, Object> props = new TreeMap<>();
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(cls)) {
            if (pd.getWriteMethod() != null) {
                props.put(pd.getName(), pd.getPropertyType().getName());
            }
        }
        return props;
    }
}
