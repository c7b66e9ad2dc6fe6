/*
 * Maps each material attribute to its string code; the purchased part is code 10040.
 */
package kd.mpscmm.common.enums;

/**
 * 物料属性
 */
public enum MaterialAttrEnum {

    /**
     * 外购件
     */
    PURCHASEDPART("10040");

    private final String value;

    MaterialAttrEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
