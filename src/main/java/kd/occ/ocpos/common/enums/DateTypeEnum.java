package kd.occ.ocpos.common.enums;

/**
 * Values of the POS reports' date type filter (datetype): which date the rows are grouped by.
 * Any other value ("1" in the report metadata) groups by sale date.
 */
public enum DateTypeEnum {

    /** Group by settlement (cash-register) time. */
    SETTLE_TYPE("2");

    private final String value;

    DateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
