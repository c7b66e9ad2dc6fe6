package kd.mpscmm.msplan.mrp.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计划订单辅助类
 */
public class PlanOrderHelper {

    /**
     * @return true when the material has an auxiliary property that affects planning and none was entered
     */
    public static boolean dealAuxptyEntry(DynamicObject material, DynamicObject auxproperty) {
        if (auxproperty != null) {
            return false;
        }
        for (DynamicObject auxpty : material.getDynamicObjectCollection("auxptyentry")) {
            if (auxpty.getBoolean("isaffectplan")) {
                return true;
            }
        }
        return false;
    }
}
