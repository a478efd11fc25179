/*
 * Carries a date range and three DynamicObjectCollection selections as plain mutable properties.
 * Each setter stores its argument unchanged and each getter returns it. Nothing is validated or
 * defaulted, so any field that is never set reads back as null.
 */
package kd.occ.ocpos.common.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Filter values of the online invitation summary report.
 */
public class OlinvitationSummaryVO {

    /**
     * No check keeps startDate before endDate, so a reversed or half-set range passes through as
     * given.
     */
    private Date startDate;
    private Date endDate;
    private DynamicObjectCollection olvitation;
    private DynamicObjectCollection store;
    private DynamicObjectCollection user;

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

    public DynamicObjectCollection getOlvitation() {
        return olvitation;
    }

    public void setOlvitation(DynamicObjectCollection olvitation) {
        this.olvitation = olvitation;
    }

    public DynamicObjectCollection getStore() {
        return store;
    }

    public void setStore(DynamicObjectCollection store) {
        this.store = store;
    }

    public DynamicObjectCollection getUser() {
        return user;
    }

    public void setUser(DynamicObjectCollection user) {
        this.user = user;
    }
}
