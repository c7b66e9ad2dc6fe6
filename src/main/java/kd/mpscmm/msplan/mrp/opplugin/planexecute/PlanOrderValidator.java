/*
 * Validates plan orders row by row before the operation continues, checking header fields first
 * and then each material entry. The header checks cover bill number and type, both organizations,
 * the material with its configuration code and plan-affecting auxiliary properties, quantities,
 * yield, unit and dates. Each failing header check adds a message and sets a flag, so every header
 * problem is reported together. A flagged row then skips the extension calls and all entry checks.
 * An extension proxy built once per call decides whether BOM and entries are required for
 * non-purchased order types, and entry quantity checks run only for the submit operation.
 */
package kd.mpscmm.msplan.mrp.opplugin.planexecute;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.extplugin.PluginProxy;
import kd.mpscmm.common.enums.MaterialAttrEnum;
import kd.mpscmm.msplan.business.custom.ext.IIsCheckBomAndMaterialMustInput;
import kd.mpscmm.msplan.business.custom.ext.IsCheckBomAndMaterialMustInputImpl;
import kd.mpscmm.msplan.mrp.business.helper.PlanOrderHelper;
import kd.mpscmm.msplan.mrp.common.util.DynamicObjDataUtil;

/**
 * Class: PlanOrderValidator
 * Description: 计划订单校验器
 *
 */
public class PlanOrderValidator extends AbstractValidator {

    /**
     * Compared with getOperateKey() to turn on the entry quantity checks, which apply to submit
     * only.
     */
    public static final String OP_SUBMIT = "submit";
    /**
     * Property read from both the header material and each entry material to tell whether the
     * material is configurable.
     */
    private static final String CONFIGPROPERTIES = "configproperties";
    /**
     * Value of the configuration property that marks a configurable material, per the inline
     * comment below; such a material needs a configuration code.
     */
    private static final String CONFIGURATION = "2";

    /**
     * @Description: 校验操作
     */

    @Override
    public void validate() {
        // Created once outside the row loop and reused for every row; the default implementation
        // is passed in and the string is the extension key under which replacements are looked up.
        PluginProxy<IIsCheckBomAndMaterialMustInput> pluginProxy = PluginProxy.create(new IsCheckBomAndMaterialMustInputImpl(), IIsCheckBomAndMaterialMustInput.class, "MRP_CHECK_BOM_MATERIAL_MUSTINPUT", null);

        for (ExtendedDataEntity rowDataEntity : this.getDataEntities()) {

            DynamicObject planOrder = rowDataEntity.getDataEntity();

            /**
             * 订单类型
             */
            String ordertype = planOrder.getString("ordertype");
            // Shared by all header checks of this row so that each check still runs after an
            // earlier failure; the flag is read once, before the entry checks.
            boolean error = false;
            String billno = planOrder.getString("billno");
            // Null and zero-length are rejected; a blank string of spaces has length above zero
            // and passes.
            if (null == billno || billno.length() == 0) {//单据编号
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("单据编号不能为空。", "PlanOrderValidator_0", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            String billtype = planOrder.getString("billtype");
            if (null == billtype || billtype.length() == 0) {//单据类型
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("单据类型不能为空。", "PlanOrderValidator_28", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            //需求组织
            DynamicObject org = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "org");

            if (org == null) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("需求组织不能为空。", "PlanOrderValidator_1", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            //供应组织
            DynamicObject supplyOrg = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "proorpurorg");

            if (supplyOrg == null) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("供应组织不能为空。", "PlanOrderValidator_2", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            //物料编码 必填
            DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "material");

            if (material == null) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("物料编码不能为空。", "PlanOrderValidator_3", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            } else {
                String configproperties = material.getString(CONFIGPROPERTIES);
                DynamicObject configuredcode = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "configuredcode");
                // Both conditions are needed: a configurable material with no code fails, while a
                // non-configurable material may leave the code empty.
                if (configuredcode == null && CONFIGURATION.equals(configproperties)) {//可配置物料必须有配置号
                    addErrorMessage(rowDataEntity, ResManager.loadKDString("配置号不能为空。", "PlanOrderValidator_4", "mpscmm-msplan-opplugin", new Object[0]));
                    error = true;
                }
                //辅助属性
                DynamicObject auxproperty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "auxproperty");
                // A true result from the helper, given the material and the chosen auxiliary
                // property, is treated as a missing plan-affecting auxiliary property.
                boolean isAffectPlan = PlanOrderHelper.dealAuxptyEntry(material, auxproperty);
                if (isAffectPlan) {
                    addErrorMessage(rowDataEntity, ResManager.loadKDString("影响计划的辅助属性不能为空。", "PlanOrderValidator_26", "mpscmm-msplan-opplugin", new Object[0]));
                    error = true;
                }
            }
            //订货类型 必填
            if (ordertype == null || ordertype.length() == 0) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("订单类型不能为空。", "PlanOrderValidator_5", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            //订单数量 不能为0
            BigDecimal orderqty = planOrder.getBigDecimal("orderqty");
            // compareTo ignores scale, so 0.00 counts as zero and is rejected; a negative quantity
            // such as -5 is not caught here.
            if (orderqty == null || orderqty.compareTo(BigDecimal.ZERO) == 0) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("订单数量不能为空。", "PlanOrderValidator_7", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            //成品率  非0
            BigDecimal yield = planOrder.getBigDecimal("yield");
            // Null is always rejected. Zero is allowed only when the order type is purchased part.
            if (yield == null || (yield.compareTo(BigDecimal.ZERO) == 0 && !MaterialAttrEnum.PURCHASEDPART.getValue().equals(ordertype))) {
                this.addErrorMessage(rowDataEntity, ResManager.loadKDString("成品率不能为空。", "PlanOrderValidator_8", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            //计量单位 必填
            DynamicObject unit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(planOrder, "unit");
            if (unit == null) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("计量单位不能为空。", "PlanOrderValidator_9", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            //成品数量 非0
            BigDecimal endproqty = planOrder.getBigDecimal("endproqty");
            // Same rule as yield: null is rejected, and zero is allowed only for order type
            // purchased part.
            if (endproqty == null || (endproqty.compareTo(BigDecimal.ZERO) == 0 && !MaterialAttrEnum.PURCHASEDPART.getValue().equals(ordertype))) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("成品数量不能为空。", "PlanOrderValidator_10", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            //订单日期和开始日期
            Date orderdate = planOrder.getDate("orderdate");
            Date startdate = planOrder.getDate("startdate");
            if (startdate == null) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("计划开始日期不能为空。", "PlanOrderValidator_11", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            if (orderdate != null && startdate != null) {
                // Formatting to yyyyMMdd and parsing back drops the time of day, so only calendar
                // days are compared: an order date of the 10th at 15:00 and a start date of the
                // 10th at 08:00 count as the same day and pass.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    orderdate = sdf.parse(sdf.format(orderdate));
                    startdate = sdf.parse(sdf.format(startdate));
                    // Only a start day strictly earlier than the order day fails; equal days are
                    // allowed.
                    if (startdate.compareTo(orderdate) < 0) {
                        this.addErrorMessage(rowDataEntity, ResManager.loadKDString("计划准备日期 > 计划开始日期，请修改。", "PlanOrderValidator_12", "mpscmm-msplan-opplugin", new Object[0]));
                        error = true;
                    }
                } catch (ParseException e) {
                    // The parse reads back text this same formatter just produced; the catch is
                    // required because ParseException is checked.
                    this.addErrorMessage(rowDataEntity, ResManager.loadKDString("计划开始日期填写有误，请修改。", "PlanOrderValidator_13", "mpscmm-msplan-opplugin", new Object[0]));
                    error = true;
                }
            }

            //计划完成日期
            Date enddate = planOrder.getDate("enddate");
            // Unlike the start date, the completion and available dates are only checked for
            // presence, not compared with other dates.
            if (enddate == null) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("计划完成日期不能为空。", "PlanOrderValidator_14", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }
            //可用日期
            Date availabledate = planOrder.getDate("availabledate");
            if (availabledate == null) {
                addErrorMessage(rowDataEntity, ResManager.loadKDString("可用日期不能为空。", "PlanOrderValidator_15", "mpscmm-msplan-opplugin", new Object[0]));
                error = true;
            }

            // Rows with any header error stop here, so their entries are never checked and the
            // extension is not called for them.
            if (error) {
                continue;
            }

            // Any false among the extension results turns the BOM requirement off; an empty list
            // leaves it true. For example, results [true, false] give false.
            List<Boolean> results = pluginProxy.callReplaceIfPresent(obj -> obj.isCheckBomMustInput());
            boolean isCheckBom = true;
            for (Boolean result : results) {
                if (!result)
                {
                    isCheckBom = result;
                }
            }
            // Same rule for the entry requirement: one false among the results is enough to stop
            // requiring material entries.
            List<Boolean> resultMaterials = pluginProxy.callReplaceIfPresent(obj -> obj.isCheckMaterialMustInput());
            boolean isCheckMaterial = true;
            for (Boolean result : resultMaterials) {
                if (!result)
                {
                    isCheckMaterial = result;
                }
            }
            DynamicObjectCollection entrys = planOrder.getDynamicObjectCollection("entryentity");


            // Case-insensitive here, while the yield and finished quantity checks use an exact
            // equals on the same value.
            if (!StringUtils.equalsIgnoreCase(ordertype, MaterialAttrEnum.PURCHASEDPART.getValue())) {
                /*
                 * 订单类型为自制、外协时，必填：物料明细分录、BOM、展BOM时间
                 */
                if (entrys.isEmpty() && isCheckMaterial)
                {
                    this.addErrorMessage(rowDataEntity, ResManager.loadKDString("订单类型为自制、外协时，订单物料分录不能为空。", "PlanOrderValidator_16", "mpscmm-msplan-opplugin", new Object[0]));
                    continue;
                } else if (planOrder.get("bom") == null && isCheckBom) {
                    this.addErrorMessage(rowDataEntity, ResManager.loadKDString("订单类型为自制、外协时，BOM不能为空。", "PlanOrderValidator_17", "mpscmm-msplan-opplugin", new Object[0]));
                    continue;
                } else if (planOrder.get("unfoldbomdate") == null && isCheckBom) {
                    this.addErrorMessage(rowDataEntity, ResManager.loadKDString("订单类型为自制、外协时，展BOM时间不能为空。", "PlanOrderValidator_18", "mpscmm-msplan-opplugin", new Object[0]));
                    continue;
                }
            }

            // Messages use i + 1 so rows are numbered from 1, e.g. index 0 is reported as row 1.
            for (int i = 0; i < entrys.size(); i++) {

                DynamicObject entry = entrys.get(i);
                // A null entry is skipped without any message.
                if (entry == null) {
                    continue;
                }
                String entrymode = entry.getString("entrymode");
                DynamicObject entrymaterial = entry.getDynamicObject("entrymaterial");
                // A missing component skips the remaining checks for this entry only; the loop
                // moves on to the next entry.
                if (entrymaterial == null) {
                    this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，组件编码不能为空。", "PlanOrderValidator_19", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                    continue;
                }

                String entryconfigproperties = entrymaterial.getString(CONFIGPROPERTIES);
                DynamicObject entryconfiguredcode = entry.getDynamicObject("entryconfiguredcode");

                // A configuration code is required only when the entry mode is "A" (any case) and
                // the entry material is configurable; otherwise an empty code passes.
                if (entryconfiguredcode == null && StringUtils.equalsIgnoreCase("A", entrymode) && CONFIGURATION.equals(entryconfigproperties)) {
                    this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，配置号不能为空。", "PlanOrderValidator_20", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                    continue;
                }

                //辅助属性
                DynamicObject auxproperty = entry.getDynamicObject("entryauxproperty");
                boolean isAffectPlan = PlanOrderHelper.dealAuxptyEntry(entrymaterial, auxproperty);
                // Same helper as the header check, but the error counts only for entries in mode
                // "A"; unlike the checks above, this one does not skip the later checks for the
                // entry.
                if (isAffectPlan && StringUtils.equalsIgnoreCase("A", entrymode)) {
                    addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，影响计划的辅助属性不能为空。", "PlanOrderValidator_27", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                    error = true;
                }
                Date requireDate = entry.getDate("entryrequiredate");
                // A missing required date is reported and the scrap rate and quantity checks still
                // run for this entry.
                if (requireDate == null) {
                    this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，需求日期不能为空，请重新录入需求时间。", "PlanOrderValidator_22", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                }
                BigDecimal entryscraprate = entry.getBigDecimal("entryscraprate");
                // Accepted range is 0 inclusive to 1 exclusive, and null is accepted: 0.05 passes,
                // while 1 and -0.01 both fail.
                if (entryscraprate != null && (BigDecimal.ONE.compareTo(entryscraprate) <= 0 || BigDecimal.ZERO.compareTo(entryscraprate) > 0)) {
                    this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，变动损耗率超出大于等于0小于1的范围，请修改。", "PlanOrderValidator_23", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));

                }

                // On other operations, such as save, the required and standard quantities are not
                // checked.
                if (OP_SUBMIT.equals(getOperateKey())) {
                    DynamicObject entryreplaceplan = entry.getDynamicObject("entryreplaceplan");
                    BigDecimal requireqty = entry.getBigDecimal("entryrequireqty");
                    BigDecimal standqty = entry.getBigDecimal("entrystandqty");
                    // Entries linked to a replacement plan are exempt; others need a required
                    // quantity above zero, so 0 and negatives fail.
                    if (entryreplaceplan == null && requireqty.compareTo(BigDecimal.ZERO) <= 0) {
                        this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，需求数量必须大于0，请重新录入需求数量。", "PlanOrderValidator_24", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                    }
                    // The standard quantity follows the same rule: entries with a replacement plan
                    // are exempt, and the rest must be above zero.
                    if (entryreplaceplan == null && standqty.compareTo(BigDecimal.ZERO) <= 0) {
                        this.addErrorMessage(rowDataEntity, String.format(ResManager.loadKDString("订单物料第%s行，标准用量必须大于0，请重新录入标准用量。", "PlanOrderValidator_25", "mpscmm-msplan-opplugin", new Object[0]), (i + 1)));
                    }
                }
            }
        }
    }
}
