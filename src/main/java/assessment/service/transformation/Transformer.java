package assessment.service.transformation;

import java.util.List;
import java.util.Map;

/**
 * Turns one data row map into a list of results of the requested type.
 */
public interface Transformer {
    /*
     * T -> classOfT
     * Map<String, Object> -> Result */
    public <T>  List<T> transform(Class<T> classOfT, Map<String, Object> data);
}
