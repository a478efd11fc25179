package kd.occ.ocbase.common.enums;

/**
 * Values of the enable field of base data.
 */
public enum EnableStatusEnum {

    /** Enabled. */
    ENABLE("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
