/*
 * Holds a date range, four DynamicObjectCollection selections and two flags as plain mutable
 * properties. Each setter stores its argument as is and each getter returns it. There is no
 * validation, copying or defaulting beyond Java's own, so unset objects read back as null.
 */
package kd.occ.ocpos.common.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Filter values of the payment check report.
 */
public class PayCheckVO {

    private Date startDate;
    private Date endDate;
    /**
     * The four collections are held by reference, so a change made to a passed collection after it
     * is set shows through the matching getter.
     */
    private DynamicObjectCollection store;
    private DynamicObjectCollection storeclass;
    private DynamicObjectCollection storetype;
    private DynamicObjectCollection paytype;
    /**
     * Both flags read false until their setters are called, because boolean fields default to
     * false.
     */
    private boolean zore;
    private boolean showDiff;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public DynamicObjectCollection getStore() {
        return store;
    }

    public void setStore(DynamicObjectCollection store) {
        this.store = store;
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

    public DynamicObjectCollection getPaytype() {
        return paytype;
    }

    public void setPaytype(DynamicObjectCollection paytype) {
        this.paytype = paytype;
    }

    public boolean isZore() {
        return zore;
    }

    public void setZore(boolean zore) {
        this.zore = zore;
    }

    public boolean isShowDiff() {
        return showDiff;
    }

    public void setShowDiff(boolean showDiff) {
        this.showDiff = showDiff;
    }
}
