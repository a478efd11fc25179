package kd.occ.ocbase.common.enums;

/**
 * Values of a bill's or base data's status field (billstatus, status).
 */
public enum StatusEnum {

    /** Audited. */
    AUDIT("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
