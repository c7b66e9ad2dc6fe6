/*
 * Sets the default import key fields to creating org, warehouse and effect type.
 */
package kd.mpscmm.msplan.opplugin.planscpoe;

import kd.bos.form.plugin.impt.BatchImportPlugin;

public class PlanScopeDefImportPlugin extends BatchImportPlugin {

    @Override
    public String getDefaultKeyFields() {
        return "createorg,warehouse,effectuate_type";
    }

}
