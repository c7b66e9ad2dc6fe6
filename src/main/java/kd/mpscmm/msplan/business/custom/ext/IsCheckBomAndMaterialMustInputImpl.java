/*
 * Returns true for both must-input checks, so they stay on unless a registered extension answers
 * otherwise.
 */
package kd.mpscmm.msplan.business.custom.ext;

/**
 * 默认实现：BOM、物料明细均必录
 */
public class IsCheckBomAndMaterialMustInputImpl implements IIsCheckBomAndMaterialMustInput {

    @Override
    public boolean isCheckBomMustInput() {
        return true;
    }

    @Override
    public boolean isCheckMaterialMustInput() {
        return true;
    }
}
