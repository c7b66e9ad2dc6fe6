// Stand-in for the host platform's database: the stored rows of each entity by name, held in memory
// and filled by the example and the tests.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataStore {

    private static final Map<String, DynamicObjectCollection> ROWS = new HashMap<>();

    public static DynamicObjectCollection rows(String entity) {
        return ROWS.computeIfAbsent(entity, name -> new DynamicObjectCollection());
    }

    public static void clear() {
        ROWS.clear();
    }
}
