package kd.occ.ocpos.common.vo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Filter values of the gift bill statistics report.
 */
public class GiftBillQueryVO {

    private DynamicObjectCollection org;
    private DynamicObjectCollection store;
    private DynamicObjectCollection activity;
    private DynamicObjectCollection storeclass;
    private DynamicObjectCollection storetype;
    private String statisticstype;

    public DynamicObjectCollection getOrg() {
        return org;
    }

    public void setOrg(DynamicObjectCollection org) {
        this.org = org;
    }

    public DynamicObjectCollection getStore() {
        return store;
    }

    public void setStore(DynamicObjectCollection store) {
        this.store = store;
    }

    public DynamicObjectCollection getActivity() {
        return activity;
    }

    public void setActivity(DynamicObjectCollection activity) {
        this.activity = activity;
    }

    public DynamicObjectCollection getStoreclass() {
        return storeclass;
    }

    public void setStoreclass(DynamicObjectCollection storeclass) {
        this.storeclass = storeclass;
    }

    public DynamicObjectCollection getStoretype() {
        return storetype;
    }

    public void setStoretype(DynamicObjectCollection storetype) {
        this.storetype = storetype;
    }

    public String getStatisticstype() {
        return statisticstype;
    }

    public void setStatisticstype(String statisticstype) {
        this.statisticstype = statisticstype;
    }
}
