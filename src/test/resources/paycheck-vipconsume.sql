-- Payment check (May 2024) and member consumption (June 2024).
-- Alice (1) may use orgs 100, 110; Bob (2) every org; Carl (3) no org and no store.
INSERT INTO bos_org (id, number, name) VALUES (100, 'RC', 'Retail Co'), (110, 'D1', 'Dept One'), (120, 'D2', 'Dept Two');
INSERT INTO standin_orgfunc (orgid, orgfunc) VALUES (100, '01'), (110, '01'), (120, '01');
INSERT INTO bos_user (id, number, name) VALUES (1, 'alice', 'Alice'), (2, 'bob', 'Bob'), (3, 'carl', 'Carl');
INSERT INTO perm_userorg (userid, orgid) VALUES (1, 100), (1, 110);
INSERT INTO perm_userallorg (userid) VALUES (2);
INSERT INTO bd_currency (id, number, name) VALUES (1, 'CNY', 'Renminbi');
INSERT INTO bd_channeltype (id, number, name) VALUES (301, 'T1', 'Direct'), (302, 'T2', 'Franchise');
INSERT INTO bd_channelclass (id, number, name) VALUES (901, 'K1', 'Mall'), (902, 'K2', 'Street');
INSERT INTO bd_classstandard (id, number, name) VALUES (951, '001', 'Channel class');
INSERT INTO ocdbd_channel (id, number, name, currency, enable, status, channeltype)
    VALUES (201, 'S1', 'North', 1, '1', 'C', 301), (202, 'S2', 'South', 1, '1', 'C', 302), (203, 'S3', 'East', 1, '1', 'C', 301);
INSERT INTO ocdbd_channel_channelclassentity (id, parentid, channelclass, classstandard) VALUES (1, 201, 901, 951), (2, 202, 902, 951);
-- Alice's disabled link to East is marked default too; only North counts as her default.
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault)
    VALUES (500, 'Alice E', 1, 203, '0', TRUE), (501, 'Alice N', 1, 201, '1', TRUE), (502, 'Alice S', 1, 202, '1', FALSE),
    (503, 'Bob S', 2, 202, '1', TRUE);
-- Cash needs paying in (balance from deposits), card and credit do not (balance from receipts).
INSERT INTO ocdbd_paywaytype (id, number, name, enable, isneedpay)
    VALUES (701, 'CASH', 'Cash', '1', TRUE), (702, 'CARD', 'Card', '1', FALSE), (960800837901388800, 'ToSettleAccountsType', 'Credit', '1', FALSE);

-- ---------------- payment check, store 201 unless said
INSERT INTO ocpos_saleorder (id, billstatus, salestatus, salebranchid) VALUES (1, 'C', 'S', 201), (2, 'C', 'S', 201), (3, 'C', 'S', 202), (4, 'A', 'S', 201);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount) VALUES
    (11, 1, '2024-05-10 10:00:00', 701, 100), (12, 1, '2024-05-10 11:00:00', 702, 50), (13, 2, '2024-05-11 09:00:00', 702, 80),
    (14, 3, '2024-05-10 12:00:00', 701, 999), (15, 4, '2024-05-10 12:00:00', 701, 500);
INSERT INTO ocpos_saleorder_return (id, billstatus, salestatus, salebranchid) VALUES (5, 'C', 'S', 201);
INSERT INTO ocpos_saleorder_return_finentity (id, parentid, paytime, paywaytypeid, settleamount) VALUES (16, 5, '2024-05-10 15:00:00', 701, -30);
-- A credit sale: its receivable counts as -200 under the credit pay way.
INSERT INTO ocpos_saleorder_final (id, billstatus, salestatus, salebranchid, bizdate, basebilltype, receivableamount)
    VALUES (6, 'C', 'S', 201, '2024-05-10 00:00:00', 1041371160258149376, 200);
INSERT INTO ocpos_payment (id, billstatus, paystore) VALUES (1, 'C', 201);
INSERT INTO ocpos_payment_paymententry (id, parentid, paymentdate, paytype, curbizfundamt, curbiznofundamt, beforebalafundamt, beforebalapayamt, refundcustomeramt)
    VALUES (1, 1, '2024-05-10 00:00:00', 701, 60, 10, 5, 20, 3), (2, 1, '2024-05-10 00:00:00', 702, 0, 0, 0, 7, 1), (3, 1, '2024-05-12 00:00:00', 701, 9, 0, 0, 0, 0);
INSERT INTO ocpos_nobusiness (id, billstatus, branch, bizdate) VALUES (1, 'C', 201, '2024-05-10 00:00:00');
INSERT INTO ocpos_nobusiness_nobusinessentry (id, parentid, paytype, payamount) VALUES (1, 1, 701, 15);
INSERT INTO ocpos_receipt (id, billstatus) VALUES (1, 'C');
INSERT INTO ocpos_receipt_receiptentry (id, parentid, store, receiptdate, paytype, receiptamount, serviceamount, countserviceamt, shouldreturnamount, beforebalanceamount)
    VALUES (1, 1, 201, '2024-05-10 00:00:00', 702, 40, 8, 6, 2, 12), (2, 1, 201, '2024-05-11 00:00:00', 702, 80, 0, 0, 0, 0);
-- 25 moved from cash to card.
INSERT INTO ocpos_adjustment (id, billstatus) VALUES (1, 'C');
INSERT INTO ocpos_adjustment_adjustentry (id, parentid, store, adjustdate, outamount, inpaytype, outpaytype) VALUES (1, 1, 201, '2024-05-10 00:00:00', 25, 702, 701);

-- ---------------- member consumption
INSERT INTO bd_viplevel (id, number, name) VALUES (21, 'L1', 'Gold'), (22, 'L2', 'Silver');
INSERT INTO bd_member (id, name, shortmobile, viplevelid) VALUES (11, 'Ann', '13812345678', 21), (12, 'Ben', '13900001111', 22);
INSERT INTO bd_brand (id, number, name) VALUES (41, 'B1', 'Leaf'), (42, 'B2', 'Clay');
INSERT INTO mdr_item_class (id, number, name, parent) VALUES (51, 'C1', 'Drink', 0), (52, 'C2', 'Green tea', 51), (53, 'C3', 'Ware', 0);
INSERT INTO ocdbd_iteminfo (id, number, name) VALUES (31, 'G1', 'Tea'), (32, 'G2', 'Pot');
-- V23 has no member; V24 is Ann's return.
INSERT INTO ocpos_saleorder (id, billno, billstatus, member, salebranchid, cashier, ordersource, auditdate, currencyid, basebilltype) VALUES
    (21, 'V21', 'C', 11, 201, 501, 'A', '2024-06-05 10:00:00', 1, 1041360915058186240),
    (22, 'V22', 'C', 12, 202, 502, 'D', '2024-06-30 18:00:00', 1, 1041360915058186240),
    (23, 'V23', 'C', 0, 201, 501, 'A', '2024-06-10 10:00:00', 1, 1041360915058186240);
INSERT INTO ocpos_saleorder_return (id, billno, billstatus, member, salebranchid, cashier, ordersource, auditdate, currencyid, basebilltype) VALUES
    (24, 'V24', 'C', 11, 201, 501, 'A', '2024-06-25 10:00:00', 1, 1041370880296744960);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, goodsid, goodsclass, brand, saledepartment, saleqty, discountprice, balamount, linereceivableamount, deposit, isbook) VALUES
    (211, 21, 31, 52, 41, 110, 2, 10, 20, 20, 0, FALSE), (212, 21, 32, 53, 42, 110, 1, 40, 40, 30, 10, FALSE),
    (221, 22, 31, 52, 41, 120, 1, 50, 50, 50, 0, FALSE), (231, 23, 32, 53, 42, 110, 1, 60, 60, 60, 0, FALSE);
INSERT INTO ocpos_saleorder_return_goodsentryentity (id, parentid, goodsid, goodsclass, brand, saledepartment, saleqty, discountprice, balamount, linereceivableamount, deposit, isbook)
    VALUES (241, 24, 31, 52, 41, 110, -1, 10, -10, -10, 0, FALSE);
