-- Gift and online invitation reports (jobs 8-11). Alice (user 1) links to North (her enabled default),
-- South, and East (a disabled default link); Bob (user 2) has no store.
INSERT INTO bos_org (id, number, name) VALUES (100, 'RC', 'Retail Co');
INSERT INTO bos_user (id, number, name) VALUES (1, 'alice', 'Alice');
INSERT INTO bos_user (id, number, name) VALUES (2, 'bob', 'Bob');
INSERT INTO bos_user (id, number, name) VALUES (11, 'sam', 'Sam');
INSERT INTO bd_channeltype (id, number, name) VALUES (301, 'DIRECT', 'Direct store');
INSERT INTO bd_classstandard (id, number, name) VALUES (321, '001', 'Store classes');
INSERT INTO bd_channelclass (id, number, name) VALUES (311, 'FLAG', 'Flagship');
INSERT INTO ocdbd_channel (id, number, name, channeltype) VALUES (201, 'S01', 'North Store', 301);
INSERT INTO ocdbd_channel (id, number, name) VALUES (202, 'S02', 'South Store');
INSERT INTO ocdbd_channel (id, number, name) VALUES (203, 'S03', 'East Store');
INSERT INTO ocdbd_channel_channelclassentity (id, parentid, channelclass, classstandard) VALUES (1, 201, 311, 321);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault) VALUES (501, 'Alice (East)', 1, 203, '0', TRUE);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault) VALUES (502, 'Alice (North)', 1, 201, '1', TRUE);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault) VALUES (503, 'Alice (South)', 1, 202, '1', FALSE);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault) VALUES (505, 'Carol', 0, 201, '1', FALSE);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault) VALUES (506, 'Dave', 0, 201, '1', FALSE);
INSERT INTO ocdbd_iteminfo (id, number, name) VALUES (801, 'G01', 'Tea cup');
INSERT INTO ocdbd_iteminfo (id, number, name) VALUES (802, 'G02', 'Teapot');
INSERT INTO bd_member (id, name, mobile, shortmobile) VALUES (901, 'Ann', '13800000001', '0001');
INSERT INTO bd_member (id, name, mobile, shortmobile) VALUES (902, 'Ben', '13800000002', '0002');
INSERT INTO bd_member (id, name) VALUES (903, 'Cid');

-- Gift activities: 601 for North only, 602 for every store, 603 for the listed South only; 604 not active.
INSERT INTO ocdbd_giftset (id, name, storesetting, branchid, controlmethod, activestatus, status) VALUES (601, 'Spring gift', '1', 201, NULL, 'B', 'C');
INSERT INTO ocdbd_giftset (id, name, storesetting, branchid, controlmethod, activestatus, status) VALUES (602, 'All stores gift', '2', NULL, '0', 'B', 'C');
INSERT INTO ocdbd_giftset (id, name, storesetting, branchid, controlmethod, activestatus, status) VALUES (603, 'South gift', '2', NULL, '1', 'B', 'C');
INSERT INTO ocdbd_giftset (id, name, storesetting, branchid, controlmethod, activestatus, status) VALUES (604, 'Old gift', '1', 201, NULL, 'A', 'C');
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (1, 601, 801, 5);
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (2, 601, 802, 2);
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (3, 602, 801, 3);
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (4, 602, 802, 9);
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (5, 603, 801, 7);
INSERT INTO ocdbd_giftset_goodsentry (id, parentid, goodsid, singleqty) VALUES (6, 604, 801, 8);
INSERT INTO ocdbd_giftset_branchentry (id, parentid, branch) VALUES (1, 603, 202);

-- Store prices (retail, selling): North's, and South's dearer tea cup.
INSERT INTO ocdbd_itemsale_content (id, channelid, itemid, retailprice, sellingprice) VALUES (1, 201, 801, 25, 12);
INSERT INTO ocdbd_itemsale_content (id, channelid, itemid, retailprice, sellingprice) VALUES (2, 201, 802, 120, 60);
INSERT INTO ocdbd_itemsale_content (id, channelid, itemid, retailprice, sellingprice) VALUES (3, 202, 801, 30, 15);

-- Gift bills: 704 is not audited; 705 and 706 are at South.
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (701, 'GR1', 'C', 100, 201, 901);
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (702, 'GR2', 'C', 100, 201, 902);
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (703, 'GR3', 'C', 100, 201, 901);
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (704, 'GR4', 'A', 100, 201, 903);
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (705, 'GR5', 'C', 100, 202, 903);
INSERT INTO ocpos_giftrecbill (id, billno, billstatus, orgid, storeid, memberid) VALUES (706, 'GR6', 'C', 100, 202, 902);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (1, 701, 601, 801, 2, 505);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (2, 701, 601, 802, 1, 505);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (3, 702, 601, 801, 2, 506);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (4, 703, 602, 801, 1, 505);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (5, 704, 601, 801, 5, 505);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (6, 705, 603, 801, 1, 505);
INSERT INTO ocpos_giftrecbill_giftrecentry (id, parentid, activityname, itemid, receivenum, guiderid) VALUES (7, 706, 602, 801, 1, 505);

-- Store share clicks: only new members count (North 1, South 1).
INSERT INTO ocpos_olstoreshareclick (id, storeid, isnewmember) VALUES (1, 201, TRUE);
INSERT INTO ocpos_olstoreshareclick (id, storeid, isnewmember) VALUES (2, 201, FALSE);
INSERT INTO ocpos_olstoreshareclick (id, storeid, isnewmember) VALUES (3, 201, NULL);
INSERT INTO ocpos_olstoreshareclick (id, storeid, isnewmember) VALUES (4, 202, TRUE);

-- Online invitations, salesman Sam. Tickets: T1 used (C) in sale SO1, T2 recycled (R) by refund RF1,
-- T3 and T5 published (P), T4 waiting (W).
INSERT INTO bd_olinvitation (id, number, name) VALUES (1001, 'INV1', 'Spring invite');
INSERT INTO bd_olinvitation (id, number, name) VALUES (1002, 'INV2', 'Summer invite');
INSERT INTO bd_tickettype (id, number, name) VALUES (1101, 'V50', 'Voucher 50');
INSERT INTO bd_tickettype (id, number, name) VALUES (1102, 'V20', 'Voucher 20');
INSERT INTO bd_ticket (id, number, ticketstatus, publishbillno, activateposorderno, consumebillno, consumebillid, consumetime, consumebranchid, recyclebillno, recyclebillid)
    VALUES (1201, 'T1', 'C', 'PAY1', 'ACT1', 'SO1', 4001, '2024-05-12 15:00:00', 201, NULL, NULL);
INSERT INTO bd_ticket (id, number, ticketstatus, publishbillno, recyclebillno, recyclebillid) VALUES (1202, 'T2', 'R', 'PAY2', 'RF1', 4101);
INSERT INTO bd_ticket (id, number, ticketstatus) VALUES (1203, 'T3', 'P');
INSERT INTO bd_ticket (id, number, ticketstatus) VALUES (1204, 'T4', 'W');
INSERT INTO bd_ticket (id, number, ticketstatus) VALUES (1205, 'T5', 'P');
INSERT INTO bd_ticket (id, number, ticketstatus) VALUES (1206, 'T6', 'P');

-- TP2's bill type counts as not published. TP4 is not audited, TP5 at South, TP6 has no invitation,
-- TP7 is in April.
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3001, 'TP1', 'C', 1001, 201, 11, '2024-05-10 10:00:00', 1, 100, 2);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3002, 'TP2', 'C', 1001, 201, 11, '2024-05-10 16:00:00', 1150524802763761664, 30, 2);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3003, 'TP3', 'C', 1002, 201, 11, '2024-05-20 09:00:00', 1, 40, 1);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3004, 'TP4', 'A', 1001, 201, 11, '2024-05-11 10:00:00', 1, 70, 1);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3005, 'TP5', 'C', 1001, 202, 11, '2024-05-11 10:00:00', 1, 70, 1);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3006, 'TP6', 'C', 0, 201, 11, '2024-05-11 10:00:00', 1, 70, 1);
INSERT INTO ocgcm_ticketspublish (id, billno, billstatus, olinvitateid, branchid, salesmanid, createtime, billtypeid, realamount, publishqty)
    VALUES (3007, 'TP7', 'C', 1001, 201, 11, '2024-04-30 10:00:00', 1, 70, 1);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (1, 3001, 1201, 1101, 901, 50);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (2, 3001, 1202, 1101, 902, 50);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (3, 3002, 1203, 1102, 901, 10);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (4, 3002, 1204, 1102, 902, 20);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (5, 3003, 1205, 1101, 901, 40);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (6, 3004, 1206, 1101, 901, 70);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (7, 3005, 1206, 1101, 901, 70);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (8, 3006, 1206, 1101, 901, 70);
INSERT INTO ocgcm_ticketspublish_entryentity (id, parentid, ticketid, tickettypeid, vipid, realsaleamount) VALUES (9, 3007, 1206, 1101, 901, 70);

-- Sale SO1 paid 50 by ticket (settlement type 4) and 30 otherwise; refund RF1.
INSERT INTO ocpos_saleorder (id, billno, saleendtime, sumbalamount, saler) VALUES (4001, 'SO1', '2024-05-12 15:00:00', 80, 505);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty) VALUES (1, 4001, 801, 2);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty) VALUES (2, 4001, 802, 1);
INSERT INTO ocpos_saleorder_finentity (id, parentid, settleamount, setllementid) VALUES (1, 4001, 50, 4);
INSERT INTO ocpos_saleorder_finentity (id, parentid, settleamount, setllementid) VALUES (2, 4001, 30, 1);
INSERT INTO ocdbd_paymentflow (id, billno, paystatus, paytime) VALUES (4101, 'RF1', 'S', '2024-05-15 11:00:00');
