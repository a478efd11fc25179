-- Entity schema: every entity, entry and referenced entity that the POS reports read.
-- Conventions (the stand-in's data layer resolves field paths from them):
--   * a table per entity, named as the entity, with "id BIGINT PRIMARY KEY";
--   * an entry (child rows) is the table <parent table>_<entry key> with its own id and "parentid",
--     the id of its parent row; a nested entry likewise, e.g. ocpos_saleorder_goodsentryentity_salesorderdelivery;
--   * a reference field is a BIGINT column holding the referenced row's id (VARCHAR where that id is text),
--     declared by COMMENT ON COLUMN <table>.<column> IS '<referenced entity>'; 0 or null means none;
--   * "status" 'C' = audited, "enable" '1' = enabled (the common status filter of base data pickers).
-- Entities that the reports reach only through references carry plain names of this schema, with the
-- fields the reports read: bd_member (members, also the ticket holders), bd_viptype, bd_viplevel,
-- bd_ticket, bd_tickettype, bd_olinvitation (online invitations), bd_billtype, bd_receivingtype,
-- bd_settlementtype, bd_deliverystatus, bd_currency, bd_channeltype, bd_channelgrade, bd_channelclass,
-- bd_classstandard (of channel and goods classes), bd_brand, bd_measureunits (all units), bd_taxrate,
-- bd_material, bd_warehouse, bd_location, bd_project, bd_invtype, bd_invstatus, bd_supplier,
-- bd_resourcestock, bd_orgview, bd_entityobject, bos_user (users, also the ticket salesman).
-- Organisations are bos_org, salespersons and cashiers ocdbd_channeluser, goods ocdbd_iteminfo,
-- goods classes mdr_item_class.

-- ---------------------------------------------------------------- sale orders
-- The three sale-order entities share one field set.
CREATE TABLE ocpos_saleorder (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    salestatus VARCHAR(10),
    bizdate TIMESTAMP,
    auditdate TIMESTAMP,
    saleendtime TIMESTAMP,
    bizorgid BIGINT,
    salebranchid BIGINT,
    locurrencyid BIGINT,
    currencyid BIGINT,
    basebilltype BIGINT,
    receivingtype BIGINT,
    sumbalamount DECIMAL(19, 2),
    sumamount DECIMAL(19, 2),
    endpayamount DECIMAL(19, 2),
    receivableamount DECIMAL(19, 2),
    cashier BIGINT,
    saler BIGINT,
    notconfirm BOOLEAN,
    ordersource VARCHAR(10),
    member BIGINT,
    customerphone VARCHAR(50),
    debitopr BIGINT,
    biztype VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder.bizorgid IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder.salebranchid IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_saleorder.locurrencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder.currencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder.basebilltype IS 'bd_billtype';
COMMENT ON COLUMN ocpos_saleorder.receivingtype IS 'bd_receivingtype';
COMMENT ON COLUMN ocpos_saleorder.cashier IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder.saler IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder.member IS 'bd_member';
COMMENT ON COLUMN ocpos_saleorder.debitopr IS 'bos_user';

CREATE TABLE ocpos_saleorder_finentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    paytime TIMESTAMP,
    paywaytypeid BIGINT,
    settleamount DECIMAL(19, 2),
    stmamount DECIMAL(19, 2),
    setllementid BIGINT,
    receivabledate TIMESTAMP,
    settlecurrid BIGINT,
    alrsettleamount DECIMAL(19, 2),
    notsettleamount DECIMAL(19, 2),
    creditaccountid BIGINT
);
COMMENT ON COLUMN ocpos_saleorder_finentity.paywaytypeid IS 'ocdbd_paywaytype';
COMMENT ON COLUMN ocpos_saleorder_finentity.setllementid IS 'bd_settlementtype';
COMMENT ON COLUMN ocpos_saleorder_finentity.settlecurrid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_finentity.creditaccountid IS 'ocdbd_credit_accountinfo';

CREATE TABLE ocpos_saleorder_goodsentryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    goodsid BIGINT,
    goodsclass BIGINT,
    brand BIGINT,
    saledepartment BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    taxrateid BIGINT,
    goodssaler BIGINT,
    isbook BOOLEAN,
    ispresent BOOLEAN,
    saleqty DECIMAL(19, 2),
    balamount DECIMAL(19, 2),
    linereceivableamount DECIMAL(19, 2),
    receivedfinalpayment DECIMAL(19, 2),
    receexpectfinalamount DECIMAL(19, 2),
    finalpayment DECIMAL(19, 2),
    norecefinalamount DECIMAL(19, 2),
    refundfinalamount DECIMAL(19, 2),
    discountprice DECIMAL(19, 2),
    deposit DECIMAL(19, 2),
    expectfinalamount DECIMAL(19, 2),
    noreceexpectfinalamount DECIMAL(19, 2),
    tosalesqty DECIMAL(19, 2),
    retqty DECIMAL(19, 2),
    integraldistamount DECIMAL(19, 2),
    coupondiscount DECIMAL(19, 2),
    manualdiscount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.goodsid IS 'ocdbd_iteminfo';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.goodsclass IS 'mdr_item_class';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.brand IS 'bd_brand';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.saledepartment IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.unit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.taxrateid IS 'bd_taxrate';
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity.goodssaler IS 'ocdbd_channeluser';

CREATE TABLE ocpos_saleorder_goodsentryentity_salesorderdelivery (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    deliverystatus BIGINT,
    signstatus VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder_goodsentryentity_salesorderdelivery.deliverystatus IS 'bd_deliverystatus';

CREATE TABLE ocpos_saleorder_final (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    salestatus VARCHAR(10),
    bizdate TIMESTAMP,
    auditdate TIMESTAMP,
    saleendtime TIMESTAMP,
    bizorgid BIGINT,
    salebranchid BIGINT,
    locurrencyid BIGINT,
    currencyid BIGINT,
    basebilltype BIGINT,
    receivingtype BIGINT,
    sumbalamount DECIMAL(19, 2),
    sumamount DECIMAL(19, 2),
    endpayamount DECIMAL(19, 2),
    receivableamount DECIMAL(19, 2),
    cashier BIGINT,
    saler BIGINT,
    notconfirm BOOLEAN,
    ordersource VARCHAR(10),
    member BIGINT,
    customerphone VARCHAR(50),
    debitopr BIGINT,
    biztype VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder_final.bizorgid IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder_final.salebranchid IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_saleorder_final.locurrencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_final.currencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_final.basebilltype IS 'bd_billtype';
COMMENT ON COLUMN ocpos_saleorder_final.receivingtype IS 'bd_receivingtype';
COMMENT ON COLUMN ocpos_saleorder_final.cashier IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder_final.saler IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder_final.member IS 'bd_member';
COMMENT ON COLUMN ocpos_saleorder_final.debitopr IS 'bos_user';

CREATE TABLE ocpos_saleorder_final_finentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    paytime TIMESTAMP,
    paywaytypeid BIGINT,
    settleamount DECIMAL(19, 2),
    stmamount DECIMAL(19, 2),
    setllementid BIGINT,
    receivabledate TIMESTAMP,
    settlecurrid BIGINT,
    alrsettleamount DECIMAL(19, 2),
    notsettleamount DECIMAL(19, 2),
    creditaccountid BIGINT
);
COMMENT ON COLUMN ocpos_saleorder_final_finentity.paywaytypeid IS 'ocdbd_paywaytype';
COMMENT ON COLUMN ocpos_saleorder_final_finentity.setllementid IS 'bd_settlementtype';
COMMENT ON COLUMN ocpos_saleorder_final_finentity.settlecurrid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_final_finentity.creditaccountid IS 'ocdbd_credit_accountinfo';

CREATE TABLE ocpos_saleorder_final_goodsentryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    goodsid BIGINT,
    goodsclass BIGINT,
    brand BIGINT,
    saledepartment BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    taxrateid BIGINT,
    goodssaler BIGINT,
    isbook BOOLEAN,
    ispresent BOOLEAN,
    saleqty DECIMAL(19, 2),
    balamount DECIMAL(19, 2),
    linereceivableamount DECIMAL(19, 2),
    receivedfinalpayment DECIMAL(19, 2),
    receexpectfinalamount DECIMAL(19, 2),
    finalpayment DECIMAL(19, 2),
    norecefinalamount DECIMAL(19, 2),
    refundfinalamount DECIMAL(19, 2),
    discountprice DECIMAL(19, 2),
    deposit DECIMAL(19, 2),
    expectfinalamount DECIMAL(19, 2),
    noreceexpectfinalamount DECIMAL(19, 2),
    tosalesqty DECIMAL(19, 2),
    retqty DECIMAL(19, 2),
    integraldistamount DECIMAL(19, 2),
    coupondiscount DECIMAL(19, 2),
    manualdiscount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.goodsid IS 'ocdbd_iteminfo';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.goodsclass IS 'mdr_item_class';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.brand IS 'bd_brand';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.saledepartment IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.unit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.taxrateid IS 'bd_taxrate';
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity.goodssaler IS 'ocdbd_channeluser';

CREATE TABLE ocpos_saleorder_final_goodsentryentity_salesorderdelivery (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    deliverystatus BIGINT,
    signstatus VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder_final_goodsentryentity_salesorderdelivery.deliverystatus IS 'bd_deliverystatus';

CREATE TABLE ocpos_saleorder_return (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    salestatus VARCHAR(10),
    bizdate TIMESTAMP,
    auditdate TIMESTAMP,
    saleendtime TIMESTAMP,
    bizorgid BIGINT,
    salebranchid BIGINT,
    locurrencyid BIGINT,
    currencyid BIGINT,
    basebilltype BIGINT,
    receivingtype BIGINT,
    sumbalamount DECIMAL(19, 2),
    sumamount DECIMAL(19, 2),
    endpayamount DECIMAL(19, 2),
    receivableamount DECIMAL(19, 2),
    cashier BIGINT,
    saler BIGINT,
    notconfirm BOOLEAN,
    ordersource VARCHAR(10),
    member BIGINT,
    customerphone VARCHAR(50),
    debitopr BIGINT,
    biztype VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder_return.bizorgid IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder_return.salebranchid IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_saleorder_return.locurrencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_return.currencyid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_return.basebilltype IS 'bd_billtype';
COMMENT ON COLUMN ocpos_saleorder_return.receivingtype IS 'bd_receivingtype';
COMMENT ON COLUMN ocpos_saleorder_return.cashier IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder_return.saler IS 'ocdbd_channeluser';
COMMENT ON COLUMN ocpos_saleorder_return.member IS 'bd_member';
COMMENT ON COLUMN ocpos_saleorder_return.debitopr IS 'bos_user';

CREATE TABLE ocpos_saleorder_return_finentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    paytime TIMESTAMP,
    paywaytypeid BIGINT,
    settleamount DECIMAL(19, 2),
    stmamount DECIMAL(19, 2),
    setllementid BIGINT,
    receivabledate TIMESTAMP,
    settlecurrid BIGINT,
    alrsettleamount DECIMAL(19, 2),
    notsettleamount DECIMAL(19, 2),
    creditaccountid BIGINT
);
COMMENT ON COLUMN ocpos_saleorder_return_finentity.paywaytypeid IS 'ocdbd_paywaytype';
COMMENT ON COLUMN ocpos_saleorder_return_finentity.setllementid IS 'bd_settlementtype';
COMMENT ON COLUMN ocpos_saleorder_return_finentity.settlecurrid IS 'bd_currency';
COMMENT ON COLUMN ocpos_saleorder_return_finentity.creditaccountid IS 'ocdbd_credit_accountinfo';

CREATE TABLE ocpos_saleorder_return_goodsentryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    goodsid BIGINT,
    goodsclass BIGINT,
    brand BIGINT,
    saledepartment BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    taxrateid BIGINT,
    goodssaler BIGINT,
    isbook BOOLEAN,
    ispresent BOOLEAN,
    saleqty DECIMAL(19, 2),
    balamount DECIMAL(19, 2),
    linereceivableamount DECIMAL(19, 2),
    receivedfinalpayment DECIMAL(19, 2),
    receexpectfinalamount DECIMAL(19, 2),
    finalpayment DECIMAL(19, 2),
    norecefinalamount DECIMAL(19, 2),
    refundfinalamount DECIMAL(19, 2),
    discountprice DECIMAL(19, 2),
    deposit DECIMAL(19, 2),
    expectfinalamount DECIMAL(19, 2),
    noreceexpectfinalamount DECIMAL(19, 2),
    tosalesqty DECIMAL(19, 2),
    retqty DECIMAL(19, 2),
    integraldistamount DECIMAL(19, 2),
    coupondiscount DECIMAL(19, 2),
    manualdiscount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.goodsid IS 'ocdbd_iteminfo';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.goodsclass IS 'mdr_item_class';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.brand IS 'bd_brand';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.saledepartment IS 'bos_org';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.unit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.taxrateid IS 'bd_taxrate';
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity.goodssaler IS 'ocdbd_channeluser';

CREATE TABLE ocpos_saleorder_return_goodsentryentity_salesorderdelivery (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    deliverystatus BIGINT,
    signstatus VARCHAR(10)
);
COMMENT ON COLUMN ocpos_saleorder_return_goodsentryentity_salesorderdelivery.deliverystatus IS 'bd_deliverystatus';

-- ---------------------------------------------------------------- stores, store users, pay ways
CREATE TABLE ocdbd_channel (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    currency BIGINT,
    saleorg BIGINT,
    isstore BOOLEAN,
    enable VARCHAR(10),
    status VARCHAR(10),
    sysuser BIGINT,
    channeltype BIGINT,
    grade BIGINT,
    isenablecredit BOOLEAN
);
COMMENT ON COLUMN ocdbd_channel.currency IS 'bd_currency';
COMMENT ON COLUMN ocdbd_channel.saleorg IS 'bos_org';
COMMENT ON COLUMN ocdbd_channel.sysuser IS 'bos_user';
COMMENT ON COLUMN ocdbd_channel.channeltype IS 'bd_channeltype';
COMMENT ON COLUMN ocdbd_channel.grade IS 'bd_channelgrade';

CREATE TABLE ocdbd_channel_channelclassentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    channelclass BIGINT,
    classstandard BIGINT
);
COMMENT ON COLUMN ocdbd_channel_channelclassentity.channelclass IS 'bd_channelclass';
COMMENT ON COLUMN ocdbd_channel_channelclassentity.classstandard IS 'bd_classstandard';

CREATE TABLE ocdbd_channeluser (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    sysuser BIGINT,
    owner BIGINT,
    enable VARCHAR(10),
    isdefault BOOLEAN,
    iscashier VARCHAR(10),
    issaler VARCHAR(10)
);
COMMENT ON COLUMN ocdbd_channeluser.sysuser IS 'bos_user';
COMMENT ON COLUMN ocdbd_channeluser.owner IS 'ocdbd_channel';

CREATE TABLE ocdbd_paywaytype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    enable VARCHAR(10),
    isneedpay BOOLEAN
);

-- ---------------------------------------------------------------- credit
CREATE TABLE ocdbd_credit_accountinfo (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    settleorgid BIGINT,
    branch BIGINT,
    currencyid BIGINT,
    credittotal DECIMAL(19, 2),
    usedamount DECIMAL(19, 2),
    limitbalance DECIMAL(19, 2),
    overdueamount DECIMAL(19, 2),
    overduetimes INTEGER,
    status VARCHAR(10),
    enable VARCHAR(10)
);
COMMENT ON COLUMN ocdbd_credit_accountinfo.settleorgid IS 'bos_org';
COMMENT ON COLUMN ocdbd_credit_accountinfo.branch IS 'ocdbd_channel';
COMMENT ON COLUMN ocdbd_credit_accountinfo.currencyid IS 'bd_currency';

CREATE TABLE ocpos_custcreditadjust (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10)
);

-- finentryid: the id of a sale-order settlement line (ocpos_saleorder finentity), a plain long.
CREATE TABLE ocpos_custcreditadjust_entryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    finentryid BIGINT
);

-- ---------------------------------------------------------------- gifts
CREATE TABLE ocpos_giftrecbill (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    orgid BIGINT,
    storeid BIGINT,
    memberid BIGINT
);
COMMENT ON COLUMN ocpos_giftrecbill.orgid IS 'bos_org';
COMMENT ON COLUMN ocpos_giftrecbill.storeid IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_giftrecbill.memberid IS 'bd_member';

CREATE TABLE ocpos_giftrecbill_giftrecentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    activityname BIGINT,
    itemid BIGINT,
    receivenum DECIMAL(19, 2),
    guiderid BIGINT
);
COMMENT ON COLUMN ocpos_giftrecbill_giftrecentry.activityname IS 'ocdbd_giftset';
COMMENT ON COLUMN ocpos_giftrecbill_giftrecentry.itemid IS 'ocdbd_iteminfo';
COMMENT ON COLUMN ocpos_giftrecbill_giftrecentry.guiderid IS 'ocdbd_channeluser';

CREATE TABLE ocpos_olstoreshareclick (
    id BIGINT PRIMARY KEY,
    storeid BIGINT,
    isnewmember BOOLEAN
);
COMMENT ON COLUMN ocpos_olstoreshareclick.storeid IS 'ocdbd_channel';

CREATE TABLE ocdbd_itemsale_content (
    id BIGINT PRIMARY KEY,
    channelid BIGINT,
    itemid BIGINT,
    retailprice DECIMAL(19, 2),
    sellingprice DECIMAL(19, 2)
);
COMMENT ON COLUMN ocdbd_itemsale_content.channelid IS 'ocdbd_channel';
COMMENT ON COLUMN ocdbd_itemsale_content.itemid IS 'ocdbd_iteminfo';

CREATE TABLE ocdbd_giftset (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    storesetting VARCHAR(10),
    branchid BIGINT,
    controlmethod VARCHAR(10),
    activestatus VARCHAR(10),
    status VARCHAR(10)
);
COMMENT ON COLUMN ocdbd_giftset.branchid IS 'ocdbd_channel';

CREATE TABLE ocdbd_giftset_goodsentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    goodsid BIGINT,
    singleqty DECIMAL(19, 2)
);
COMMENT ON COLUMN ocdbd_giftset_goodsentry.goodsid IS 'ocdbd_iteminfo';

CREATE TABLE ocdbd_giftset_branchentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    branch BIGINT
);
COMMENT ON COLUMN ocdbd_giftset_branchentry.branch IS 'ocdbd_channel';

-- ---------------------------------------------------------------- online invitation tickets
CREATE TABLE ocgcm_ticketspublish (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    olinvitateid BIGINT,
    branchid BIGINT,
    salesmanid BIGINT,
    createtime TIMESTAMP,
    billtypeid BIGINT,
    realamount DECIMAL(19, 2),
    publishqty INTEGER
);
COMMENT ON COLUMN ocgcm_ticketspublish.olinvitateid IS 'bd_olinvitation';
COMMENT ON COLUMN ocgcm_ticketspublish.branchid IS 'ocdbd_channel';
COMMENT ON COLUMN ocgcm_ticketspublish.salesmanid IS 'bos_user';
COMMENT ON COLUMN ocgcm_ticketspublish.billtypeid IS 'bd_billtype';

CREATE TABLE ocgcm_ticketspublish_entryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    ticketid BIGINT,
    tickettypeid BIGINT,
    vipid BIGINT,
    realsaleamount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocgcm_ticketspublish_entryentity.ticketid IS 'bd_ticket';
COMMENT ON COLUMN ocgcm_ticketspublish_entryentity.tickettypeid IS 'bd_tickettype';
COMMENT ON COLUMN ocgcm_ticketspublish_entryentity.vipid IS 'bd_member';

CREATE TABLE ocdbd_paymentflow (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    paystatus VARCHAR(10),
    paytime TIMESTAMP
);

-- ---------------------------------------------------------------- payment check
CREATE TABLE ocpos_payment (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    paystore BIGINT
);
COMMENT ON COLUMN ocpos_payment.paystore IS 'ocdbd_channel';

CREATE TABLE ocpos_payment_paymententry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    paymentdate TIMESTAMP,
    paytype BIGINT,
    curbizfundamt DECIMAL(19, 2),
    curbiznofundamt DECIMAL(19, 2),
    beforebalafundamt DECIMAL(19, 2),
    beforebalapayamt DECIMAL(19, 2),
    refundcustomeramt DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_payment_paymententry.paytype IS 'ocdbd_paywaytype';

CREATE TABLE ocpos_receipt (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10)
);

CREATE TABLE ocpos_receipt_receiptentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    store BIGINT,
    receiptdate TIMESTAMP,
    paytype BIGINT,
    receiptamount DECIMAL(19, 2),
    serviceamount DECIMAL(19, 2),
    countserviceamt DECIMAL(19, 2),
    shouldreturnamount DECIMAL(19, 2),
    beforebalanceamount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_receipt_receiptentry.store IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_receipt_receiptentry.paytype IS 'ocdbd_paywaytype';

CREATE TABLE ocpos_nobusiness (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    branch BIGINT,
    bizdate TIMESTAMP
);
COMMENT ON COLUMN ocpos_nobusiness.branch IS 'ocdbd_channel';

CREATE TABLE ocpos_nobusiness_nobusinessentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    paytype BIGINT,
    payamount DECIMAL(19, 2)
);
COMMENT ON COLUMN ocpos_nobusiness_nobusinessentry.paytype IS 'ocdbd_paywaytype';

CREATE TABLE ocpos_adjustment (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10)
);

CREATE TABLE ocpos_adjustment_adjustentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    store BIGINT,
    adjustdate TIMESTAMP,
    outamount DECIMAL(19, 2),
    inpaytype BIGINT,
    outpaytype BIGINT
);
COMMENT ON COLUMN ocpos_adjustment_adjustentry.store IS 'ocdbd_channel';
COMMENT ON COLUMN ocpos_adjustment_adjustentry.inpaytype IS 'ocdbd_paywaytype';
COMMENT ON COLUMN ocpos_adjustment_adjustentry.outpaytype IS 'ocdbd_paywaytype';

-- ---------------------------------------------------------------- goods
CREATE TABLE ocdbd_iteminfo (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    modelnum VARCHAR(100),
    material BIGINT,
    itembrands BIGINT,
    supplerid BIGINT,
    costprice DECIMAL(19, 2),
    retailprice DECIMAL(19, 2)
);
COMMENT ON COLUMN ocdbd_iteminfo.material IS 'bd_material';
COMMENT ON COLUMN ocdbd_iteminfo.itembrands IS 'bd_brand';
COMMENT ON COLUMN ocdbd_iteminfo.supplerid IS 'bd_supplier';

CREATE TABLE ocdbd_iteminfo_itemclassentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    goodsclasssid BIGINT,
    classstandardid BIGINT
);
COMMENT ON COLUMN ocdbd_iteminfo_itemclassentity.goodsclasssid IS 'mdr_item_class';
COMMENT ON COLUMN ocdbd_iteminfo_itemclassentity.classstandardid IS 'bd_classstandard';

CREATE TABLE ocdbd_classstdapply (
    id BIGINT PRIMARY KEY,
    applyplatform VARCHAR(10),
    classstandardid BIGINT
);
COMMENT ON COLUMN ocdbd_classstdapply.classstandardid IS 'bd_classstandard';

CREATE TABLE mdr_item_class (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    parent BIGINT,
    standard BIGINT
);
COMMENT ON COLUMN mdr_item_class.parent IS 'mdr_item_class';
COMMENT ON COLUMN mdr_item_class.standard IS 'bd_classstandard';

-- ---------------------------------------------------------------- inventory
CREATE TABLE im_inv_realbalance (
    id BIGINT PRIMARY KEY,
    org BIGINT,
    warehouse BIGINT,
    location BIGINT,
    invstatus BIGINT,
    invtype BIGINT,
    project BIGINT,
    ownertype VARCHAR(50),
    owner BIGINT,
    keepertype VARCHAR(50),
    keeper BIGINT,
    material BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    unit2nd BIGINT,
    lotnum VARCHAR(50),
    producedate TIMESTAMP,
    expirydate TIMESTAMP,
    qty DECIMAL(19, 2),
    baseqty DECIMAL(19, 2),
    qty2nd DECIMAL(19, 2),
    lockqty DECIMAL(19, 2),
    lockbaseqty DECIMAL(19, 2),
    lockqty2nd DECIMAL(19, 2),
    avbqty DECIMAL(19, 2),
    avbbaseqty DECIMAL(19, 2),
    avbqty2nd DECIMAL(19, 2)
);
COMMENT ON COLUMN im_inv_realbalance.org IS 'bos_org';
COMMENT ON COLUMN im_inv_realbalance.warehouse IS 'bd_warehouse';
COMMENT ON COLUMN im_inv_realbalance.location IS 'bd_location';
COMMENT ON COLUMN im_inv_realbalance.invstatus IS 'bd_invstatus';
COMMENT ON COLUMN im_inv_realbalance.invtype IS 'bd_invtype';
COMMENT ON COLUMN im_inv_realbalance.project IS 'bd_project';
COMMENT ON COLUMN im_inv_realbalance.owner IS 'bos_org';
COMMENT ON COLUMN im_inv_realbalance.keeper IS 'bos_org';
COMMENT ON COLUMN im_inv_realbalance.material IS 'bd_material';
COMMENT ON COLUMN im_inv_realbalance.unit IS 'bd_measureunits';
COMMENT ON COLUMN im_inv_realbalance.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN im_inv_realbalance.unit2nd IS 'bd_measureunits';

-- bal_id: the id of the reserved balance row; bal_obj: the entity of that row, a text id.
CREATE TABLE msmod_reserve_record (
    id BIGINT PRIMARY KEY,
    bal_id BIGINT,
    bal_obj VARCHAR(100),
    qty DECIMAL(19, 2),
    base_qty DECIMAL(19, 2),
    qty2nd DECIMAL(19, 2)
);
COMMENT ON COLUMN msmod_reserve_record.bal_obj IS 'bd_entityobject';

CREATE TABLE ococic_oversalepolicy (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    resoustockid BIGINT,
    oversaletype VARCHAR(10),
    shopscope VARCHAR(10),
    status VARCHAR(10),
    enable VARCHAR(10)
);
COMMENT ON COLUMN ococic_oversalepolicy.resoustockid IS 'bd_resourcestock';

CREATE TABLE ococic_oversalepolicy_policyentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    material BIGINT,
    unit BIGINT,
    invtype BIGINT,
    exparrdate TIMESTAMP,
    alwoversaleqty DECIMAL(19, 2),
    alwoversalebaseqty DECIMAL(19, 2),
    canoversaleqty DECIMAL(19, 2),
    canoversalebaseqty DECIMAL(19, 2),
    oversaledqty DECIMAL(19, 2),
    oversaledbaseqty DECIMAL(19, 2),
    iscontrol BOOLEAN,
    rowenable VARCHAR(10),
    begindt TIMESTAMP,
    enddt TIMESTAMP
);
COMMENT ON COLUMN ococic_oversalepolicy_policyentity.material IS 'bd_material';
COMMENT ON COLUMN ococic_oversalepolicy_policyentity.unit IS 'bd_measureunits';
COMMENT ON COLUMN ococic_oversalepolicy_policyentity.invtype IS 'bd_invtype';

CREATE TABLE ococic_oversalepolicy_shopscopeentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    shopid BIGINT
);
COMMENT ON COLUMN ococic_oversalepolicy_shopscopeentity.shopid IS 'ocdbd_channel';

CREATE TABLE pm_purorderbill (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    auditdate TIMESTAMP
);

CREATE TABLE pm_purorderbill_billentry (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    rowclosestatus VARCHAR(10),
    material BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    auxunit BIGINT,
    entryrecorg BIGINT,
    qty DECIMAL(19, 2),
    receiveqty DECIMAL(19, 2),
    baseqty DECIMAL(19, 2),
    receivebaseqty DECIMAL(19, 2),
    auxqty DECIMAL(19, 2)
);
COMMENT ON COLUMN pm_purorderbill_billentry.material IS 'bd_material';
COMMENT ON COLUMN pm_purorderbill_billentry.unit IS 'bd_measureunits';
COMMENT ON COLUMN pm_purorderbill_billentry.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN pm_purorderbill_billentry.auxunit IS 'bd_measureunits';
COMMENT ON COLUMN pm_purorderbill_billentry.entryrecorg IS 'bos_org';

CREATE TABLE ocococ_deliveryorder (
    id BIGINT PRIMARY KEY,
    billno VARCHAR(50),
    billstatus VARCHAR(10),
    auditdate TIMESTAMP,
    deliveryallstatus BIGINT
);
COMMENT ON COLUMN ocococ_deliveryorder.deliveryallstatus IS 'bd_deliverystatus';

CREATE TABLE ocococ_deliveryorder_entryentity (
    id BIGINT PRIMARY KEY,
    parentid BIGINT,
    material BIGINT,
    unit BIGINT,
    baseunit BIGINT,
    assistunit BIGINT,
    detailstockorg BIGINT,
    stock BIGINT,
    qty DECIMAL(19, 2),
    baseqty DECIMAL(19, 2),
    assistqty DECIMAL(19, 2)
);
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.material IS 'bd_material';
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.unit IS 'bd_measureunits';
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.baseunit IS 'bd_measureunits';
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.assistunit IS 'bd_measureunits';
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.detailstockorg IS 'bos_org';
COMMENT ON COLUMN ocococ_deliveryorder_entryentity.stock IS 'bd_warehouse';

CREATE TABLE im_warehousesetup (
    id BIGINT PRIMARY KEY,
    org BIGINT,
    startstatus VARCHAR(10),
    warehouse BIGINT
);
COMMENT ON COLUMN im_warehousesetup.org IS 'bos_org';
COMMENT ON COLUMN im_warehousesetup.warehouse IS 'bd_warehouse';

-- ---------------------------------------------------------------- organisations
CREATE TABLE bos_org (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bos_org_structure (
    id BIGINT PRIMARY KEY,
    view BIGINT,
    org BIGINT
);
COMMENT ON COLUMN bos_org_structure.view IS 'bd_orgview';
COMMENT ON COLUMN bos_org_structure.org IS 'bos_org';

CREATE TABLE bos_org_orgrelation (
    id BIGINT PRIMARY KEY,
    fromorg BIGINT,
    toorg BIGINT,
    typerelation BIGINT,
    isdefaulttoorg BOOLEAN
);
COMMENT ON COLUMN bos_org_orgrelation.fromorg IS 'bos_org';
COMMENT ON COLUMN bos_org_orgrelation.toorg IS 'bos_org';
COMMENT ON COLUMN bos_org_orgrelation.typerelation IS 'bos_org_typerelation';

CREATE TABLE bos_org_typerelation (
    id BIGINT PRIMARY KEY,
    fromtype VARCHAR(10),
    totype VARCHAR(10)
);

-- ---------------------------------------------------------------- entities reached through references
CREATE TABLE bos_user (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_member (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    mobile VARCHAR(50),
    shortmobile VARCHAR(50),
    viptype BIGINT,
    viptypeid BIGINT,
    viplevelid BIGINT
);
COMMENT ON COLUMN bd_member.viptype IS 'bd_viptype';
COMMENT ON COLUMN bd_member.viptypeid IS 'bd_viptype';
COMMENT ON COLUMN bd_member.viplevelid IS 'bd_viplevel';

-- "group": the group of the VIP type (the pickers offer those of one group).
CREATE TABLE bd_viptype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    "GROUP" BIGINT,
    status VARCHAR(10),
    enable VARCHAR(10)
);

CREATE TABLE bd_viplevel (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_ticket (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    ticketstatus VARCHAR(10),
    publishbillno VARCHAR(50),
    activateposorderno VARCHAR(50),
    consumebillno VARCHAR(50),
    consumebillid BIGINT,
    consumetime TIMESTAMP,
    consumebranchid BIGINT,
    recyclebillno VARCHAR(50),
    recyclebillid BIGINT
);
COMMENT ON COLUMN bd_ticket.consumebranchid IS 'ocdbd_channel';

CREATE TABLE bd_tickettype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_olinvitation (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_billtype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_receivingtype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_settlementtype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_deliverystatus (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_currency (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_channeltype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_channelgrade (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_channelclass (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

-- The class standard of channel classes and of goods classes.
CREATE TABLE bd_classstandard (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_brand (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_measureunits (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_taxrate (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_material (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_warehouse (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_location (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_project (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_invtype (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    enable VARCHAR(10)
);

CREATE TABLE bd_invstatus (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_supplier (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

CREATE TABLE bd_resourcestock (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100),
    stockorg BIGINT,
    stock BIGINT
);
COMMENT ON COLUMN bd_resourcestock.stockorg IS 'bos_org';
COMMENT ON COLUMN bd_resourcestock.stock IS 'bd_warehouse';

CREATE TABLE bd_orgview (
    id BIGINT PRIMARY KEY,
    number VARCHAR(50),
    name VARCHAR(100)
);

-- An entity as a data object: its id is the entity name, e.g. 'im_inv_realbalance'.
CREATE TABLE bd_entityobject (
    id VARCHAR(100) PRIMARY KEY,
    name VARCHAR(100)
);
