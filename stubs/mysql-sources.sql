-- Stand-in for the outside MySQL servers, run against MariaDB: the documents database that ClickHouse
-- reads as mysql_connectors, the cash server's (cs) shop table behind dictionaries.shops, and the
-- user ClickHouse connects with. Tables only, beside the cs row named 'All'.
CREATE DATABASE IF NOT EXISTS documents;

CREATE DATABASE IF NOT EXISTS cs;

CREATE TABLE IF NOT EXISTS cs.shops
(
    id VARCHAR(64) NOT NULL,
    name VARCHAR(255) NOT NULL,
    PRIMARY KEY (id)
);

INSERT IGNORE INTO cs.shops (id, name) VALUES ('0', 'All');

CREATE USER IF NOT EXISTS 'clickhouse'@'localhost' IDENTIFIED BY 'clickhouse';
CREATE USER IF NOT EXISTS 'clickhouse'@'%' IDENTIFIED BY 'clickhouse';
GRANT SELECT ON documents.* TO 'clickhouse'@'localhost', 'clickhouse'@'%';
GRANT SELECT ON cs.* TO 'clickhouse'@'localhost', 'clickhouse'@'%';

CREATE TABLE IF NOT EXISTS documents.additionalprice
(
    additionalpriceid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (additionalpriceid)
);

CREATE TABLE IF NOT EXISTS documents.alcosetitem
(
    alcosetitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (alcosetitemid)
);

CREATE TABLE IF NOT EXISTS documents.aspectitem
(
    aspectitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (aspectitemid)
);

CREATE TABLE IF NOT EXISTS documents.bonusitem
(
    bonusitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (bonusitemid)
);

CREATE TABLE IF NOT EXISTS documents.button
(
    buttonid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (buttonid)
);

CREATE TABLE IF NOT EXISTS documents.carditem
(
    carditemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (carditemid)
);

CREATE TABLE IF NOT EXISTS documents.cashierresponse
(
    cashierresponseid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (cashierresponseid)
);

CREATE TABLE IF NOT EXISTS documents.certificate
(
    certificateid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (certificateid)
);

CREATE TABLE IF NOT EXISTS documents.client
(
    clientid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (clientid)
);

CREATE TABLE IF NOT EXISTS documents.consultant
(
    consultantid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (consultantid)
);

CREATE TABLE IF NOT EXISTS documents.couponitem
(
    couponitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (couponitemid)
);

CREATE TABLE IF NOT EXISTS documents.crights
(
    crightsid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (crightsid)
);

CREATE TABLE IF NOT EXISTS documents.department
(
    departmentid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (departmentid)
);

CREATE TABLE IF NOT EXISTS documents.discitem
(
    discitemid BIGINT NOT NULL,
    goodsitemid BIGINT,
    disccode VARCHAR(255),
    discsum DECIMAL(18,2),
    discname VARCHAR(255),
    dtime DATETIME,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (discitemid)
);

CREATE TABLE IF NOT EXISTS documents.document
(
    documentid BIGINT NOT NULL,
    workshiftid BIGINT,
    doctype BIGINT,
    closed BIGINT,
    sumb DECIMAL(18,2),
    time_end DATETIME,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (documentid)
);

CREATE TABLE IF NOT EXISTS documents.excisemarks
(
    excisemarksid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (excisemarksid)
);

CREATE TABLE IF NOT EXISTS documents.failedinput
(
    failedinputid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (failedinputid)
);

CREATE TABLE IF NOT EXISTS documents.failedmoneyitem
(
    failedmoneyitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (failedmoneyitemid)
);

CREATE TABLE IF NOT EXISTS documents.fiscaldocument
(
    fiscaldocumentid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (fiscaldocumentid)
);

CREATE TABLE IF NOT EXISTS documents.gift
(
    giftid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (giftid)
);

CREATE TABLE IF NOT EXISTS documents.goodsitem
(
    goodsitemid BIGINT NOT NULL,
    cashcode BIGINT,
    documentid BIGINT,
    deptcode BIGINT,
    scode BIGINT,
    ttime DATETIME,
    opcode BIGINT,
    status BIGINT,
    bcode VARCHAR(255),
    name VARCHAR(255),
    articul VARCHAR(255),
    measure VARCHAR(255),
    bcode_mode BIGINT,
    bcode_main VARCHAR(255),
    bquant DECIMAL(18,3),
    bquant_mode BIGINT,
    ost_modif BIGINT,
    cquant DECIMAL(18,3),
    pricetype BIGINT,
    pricevcode VARCHAR(255),
    price DECIMAL(18,2),
    minprice DECIMAL(18,2),
    pricei DECIMAL(18,2),
    price_mode BIGINT,
    tindex BIGINT,
    disc_perc DECIMAL(18,2),
    disc_abs DECIMAL(18,2),
    sumi DECIMAL(18,2),
    sumb DECIMAL(18,2),
    sumn DECIMAL(18,2),
    sume DECIMAL(18,2),
    vatcode1 BIGINT,
    vatrate1 DECIMAL(18,2),
    vatsum1 DECIMAL(18,2),
    vatcode2 BIGINT,
    vatrate2 DECIMAL(18,2),
    vatsum2 DECIMAL(18,2),
    vatcode3 BIGINT,
    vatrate3 DECIMAL(18,2),
    vatsum3 DECIMAL(18,2),
    vatcode4 BIGINT,
    vatrate4 DECIMAL(18,2),
    vatsum4 DECIMAL(18,2),
    vatcode5 BIGINT,
    vatrate5 DECIMAL(18,2),
    vatsum5 DECIMAL(18,2),
    c_link BIGINT,
    code VARCHAR(255),
    posnum BIGINT,
    frnum BIGINT,
    extendetoptions VARCHAR(255),
    opid BIGINT,
    buttonid BIGINT,
    paymentitemid BIGINT,
    departmentid BIGINT,
    taramode BIGINT,
    taracapacity DECIMAL(18,3),
    extdocid VARCHAR(255),
    additionaldata VARCHAR(255),
    reverseoperation BIGINT,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    aspectschemecode BIGINT,
    aspectvaluesetcode VARCHAR(255),
    excisemark VARCHAR(255),
    inn VARCHAR(255),
    kpp VARCHAR(255),
    alcoholpercent DECIMAL(18,3),
    tags TEXT,
    consultantid BIGINT,
    alctypecode BIGINT,
    alcocode VARCHAR(255),
    additionalexcisemark VARCHAR(255),
    packingprice DECIMAL(18,2),
    additionalbarcode VARCHAR(255),
    paymentobject BIGINT,
    paymentmethod BIGINT,
    minretailprice DECIMAL(18,2),
    customsdeclarationnumber VARCHAR(255),
    manufacturercountrycode VARCHAR(255),
    pricedoctype BIGINT,
    excisetype BIGINT,
    prepackaged BIGINT,
    ntin VARCHAR(255),
    checkmarkresult BIGINT,
    markingcode VARCHAR(255),
    inputrawdata VARCHAR(255),
    ownertype BIGINT,
    groupcode VARCHAR(255),
    groupname VARCHAR(255),
    expirationdate DATETIME,
    pricedocid VARCHAR(255),
    PRIMARY KEY (goodsitemid)
);

CREATE TABLE IF NOT EXISTS documents.kkm
(
    kkmid BIGINT NOT NULL,
    kkmnum BIGINT,
    producercode VARCHAR(255),
    producername VARCHAR(255),
    modelnum VARCHAR(255),
    modelname VARCHAR(255),
    serialnum VARCHAR(255),
    sumprotectedbeg DECIMAL(18,2),
    sumprotectedend DECIMAL(18,2),
    sumcashbeg DECIMAL(18,2),
    sumcashend DECIMAL(18,2),
    sumgain DECIMAL(18,2),
    countsale BIGINT,
    sumsale DECIMAL(18,2),
    sumsaleeklz DECIMAL(18,2),
    sumsalebypayment1 DECIMAL(18,2),
    sumsalebypayment2 DECIMAL(18,2),
    sumsalebypayment3 DECIMAL(18,2),
    sumsalebypayment4 DECIMAL(18,2),
    sumsalebypayment5 DECIMAL(18,2),
    sumsalebypayment6 DECIMAL(18,2),
    countback BIGINT,
    sumback DECIMAL(18,2),
    sumbackeklz DECIMAL(18,2),
    sumbackbypayment1 DECIMAL(18,2),
    sumbackbypayment2 DECIMAL(18,2),
    sumbackbypayment3 DECIMAL(18,2),
    sumbackbypayment4 DECIMAL(18,2),
    sumbackbypayment5 DECIMAL(18,2),
    sumbackbypayment6 DECIMAL(18,2),
    paymentname1 VARCHAR(255),
    paymentname2 VARCHAR(255),
    paymentname3 VARCHAR(255),
    paymentname4 VARCHAR(255),
    paymentname5 VARCHAR(255),
    paymentname6 VARCHAR(255),
    summoneyin DECIMAL(18,2),
    countmoneyin BIGINT,
    summoneyout DECIMAL(18,2),
    countmoneyout BIGINT,
    crashed BIT(1),
    sumsaledept1 DECIMAL(18,2),
    sumsaledept2 DECIMAL(18,2),
    sumsaledept3 DECIMAL(18,2),
    sumsaledept4 DECIMAL(18,2),
    sumsaledept5 DECIMAL(18,2),
    sumsaledept6 DECIMAL(18,2),
    sumsaledept7 DECIMAL(18,2),
    sumsaledept8 DECIMAL(18,2),
    sumsaledept9 DECIMAL(18,2),
    sumsaledept10 DECIMAL(18,2),
    sumsaledept11 DECIMAL(18,2),
    sumsaledept12 DECIMAL(18,2),
    sumsaledept13 DECIMAL(18,2),
    sumsaledept14 DECIMAL(18,2),
    sumsaledept15 DECIMAL(18,2),
    sumsaledept16 DECIMAL(18,2),
    sumbackdept1 DECIMAL(18,2),
    sumbackdept2 DECIMAL(18,2),
    sumbackdept3 DECIMAL(18,2),
    sumbackdept4 DECIMAL(18,2),
    sumbackdept5 DECIMAL(18,2),
    sumbackdept6 DECIMAL(18,2),
    sumbackdept7 DECIMAL(18,2),
    sumbackdept8 DECIMAL(18,2),
    sumbackdept9 DECIMAL(18,2),
    sumbackdept10 DECIMAL(18,2),
    sumbackdept11 DECIMAL(18,2),
    sumbackdept12 DECIMAL(18,2),
    sumbackdept13 DECIMAL(18,2),
    sumbackdept14 DECIMAL(18,2),
    sumbackdept15 DECIMAL(18,2),
    sumbackdept16 DECIMAL(18,2),
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    workshiftid BIGINT,
    shiftnumkkm BIGINT,
    unsenddoccount BIGINT,
    unsenddocdate DATETIME,
    fnnumber VARCHAR(255),
    PRIMARY KEY (kkmid)
);

CREATE TABLE IF NOT EXISTS documents.medicine
(
    medicineid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (medicineid)
);

CREATE TABLE IF NOT EXISTS documents.moneyitem
(
    moneyitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (moneyitemid)
);

CREATE TABLE IF NOT EXISTS documents.noteitem
(
    noteitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (noteitemid)
);

CREATE TABLE IF NOT EXISTS documents.organization
(
    organizationid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (organizationid)
);

CREATE TABLE IF NOT EXISTS documents.partialmark
(
    partialmarkid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (partialmarkid)
);

CREATE TABLE IF NOT EXISTS documents.paymentitem
(
    paymentitemid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (paymentitemid)
);

CREATE TABLE IF NOT EXISTS documents.report
(
    reportid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (reportid)
);

CREATE TABLE IF NOT EXISTS documents.securitylog
(
    securitylogid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (securitylogid)
);

CREATE TABLE IF NOT EXISTS documents.softcheckstatus
(
    softcheckstatusid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (softcheckstatusid)
);

CREATE TABLE IF NOT EXISTS documents.stornogoodsitem
(
    stornogoodsitemid BIGINT NOT NULL,
    cashcode BIGINT,
    documentid BIGINT,
    deptcode BIGINT,
    scode BIGINT,
    tstime DATETIME,
    timestorno DATETIME,
    opcode BIGINT,
    status BIGINT,
    bcode VARCHAR(255),
    name VARCHAR(255),
    articul VARCHAR(255),
    measure VARCHAR(255),
    bcode_mode BIGINT,
    bcode_main VARCHAR(255),
    bquant DECIMAL(18,3),
    bquant_mode BIGINT,
    ost_modif BIGINT,
    cquant DECIMAL(18,3),
    pricetype BIGINT,
    pricevcode VARCHAR(255),
    price DECIMAL(18,2),
    minprice DECIMAL(18,2),
    pricei DECIMAL(18,2),
    price_mode BIGINT,
    tsindex BIGINT,
    disc_perc DECIMAL(18,2),
    disc_abs DECIMAL(18,2),
    sumi DECIMAL(18,2),
    sumb DECIMAL(18,2),
    sumn DECIMAL(18,2),
    sume DECIMAL(18,2),
    vatcode1 BIGINT,
    vatrate1 DECIMAL(18,2),
    vatsum1 DECIMAL(18,2),
    vatcode2 BIGINT,
    vatrate2 DECIMAL(18,2),
    vatsum2 DECIMAL(18,2),
    vatcode3 BIGINT,
    vatrate3 DECIMAL(18,2),
    vatsum3 DECIMAL(18,2),
    vatcode4 BIGINT,
    vatrate4 DECIMAL(18,2),
    vatsum4 DECIMAL(18,2),
    vatcode5 BIGINT,
    vatrate5 DECIMAL(18,2),
    vatsum5 DECIMAL(18,2),
    c_link BIGINT,
    code VARCHAR(255),
    posnum BIGINT,
    frnum BIGINT,
    extendetoptions VARCHAR(255),
    opid BIGINT,
    buttonid BIGINT,
    paymentitemid BIGINT,
    departmentid BIGINT,
    taramode BIGINT,
    taracapacity DECIMAL(18,3),
    extdocid VARCHAR(255),
    additionaldata VARCHAR(255),
    reverseoperation BIGINT,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    aspectschemecode BIGINT,
    aspectvaluesetcode VARCHAR(255),
    excisemark VARCHAR(255),
    inn VARCHAR(255),
    kpp VARCHAR(255),
    alcoholpercent DECIMAL(18,3),
    consultantid BIGINT,
    alctypecode BIGINT,
    additionalexcisemark VARCHAR(255),
    packingprice DECIMAL(18,2),
    additionalbarcode VARCHAR(255),
    tags TEXT,
    paymentobject BIGINT,
    paymentmethod BIGINT,
    minretailprice DECIMAL(18,2),
    customsdeclarationnumber VARCHAR(255),
    manufacturercountrycode VARCHAR(255),
    pricedoctype BIGINT,
    excisetype BIGINT,
    prepackaged BIGINT,
    ntin VARCHAR(255),
    checkmarkresult BIGINT,
    markingcode VARCHAR(255),
    inputrawdata VARCHAR(255),
    ownertype BIGINT,
    expirationdate DATETIME,
    pricedocid VARCHAR(255),
    groupname VARCHAR(255),
    groupcode VARCHAR(255),
    PRIMARY KEY (stornogoodsitemid)
);

CREATE TABLE IF NOT EXISTS documents.supplier
(
    supplierid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (supplierid)
);

CREATE TABLE IF NOT EXISTS documents.users
(
    usersid BIGINT NOT NULL,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (usersid)
);

CREATE TABLE IF NOT EXISTS documents.workshift
(
    workshiftid BIGINT NOT NULL,
    storeId VARCHAR(255),
    shiftnum BIGINT,
    cashcode BIGINT,
    time_end DATETIME,
    update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    PRIMARY KEY (workshiftid)
);
