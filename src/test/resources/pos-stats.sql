-- Cashier, shop and salesperson statistics. User 1 (Alice): cashier, default store 201; user 2
-- (Bob): holds the general manager item, default store 203; user 3: no store; user 4 (Eve): default
-- store 203, no cashier.
-- Retail 1041360915058186240, booking 1041367443022673920, all-inclusive 1041368005805996032,
-- return 1041370880296744960, always left out 1041368841512679424.
INSERT INTO bos_org (id, name) VALUES (100, 'Org');
INSERT INTO bd_currency (id, name) VALUES (1, 'CNY');
INSERT INTO bd_receivingtype (id, name) VALUES (601, 'Counter');
INSERT INTO perm_userpermitem (userid, permitemid) VALUES (2, 1311543339870394368);
INSERT INTO ocdbd_channel (id, name, currency) VALUES (201, 'North', 1), (202, 'South', 1), (203, 'East', 1);
INSERT INTO ocdbd_channeluser (id, name, sysuser, owner, enable, isdefault, iscashier, issaler) VALUES
 (501, 'Alice N', 1, 201, '1', TRUE, '1', '0'), (502, 'Alice S', 1, 202, '1', FALSE, '1', '0'),
 (503, 'Bob N', 2, 201, '1', FALSE, '1', '1'), (504, 'Bob E', 2, 203, '1', TRUE, '1', '0'),
 (505, 'Carol', 0, 201, '1', FALSE, '0', '1'), (506, 'Dan', 0, 202, '1', FALSE, '0', '1'),
 (507, 'Eve', 4, 203, '1', TRUE, '0', '0');
INSERT INTO ocdbd_paywaytype (id, number, name, enable) VALUES (701, 'CASH', 'Cash', '1'),
 (702, 'BANK-CARD', 'Card', '1'), (703, 'VOUCHER', 'Voucher', '1'), (704, 'OLD', 'Old', '0');

-- May 2024 (cashier and shop): 1005 not audited, 1006 of the type left out; 1002 paid a day late.
INSERT INTO ocpos_saleorder (id, billstatus, salestatus, bizdate, bizorgid, salebranchid, locurrencyid,
 basebilltype, receivingtype, sumamount, sumbalamount, endpayamount, cashier) VALUES
 (1001, 'C', 'S', DATE '2024-05-10', 100, 201, 1, 1041360915058186240, 601, 150, 145, 0, 501),
 (1002, 'C', 'S', DATE '2024-05-10', 100, 201, 1, 1041360915058186240, 601, 80, 80, 0, 503),
 (1003, 'C', 'S', DATE '2024-05-11', 100, 201, 1, 1041360915058186240, 601, 60, 60, 20, 501),
 (1004, 'C', 'S', DATE '2024-05-12', 100, 202, 1, 1041360915058186240, 601, 25, 25, 0, 502),
 (1005, 'A', 'S', DATE '2024-05-12', 100, 201, 1, 1041360915058186240, 601, 99, 99, 0, 501),
 (1006, 'C', 'S', DATE '2024-05-12', 100, 201, 1, 1041368841512679424, 601, 70, 70, 0, 501),
 (1007, 'C', 'S', DATE '2024-05-12', 100, 203, 1, 1041360915058186240, 601, 30, 30, 0, 504);
INSERT INTO ocpos_saleorder_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES
 (1, 1001, DATE '2024-05-10', 701, 100, 100), (2, 1001, DATE '2024-05-10', 702, 45, 45),
 (3, 1002, TIMESTAMP '2024-05-11 10:00:00', 701, 80, 80), (4, 1003, DATE '2024-05-11', 702, 60, 60),
 (5, 1004, DATE '2024-05-12', 701, 25, 25), (6, 1005, DATE '2024-05-12', 701, 99, 99),
 (7, 1006, DATE '2024-05-12', 701, 70, 70);
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, integraldistamount, coupondiscount, manualdiscount,
 isbook, ispresent, saleqty, balamount, linereceivableamount, receivedfinalpayment, receexpectfinalamount) VALUES
 (1, 1001, 1, 2, 2, FALSE, FALSE, 1, 150, 150, 0, 0), (2, 1003, 0, 0, 3, FALSE, FALSE, 1, 60, 60, 0, 0);
INSERT INTO ocpos_saleorder_return (id, billstatus, salestatus, bizdate, bizorgid, salebranchid, locurrencyid,
 basebilltype, receivingtype, sumamount, sumbalamount, endpayamount, cashier) VALUES
 (1101, 'C', 'S', DATE '2024-05-11', 100, 201, 1, 1041370880296744960, 601, -20, -20, 0, 501);
INSERT INTO ocpos_saleorder_return_finentity (id, parentid, paytime, paywaytypeid, settleamount, stmamount) VALUES
 (11, 1101, DATE '2024-05-11', 701, -20, -20);

-- June 2024 (salesperson), store 201: 2103 an unconfirmed booking, 2106 of the type left out.
INSERT INTO ocpos_saleorder (id, billno, billstatus, salestatus, bizdate, bizorgid, salebranchid, locurrencyid,
 basebilltype, saler, notconfirm, ordersource) VALUES
 (2101, 'S1', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041360915058186240, 505, FALSE, 'A'),
 (2102, 'S2', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041367443022673920, 505, FALSE, 'A'),
 (2103, 'S3', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041367443022673920, 505, TRUE, 'A'),
 (2104, 'S4', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041368005805996032, 505, FALSE, 'B'),
 (2105, 'S5', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041360915058186240, 505, FALSE, 'D'),
 (2106, 'S6', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041368841512679424, 505, FALSE, 'A'),
 (2107, 'S7', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041360915058186240, 503, FALSE, 'A');
-- line 22 is a gift
INSERT INTO ocpos_saleorder_goodsentryentity (id, parentid, isbook, ispresent, saleqty, balamount,
 linereceivableamount, receivedfinalpayment, receexpectfinalamount) VALUES
 (21, 2101, FALSE, FALSE, 2, 40, 40, 0, 0), (22, 2101, FALSE, TRUE, 1, 5, 5, 0, 0),
 (23, 2102, TRUE, FALSE, 1, 30, 10, 0, 20), (24, 2103, TRUE, FALSE, 1, 50, 50, 0, 0),
 (25, 2104, FALSE, FALSE, 3, 90, 90, 0, 0), (26, 2105, FALSE, FALSE, 1, 25, 25, 0, 0),
 (27, 2106, FALSE, FALSE, 1, 70, 70, 0, 0), (28, 2107, FALSE, FALSE, 1, 10, 10, 0, 0);
INSERT INTO ocpos_saleorder_return (id, billno, billstatus, salestatus, bizdate, bizorgid, salebranchid, locurrencyid,
 basebilltype, saler, notconfirm, ordersource) VALUES
 (2201, 'R1', 'C', 'S', DATE '2024-06-01', 100, 201, 1, 1041370880296744960, 505, FALSE, 'A');
INSERT INTO ocpos_saleorder_return_goodsentryentity (id, parentid, isbook, ispresent, saleqty, balamount,
 linereceivableamount, receivedfinalpayment, receexpectfinalamount) VALUES (31, 2201, FALSE, FALSE, 1, 15, 12, 0, 0);
