package kd.occ.ocpos.common.enums;

/**
 * Values of a sale order's sale status (salestatus).
 */
public enum SaleStatusEnum {

    /** Settled. */
    STATUS_S("S");

    private final String value;

    SaleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
