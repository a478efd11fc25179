-- Store inventory analysis: user 1 (Ann) may use orgs 100, 105, 110, 120; inventory is started
-- (a warehouse set up with status B) in 100 and 110 only; 130 is started but not hers. User 3 (Cid)
-- may use 105 alone, no inventory org.
-- Store 201 sells for org 100 (an inventory org itself), store 202 for 105, whose inventory org is 110.
INSERT INTO bos_org (id, number, name) VALUES (100, 'RC', 'Retail Co'), (105, 'SS', 'South Sales'),
 (110, 'EC', 'East Co'), (120, 'WC', 'West Co'), (130, 'FC', 'Far Co');
INSERT INTO standin_orgfunc (orgid, orgfunc) VALUES (100, '05'), (110, '05'), (120, '05'), (130, '05'), (105, '03');
INSERT INTO bos_user (id, number, name) VALUES (1, 'ann', 'Ann'), (2, 'ben', 'Ben'), (3, 'cid', 'Cid');
INSERT INTO perm_userorg (userid, orgid) VALUES (1, 100), (1, 105), (1, 110), (1, 120), (2, 130), (3, 105);
INSERT INTO bd_orgview (id, number, name) VALUES (1, '05', 'Inventory');
INSERT INTO bos_org_structure (id, view, org) VALUES (1, 1, 100), (2, 1, 110);
INSERT INTO bos_org_typerelation (id, fromtype, totype) VALUES (7, '03', '05');
INSERT INTO bos_org_orgrelation (id, fromorg, toorg, typerelation, isdefaulttoorg) VALUES (1, 105, 110, 7, TRUE);
INSERT INTO bd_warehouse (id, number, name) VALUES (951, 'W1', 'Main'), (952, 'W2', 'East'), (953, 'W3', 'Spare'), (954, 'W4', 'Far');
INSERT INTO im_warehousesetup (id, org, startstatus, warehouse) VALUES (1, 100, 'B', 951), (2, 110, 'B', 952),
 (3, 110, 'A', 953), (4, 120, 'A', 953), (5, 130, 'B', 954);
INSERT INTO bd_invtype (id, number, name, enable) VALUES (1, 'N', 'Normal', '1'), (2, 'F', 'Frozen', '0');
INSERT INTO bd_invstatus (id, number, name) VALUES (1, 'OK', 'Usable');
INSERT INTO bd_measureunits (id, number, name) VALUES (61, 'PCS', 'Piece'), (62, 'BOX', 'Box');
INSERT INTO bd_location (id, number, name) VALUES (41, 'A', 'Shelf A');
INSERT INTO bd_project (id, number, name) VALUES (51, 'P1', 'Fair');
INSERT INTO bd_material (id, number, name) VALUES (901, 'M01', 'Cup stock'), (902, 'M02', 'Pot stock');
INSERT INTO ocdbd_channel (id, number, name, saleorg, isstore, enable, status, sysuser) VALUES
 (201, 'S01', 'North Store', 100, TRUE, '1', 'C', 1), (202, 'S02', 'South Store', 105, TRUE, '1', 'C', 1),
 (203, 'S03', 'Ben Store', 100, TRUE, '1', 'C', 2);
INSERT INTO ocdbd_channeluser (id, sysuser, owner, enable) VALUES (501, 1, 201, '1'), (502, 1, 202, '1'), (503, 2, 203, '1');
-- Goods classes: standard 11 is the one applied to the platform.
INSERT INTO bd_classstandard (id, number, name) VALUES (11, 'GC', 'Goods'), (12, 'OC', 'Other');
INSERT INTO ocdbd_classstdapply (id, applyplatform, classstandardid) VALUES (1, '1', 11);
INSERT INTO mdr_item_class (id, number, name, parent, standard) VALUES (71, 'K1', 'Tableware', 0, 11),
 (72, 'K2', 'Cups', 71, 11), (73, 'K3', 'Misc', 0, 12);
INSERT INTO ocdbd_iteminfo (id, number, name, material, costprice, retailprice) VALUES
 (801, 'G01', 'Tea cup', 901, 12.00, 25.00), (802, 'G02', 'Teapot', 902, 60.00, 120.00);
INSERT INTO ocdbd_iteminfo_itemclassentity (id, parentid, goodsclasssid, classstandardid) VALUES (1, 801, 72, 11), (2, 802, 71, 11);
-- Balances: cups in two lots at 951 (10 + 5), no teapots left at 951, 8 cups at 952, 100 in 130.
INSERT INTO im_inv_realbalance (id, org, warehouse, location, invstatus, invtype, project, ownertype, owner, keepertype, keeper,
 material, unit, baseunit, unit2nd, lotnum, producedate, qty, baseqty, qty2nd, lockqty, lockbaseqty, lockqty2nd) VALUES
 (1, 100, 951, 0, 1, 1, 0, 'bos_org', 100, 'bos_org', 100, 901, 61, 61, 0, 'L1', '2024-01-05', 10, 10, 0, 1, 1, 0),
 (2, 100, 951, 0, 1, 1, 0, 'bos_org', 100, 'bos_org', 100, 901, 61, 61, 0, 'L2', '2024-03-01', 5, 5, 0, 0, 0, 0),
 (3, 100, 951, 0, 1, 1, 0, 'bos_org', 100, 'bos_org', 100, 902, 61, 61, 0, 'L1', '2024-01-05', 0, 0, 0, 0, 0, 0),
 (4, 110, 952, 41, 1, 1, 51, 'bos_org', 110, 'bos_org', 110, 901, 61, 61, 62, 'L3', '2024-02-01', 8, 8, 1, 0, 0, 0),
 (5, 130, 954, 0, 1, 1, 0, 'bos_org', 130, 'bos_org', 130, 901, 61, 61, 0, 'L1', '2024-01-05', 100, 100, 0, 0, 0, 0);
INSERT INTO msmod_reserve_record (id, bal_id, bal_obj, qty, base_qty, qty2nd) VALUES
 (1, 1, 'im_inv_realbalance', 3, 3, 0), (2, 1, 'im_inv_realbalance', 1, 1, 0), (3, 4, 'im_inv_realbalance', 2, 2, 0),
 (4, 2, 'other_bal', 9, 9, 0);
-- Oversale: cups at 951 may oversell 5 in all shops (1 sold) and 3 more in store 201 (2 sold),
-- and 4 of the Frozen type in store 201, which has no Frozen stock; a line for store 202 has expired.
INSERT INTO bd_resourcestock (id, stockorg, stock) VALUES (1, 100, 951), (2, 110, 952);
INSERT INTO ococic_oversalepolicy (id, resoustockid, oversaletype, shopscope, status, enable) VALUES
 (1, 1, '1', '0', 'C', '1'), (2, 1, '1', '1', 'C', '1'), (3, 2, '1', '1', 'C', '1');
INSERT INTO ococic_oversalepolicy_policyentity (id, parentid, material, unit, invtype, alwoversaleqty, alwoversalebaseqty,
 oversaledqty, oversaledbaseqty, iscontrol, rowenable, begindt, enddt) VALUES
 (1, 1, 901, 61, 1, 5, 5, 1, 1, TRUE, '1', '2000-01-01', '2099-12-31'),
 (2, 2, 901, 61, 1, 3, 3, 2, 2, TRUE, '1', '2000-01-01', '2099-12-31'),
 (3, 3, 901, 61, 1, 7, 7, 0, 0, TRUE, '1', '2000-01-01', '2001-12-31'),
 (4, 2, 901, 61, 2, 4, 4, 0, 0, TRUE, '1', '2000-01-01', '2099-12-31');
INSERT INTO ococic_oversalepolicy_shopscopeentity (id, parentid, shopid) VALUES (1, 2, 201), (2, 3, 202);
-- Purchase orders to org 100: 20 ordered, 5 received in May 2024; a closed line and an April order.
INSERT INTO pm_purorderbill (id, billstatus, auditdate) VALUES (1, 'C', '2024-05-10'), (2, 'C', '2024-04-10');
INSERT INTO pm_purorderbill_billentry (id, parentid, rowclosestatus, material, unit, baseunit, auxunit, entryrecorg,
 qty, receiveqty, baseqty, receivebaseqty, auxqty) VALUES
 (1, 1, 'A', 901, 61, 61, 0, 100, 20, 5, 20, 5, 0), (2, 1, 'B', 901, 61, 61, 0, 100, 50, 0, 50, 0, 0),
 (3, 2, 'A', 901, 61, 61, 0, 100, 7, 0, 7, 0, 0);
-- Deliveries from 951: 4 cups in May 2024 in the status the query counts, 6 in another, 2 in June.
INSERT INTO ocococ_deliveryorder (id, billstatus, auditdate, deliveryallstatus) VALUES (1, 'C', '2024-05-12',
 1026065142993238016), (2, 'C', '2024-05-13', 1026078976696892416), (3, 'C', '2024-06-01', 1026065142993238016);
INSERT INTO ocococ_deliveryorder_entryentity (id, parentid, material, unit, baseunit, assistunit, detailstockorg, stock,
 qty, baseqty, assistqty) VALUES (1, 1, 901, 61, 61, 0, 100, 951, 4, 4, 0), (2, 2, 901, 61, 61, 0, 100, 951, 6, 6, 0),
 (3, 3, 901, 61, 61, 0, 100, 951, 2, 2, 0);
-- 21 brands for the filter caption.
INSERT INTO bd_brand (id, name) VALUES (1, 'B1'), (2, 'B2'), (3, 'B3'), (4, 'B4'), (5, 'B5'), (6, 'B6'), (7, 'B7'), (8, 'B8'), (9, 'B9'), (10, 'B10'), (11, 'B11'), (12, 'B12'), (13, 'B13'), (14, 'B14'), (15, 'B15'), (16, 'B16'), (17, 'B17'), (18, 'B18'), (19, 'B19'), (20, 'B20'), (21, 'B21');
