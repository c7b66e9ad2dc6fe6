package kd.mpscmm.msplan.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DynamicObject 取值工具
 */
public class DynamicObjDataUtil {

    /**
     * @return the referenced object held under key, or null where there is none
     */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject data, String key) {
        Object value = data.get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }
}
