-- Sample data for ReportExample: one organisation, three stores, a cashier (user 1, Alice) whose
-- default store is North Store, a store manager with the general manager permission (user 2, Bob),
-- and a handful of audited retail sales in May 2024.

INSERT INTO bos_org (id, number, name) VALUES (100, 'RC', 'Retail Co');
INSERT INTO standin_orgfunc (orgid, orgfunc) VALUES (100, '01');
INSERT INTO standin_orgfunc (orgid, orgfunc) VALUES (100, '03');
INSERT INTO bos_user (id, number, name) VALUES (1, 'alice', 'Alice');
INSERT INTO bos_user (id, number, name) VALUES (2, 'bob', 'Bob');
INSERT INTO perm_userorg (userid, orgid) VALUES (1, 100);
INSERT INTO perm_userorg (userid, orgid) VALUES (2, 100);
-- Bob holds the general manager permission item of the cashier report.
INSERT INTO perm_userpermitem (userid, permitemid) VALUES (2, 1311543339870394368);

INSERT INTO bd_currency (id, number, name) VALUES (1, 'CNY', 'Renminbi');
INSERT INTO bd_channeltype (id, number, name) VALUES (301, 'DIRECT', 'Direct store');
INSERT INTO bd_channelgrade (id, number, name) VALUES (401, 'A', 'Grade A');
INSERT INTO bd_receivingtype (id, number, name) VALUES (601, 'COUNTER', 'Counter sale');
INSERT INTO bd_billtype (id, number, name) VALUES (1041360915058186240, 'RETAIL', 'Retail sale');

INSERT INTO ocdbd_channel (id, number, name, currency, saleorg, isstore, enable, status, sysuser, channeltype, grade, isenablecredit)
    VALUES (201, 'S01', 'North Store', 1, 100, TRUE, '1', 'C', 1, 301, 401, TRUE);
INSERT INTO ocdbd_channel (id, number, name, currency, saleorg, isstore, enable, status, sysuser, channeltype, grade, isenablecredit)
    VALUES (202, 'S02', 'South Store', 1, 100, TRUE, '1', 'C', 1, 301, 401, TRUE);
INSERT INTO ocdbd_channel (id, number, name, currency, saleorg, isstore, enable, status, sysuser, channeltype, grade, isenablecredit)
    VALUES (203, 'S03', 'East Store', 1, 100, TRUE, '1', 'C', 2, 301, 401, FALSE);

-- Channel users: Alice is cashier at North (her default) and South; Bob is cashier at North and
-- East (his default); Carol is a salesperson at North without a system user.
INSERT INTO ocdbd_channeluser (id, number, name, sysuser, owner, enable, isdefault, iscashier, issaler)
    VALUES (501, 'C01', 'Alice (North)', 1, 201, '1', TRUE, '1', '0');
INSERT INTO ocdbd_channeluser (id, number, name, sysuser, owner, enable, isdefault, iscashier, issaler)
    VALUES (502, 'C02', 'Alice (South)', 1, 202, '1', FALSE, '1', '0');
INSERT INTO ocdbd_channeluser (id, number, name, sysuser, owner, enable, isdefault, iscashier, issaler)
    VALUES (503, 'C03', 'Bob (North)', 2, 201, '1', FALSE, '1', '1');
INSERT INTO ocdbd_channeluser (id, number, name, sysuser, owner, enable, isdefault, iscashier, issaler)
    VALUES (504, 'C04', 'Bob (East)', 2, 203, '1', TRUE, '1', '0');
INSERT INTO ocdbd_channeluser (id, number, name, sysuser, owner, enable, isdefault, iscashier, issaler)
    VALUES (505, 'P01', 'Carol', 0, 201, '1', FALSE, '0', '1');

INSERT INTO ocdbd_paywaytype (id, number, name, enable, isneedpay) VALUES (701, 'CASH', 'Cash', '1', TRUE);
INSERT INTO ocdbd_paywaytype (id, number, name, enable, isneedpay) VALUES (702, 'CARD', 'Bank card', '1', TRUE);
INSERT INTO ocdbd_paywaytype (id, number, name, enable, isneedpay) VALUES (703, 'VOUCHER', 'Voucher', '1', FALSE);

INSERT INTO ocdbd_iteminfo (id, number, name, costprice, retailprice) VALUES (801, 'G01', 'Tea cup', 12.00, 25.00);
INSERT INTO ocdbd_iteminfo (id, number, name, costprice, retailprice) VALUES (802, 'G02', 'Teapot', 60.00, 120.00);

-- Sale orders: audited (C), settled (S), retail bill type, counter sale, in Renminbi.
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1001, 'SO-1001', 'C', 'S', TIMESTAMP '2024-05-10 00:00:00', TIMESTAMP '2024-05-10 10:15:00', 100, 201, 1, 1,
        1041360915058186240, 601, 145.00, 150.00, 0.00, 501, 505, FALSE, 'A');
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1002, 'SO-1002', 'C', 'S', TIMESTAMP '2024-05-10 00:00:00', TIMESTAMP '2024-05-10 16:40:00', 100, 201, 1, 1,
        1041360915058186240, 601, 50.00, 50.00, 0.00, 501, 505, FALSE, 'A');
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1003, 'SO-1003', 'C', 'S', TIMESTAMP '2024-05-11 00:00:00', TIMESTAMP '2024-05-11 11:05:00', 100, 201, 1, 1,
        1041360915058186240, 601, 240.00, 240.00, 0.00, 501, 505, FALSE, 'A');
-- Bob's sale at North and Alice's sale at South.
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1004, 'SO-1004', 'C', 'S', TIMESTAMP '2024-05-11 00:00:00', TIMESTAMP '2024-05-11 15:30:00', 100, 201, 1, 1,
        1041360915058186240, 601, 120.00, 120.00, 0.00, 503, 503, FALSE, 'A');
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1005, 'SO-1005', 'C', 'S', TIMESTAMP '2024-05-12 00:00:00', TIMESTAMP '2024-05-12 09:50:00', 100, 202, 1, 1,
        1041360915058186240, 601, 25.00, 25.00, 0.00, 502, 0, FALSE, 'A');
-- Not audited: left out of every report.
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, auditdate, bizorgid, salebranchid, locurrencyid, currencyid,
        basebilltype, receivingtype, sumbalamount, sumamount, endpayamount, cashier, saler, notconfirm, ordersource)
    VALUES (1006, 'SO-1006', 'A', 'S', TIMESTAMP '2024-05-12 00:00:00', NULL, 100, 201, 1, 1,
        1041360915058186240, 601, 99.00, 99.00, 0.00, 501, 505, FALSE, 'A');

INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2001, 1001, TIMESTAMP '2024-05-10 10:14:00', 701, 100.00, 100.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2002, 1001, TIMESTAMP '2024-05-10 10:15:00', 702, 45.00, 45.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2003, 1002, TIMESTAMP '2024-05-10 16:40:00', 701, 50.00, 50.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2004, 1003, TIMESTAMP '2024-05-11 11:05:00', 702, 240.00, 240.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2005, 1004, TIMESTAMP '2024-05-11 15:30:00', 701, 120.00, 120.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2006, 1005, TIMESTAMP '2024-05-12 09:50:00', 701, 25.00, 25.00);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES (2007, 1006, TIMESTAMP '2024-05-12 12:00:00', 701, 99.00, 99.00);

INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3001, 1001, 801, 2, 45.00, 45.00, 0.00, 22.50, FALSE, FALSE, 1.00, 2.00, 2.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3002, 1001, 802, 1, 100.00, 100.00, 0.00, 100.00, FALSE, FALSE, 0.00, 0.00, 0.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3003, 1002, 801, 2, 50.00, 50.00, 0.00, 25.00, FALSE, FALSE, 0.00, 0.00, 0.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3004, 1003, 802, 2, 240.00, 240.00, 0.00, 120.00, FALSE, FALSE, 0.00, 0.00, 0.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3005, 1004, 802, 1, 120.00, 120.00, 0.00, 120.00, FALSE, FALSE, 0.00, 0.00, 0.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3006, 1005, 801, 1, 25.00, 25.00, 0.00, 25.00, FALSE, FALSE, 0.00, 0.00, 0.00);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, saleqty, balamount, linereceivableamount, deposit, discountprice,
        isbook, ispresent, integraldistamount, coupondiscount, manualdiscount)
    VALUES (3007, 1006, 802, 1, 99.00, 99.00, 0.00, 99.00, FALSE, FALSE, 0.00, 0.00, 0.00);
