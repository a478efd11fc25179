/*
 * Holds the online invitation detail report's filter values in three groups: a start and end date,
 * collections of selected invitations, stores, ticket numbers and ticket types, and plain text for
 * the bill number, phone and ticket status. Each field is null until it is set, and the setters
 * store what they receive without checking it. Getters return the same Date and collection objects
 * that were set, not copies, so changes made to them elsewhere are seen here.
 */
package kd.occ.ocpos.common.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Filter values of the online invitation detail report.
 */
public class OlinvitationDetailVO {

    /**
     * These are kept as separate fields; nothing here requires the start to come before the end or
     * both to be set.
     */
    private Date startDate;
    private Date endDate;
    private DynamicObjectCollection olvitation;
    private DynamicObjectCollection store;
    private DynamicObjectCollection ticketno;
    private DynamicObjectCollection tickettype;
    /**
     * These three are plain text as given, so "" and null stay distinct here.
     */
    private String billno;
    private String phone;
    private String ticketstatus;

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

    public DynamicObjectCollection getTicketno() {
        return ticketno;
    }

    public void setTicketno(DynamicObjectCollection ticketno) {
        this.ticketno = ticketno;
    }

    public DynamicObjectCollection getTickettype() {
        return tickettype;
    }

    public void setTickettype(DynamicObjectCollection tickettype) {
        this.tickettype = tickettype;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTicketstatus() {
        return ticketstatus;
    }

    public void setTicketstatus(String ticketstatus) {
        this.ticketstatus = ticketstatus;
    }
}
