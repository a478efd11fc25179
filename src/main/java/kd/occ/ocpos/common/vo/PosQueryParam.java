/*
 * Groups a date range, one currency, four DynamicObjectCollection selections and three display
 * flags as plain mutable properties. Setters store their arguments unchanged and getters hand them
 * back, with no validation between fields.
 */
package kd.occ.ocpos.common.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Filter values of the POS sales reports (shop, cashier, salesperson).
 */
public class PosQueryParam {

    private DynamicObjectCollection branch;
    /**
     * Nothing here checks that startDate precedes endDate or that either one is set, so null dates
     * read back as null.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Unlike the other selections, currency holds a single DynamicObject rather than a collection,
     * so callers get one currency, not a list.
     */
    private DynamicObject currency;
    /**
     * receivetype, cashier and saler are held by reference like branch, so a later change to a
     * passed collection shows through its getter.
     */
    private DynamicObjectCollection receivetype;
    private DynamicObjectCollection cashier;
    private DynamicObjectCollection saler;
    /**
     * The three flags read false until their setters are called.
     */
    private boolean notShowNull;
    private boolean showCurrency;
    private boolean showsalecount;

    public DynamicObjectCollection getBranch() {
        return branch;
    }

    public void setBranch(DynamicObjectCollection branch) {
        this.branch = branch;
    }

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

    public DynamicObject getCurrency() {
        return currency;
    }

    public void setCurrency(DynamicObject currency) {
        this.currency = currency;
    }

    public DynamicObjectCollection getReceivetype() {
        return receivetype;
    }

    public void setReceivetype(DynamicObjectCollection receivetype) {
        this.receivetype = receivetype;
    }

    public DynamicObjectCollection getCashier() {
        return cashier;
    }

    public void setCashier(DynamicObjectCollection cashier) {
        this.cashier = cashier;
    }

    public DynamicObjectCollection getSaler() {
        return saler;
    }

    public void setSaler(DynamicObjectCollection saler) {
        this.saler = saler;
    }

    public boolean isNotShowNull() {
        return notShowNull;
    }

    public void setNotShowNull(boolean notShowNull) {
        this.notShowNull = notShowNull;
    }

    public boolean isShowCurrency() {
        return showCurrency;
    }

    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }

    public void setShowsalecount(boolean showsalecount) {
        this.showsalecount = showsalecount;
    }
}
