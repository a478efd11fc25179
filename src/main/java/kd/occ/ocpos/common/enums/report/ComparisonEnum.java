package kd.occ.ocpos.common.enums.report;

/**
 * Values of the comparison drop-down of the credit detail report, with the operator each stands
 * for in a data set filter.
 */
public enum ComparisonEnum {

    LESS_THAN("1", "<"),
    GREATER_THAN("2", ">"),
    EQUAL("3", "=");

    private final String value;
    private final String symbol;

    ComparisonEnum(String value, String symbol) {
        this.value = value;
        this.symbol = symbol;
    }

    /** The operator for a drop-down value; "" for null, "" or an unknown value. */
    public static String getComparisonSymbol(String value) {
        for (ComparisonEnum comparison : values()) {
            if (comparison.value.equals(value)) {
                return comparison.symbol;
            }
        }
        return "";
    }
}
