package kd.occ.ocpos.common.vo;

/**
 * Filter values of the gift bill statistics report: those of the gift info report and the statistics type.
 */
public class GiftBillQueryVO extends GiftInfoQueryVO {

    private String statisticstype;

    public String getStatisticstype() {
        return statisticstype;
    }

    public void setStatisticstype(String statisticstype) {
        this.statisticstype = statisticstype;
    }
}
