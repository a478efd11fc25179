-- Data of the credit sale detail, credit account info, final payment and goods booking reports.
-- Dates count back from today. User 1 (Ann, org 100) works at stores 201-203, user 2 (Ben) at 204.
INSERT INTO standin_context (userid,orgid) VALUES (1,100);
INSERT INTO bos_org (id,name) VALUES (100,'Retail Co'),(110,'Other Co');
INSERT INTO bos_user (id,name) VALUES (1,'Ann'),(2,'Ben');
INSERT INTO bd_channeltype (id,name) VALUES (301,'Mall'),(302,'Street'),(303,'Outlet');
INSERT INTO bd_channelgrade (id,name) VALUES (401,'A'),(402,'B'),(403,'C');
-- East (203) does not allow credit.
INSERT INTO ocdbd_channel (id,name,channeltype,grade,isenablecredit) VALUES (201,'North',301,401,TRUE),
 (202,'South',302,402,TRUE),(203,'East',301,401,FALSE),(204,'West',303,403,TRUE);
INSERT INTO ocdbd_channeluser (id,name,sysuser,owner,enable) VALUES (501,'Ann N',1,201,'1'),
 (502,'Ann S',1,202,'1'),(503,'Ann E',1,203,'1'),(504,'Ben W',2,204,'1'),(505,'Cat N',0,201,'1'),(506,'Dan S',0,202,'1');
-- Person and company member types; Staff is of another group, Old is disabled.
INSERT INTO bd_viptype (id,name,"GROUP",status,enable) VALUES (1069512944246953984,'Person',1069376852109662208,'C','1'),
 (1069513413337666560,'Company',1069376852109662208,'C','1'),(901,'Staff',900,'C','1'),(902,'Old',1069376852109662208,'C','0');
INSERT INTO bd_member (id,name,viptype,viptypeid) VALUES (601,'Amy',1069512944246953984,1069512944246953984),
 (602,'Acme',1069513413337666560,1069513413337666560);
INSERT INTO ocdbd_iteminfo (id,number,name) VALUES (801,'G01','Cup'),(802,'G02','Pot');

-- Credit sales: settlement type 15 on the settlement lines.
INSERT INTO ocpos_saleorder (id,billno,billstatus,salestatus,bizdate,bizorgid,salebranchid,member) VALUES
 (11,'CR1','C','S',CURRENT_DATE-10,100,201,601),(12,'CR2','C','S',CURRENT_DATE-5,100,202,602),
 (13,'CR3','C','S',CURRENT_DATE-2,100,202,601),(14,'CR4','C','S',CURRENT_DATE-4,100,203,601),
 (15,'CR5','C','S',CURRENT_DATE-9,100,204,602);
INSERT INTO ocpos_saleorder_finentity (id,parentid,setllementid,settleamount,alrsettleamount,notsettleamount,receivabledate,creditaccountid) VALUES
 (3001,11,15,100,40,60,CURRENT_DATE-3,701),(3002,11,15,50,0,50,CURRENT_DATE+5,701),(3003,11,1,20,20,0,CURRENT_DATE-3,NULL),
 (3004,12,15,80,80,0,CURRENT_DATE-8,702),(3005,13,15,30,0,30,CURRENT_DATE,703),(3006,14,15,40,0,40,CURRENT_DATE-1,NULL),
 (3007,15,15,200,0,200,CURRENT_DATE-7,701),(3008,15,15,20,0,20,CURRENT_DATE-1,702),(3009,15,15,30,0,30,CURRENT_DATE+2,702);
-- An audited credit adjustment delays 3001; the one of 3005 is not audited.
INSERT INTO ocpos_custcreditadjust (id,billstatus) VALUES (51,'C'),(52,'A');
INSERT INTO ocpos_custcreditadjust_entryentity (id,parentid,finentryid) VALUES (61,51,3001),(62,52,3005);
INSERT INTO ocdbd_credit_accountinfo (id,settleorgid,branch,credittotal,usedamount,limitbalance,overdueamount,overduetimes,status,enable) VALUES
 (701,100,201,1000,310,690,260,2,'C','1'),(702,100,202,500,50,450,20,1,'C','1'),(703,100,201,300,30,270,0,0,'C','1'),
 (704,100,202,200,0,200,0,0,'C','1'),(705,110,201,100,0,100,0,0,'C','1');

-- Final payments: retail, group, converted sales and a credit sale (not a final payment type).
INSERT INTO ocpos_saleorder (id,billno,billstatus,salestatus,bizdate,bizorgid,salebranchid,member,cashier,saler,basebilltype) VALUES
 (21,'FP1','C','S',CURRENT_DATE-4,100,201,601,501,505,1041360915058186240),
 (22,'FP2','C','S',CURRENT_DATE-3,100,202,602,502,506,1041369524181794816),
 (23,'FP3','C','S',CURRENT_DATE-2,100,201,601,501,505,1041368594703054848),
 (24,'FP4','C','S',CURRENT_DATE-2,100,201,601,501,505,1041371160258149376);
-- Booking orders: BK2 is confirmed, BK3 a retail sale (kept), BK4 a reservation.
INSERT INTO ocpos_saleorder (id,billno,billstatus,bizdate,bizorgid,salebranchid,member,cashier,basebilltype,notconfirm) VALUES
 (31,'BK1','C',CURRENT_DATE-6,100,201,601,501,1041367443022673920,FALSE),
 (32,'BK2','C',CURRENT_DATE-6,100,201,601,501,1041367443022673920,TRUE),
 (33,'BK3','C',CURRENT_DATE-5,100,202,602,502,1041360915058186240,TRUE),
 (34,'BK4','C',CURRENT_DATE-5,100,202,602,502,1041368841512679424,FALSE);
INSERT INTO ocpos_saleorder_goodsentryentity (id,parentid,goodsid,goodssaler,isbook,ispresent,balamount,finalpayment,
 receivedfinalpayment,norecefinalamount,refundfinalamount,saleqty,discountprice,deposit,expectfinalamount,
 receexpectfinalamount,noreceexpectfinalamount,tosalesqty,retqty) VALUES
 (4201,11,801,NULL,NULL,NULL,0,0,0,0,0,0,0,0,0,0,0,0,0),(4202,12,801,NULL,NULL,NULL,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (4203,13,802,NULL,NULL,NULL,0,0,0,0,0,0,0,0,0,0,0,0,0),
 (4001,21,801,505,FALSE,FALSE,300,100,40,60,0,3,100,0,0,0,0,0,0),(4002,21,802,505,FALSE,FALSE,90,0,0,0,0,1,90,0,0,0,0,0,0),
 (4003,21,802,505,TRUE,FALSE,90,50,0,50,0,1,90,0,0,0,0,0,0),(4004,22,802,506,FALSE,FALSE,240,80,80,0,0,2,120,0,0,0,0,0,0),
 (4005,22,801,506,FALSE,FALSE,60,20,0,20,0,1,60,0,0,0,0,0,0),(4006,23,802,505,FALSE,FALSE,120,10,0,10,5,1,120,0,0,0,0,0,0),
 (4007,24,801,505,FALSE,FALSE,50,10,0,10,0,1,50,0,0,0,0,0,0),
 (4101,31,801,505,TRUE,FALSE,50,0,0,0,0,2,25,10,40,15,25,1,1),(4102,31,802,505,TRUE,TRUE,0,0,0,0,0,1,0,0,0,0,0,0,0),
 (4103,32,801,505,TRUE,FALSE,25,0,0,0,0,1,25,5,20,0,20,0,0),(4104,33,802,506,TRUE,FALSE,120,0,0,0,0,1,120,20,100,0,100,0,1),
 (4105,34,801,506,TRUE,FALSE,25,0,0,0,0,1,25,5,20,0,20,0,0);
-- Delivery details: 1026065142993238016 not delivered, 1026078976696892416 and 1026079259451832320
-- delivered, 1112809419290298368 stopped; sign status A/B unsigned, C partly, D signed.
INSERT INTO ocpos_saleorder_goodsentryentity_salesorderdelivery (id,parentid,deliverystatus,signstatus) VALUES
 (5201,4201,1026078976696892416,'D'),(5202,4201,1026065142993238016,'A'),(5203,4202,1026079259451832320,'D'),
 (5204,4203,1026065142993238016,'B'),(5001,4001,1112809419290298368,'D'),(5002,4001,1026078976696892416,''),
 (5004,4004,1026078976696892416,'D'),(5005,4004,1026079259451832320,'D'),(5006,4005,1026065142993238016,'A'),
 (5007,4006,1026065142993238016,'C'),(5008,4006,1026078976696892416,'C'),
 (5101,4101,1026078976696892416,NULL),(5102,4101,1026065142993238016,NULL);
