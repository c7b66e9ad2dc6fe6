// Stand-in for the host platform: calls the implementations of an extension point's scene.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> REGISTERED = new HashMap<>();

    private final T defaultImpl;

    private final Class<T> type;

    private final String sceneKey;

    private PluginProxy(T defaultImpl, Class<T> type, String sceneKey) {
        this.defaultImpl = defaultImpl;
        this.type = type;
        this.sceneKey = sceneKey;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String sceneKey, Object pluginFilter) {
        return new PluginProxy<>(defaultImpl, type, sceneKey);
    }

    /**
     * Host part: the implementations registered for a scene; none leaves the default alone.
     */
    public static void register(String sceneKey, Object... implementations) {
        REGISTERED.put(sceneKey, Arrays.asList(implementations));
    }

    /**
     * @return the function's result on each implementation registered for the scene, or on the default alone where none is
     */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        List<Object> implementations = REGISTERED.getOrDefault(sceneKey, List.of());
        List<R> results = new ArrayList<>();
        for (Object implementation : implementations.isEmpty() ? List.of(defaultImpl) : implementations) {
            results.add(function.apply(type.cast(implementation)));
        }
        return results;
    }
}
