package kd.occ.ocpos.common.enums;

/**
 * Base bill types of the sale orders (basebilltype), by id.
 */
public enum BillTypeEnum {

    /** Retail sale: first of the three ordinary retail sale types the salesperson report lists. */
    RETAIL(1041360915058186240L),
    /** Converted sale: second of those three retail sale types. */
    CVTSALE(1041368594703054848L),
    /** Guided sale: third of those three retail sale types. */
    GUIDE(1041368311738529792L),
    /** Group sale: no id in the reports' own constants, so an id of its own. */
    GROUP(1041369524181794816L),
    /** Credit sale: no id in the reports' own constants, so an id of its own. */
    CREDIT(1041371160258149376L),
    /** Reservation: the type the shop, salesperson and booking reports always leave out. */
    RESERVE(1041368841512679424L);

    private final long id;

    BillTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
