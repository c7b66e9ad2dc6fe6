package kd.mpscmm.msplan.business.custom.ext;

/**
 * 计划订单BOM、物料明细是否必录的扩展点，场景 MRP_CHECK_BOM_MATERIAL_MUSTINPUT
 */
public interface IIsCheckBomAndMaterialMustInput {

    /**
     * @return whether BOM and BOM explosion date must be entered
     */
    boolean isCheckBomMustInput();

    /**
     * @return whether the material entry must not be empty
     */
    boolean isCheckMaterialMustInput();
}
