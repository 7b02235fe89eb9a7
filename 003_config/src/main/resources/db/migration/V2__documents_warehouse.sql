-- One table per *TableTransferProcessing that copies from mysql_connectors: its key, update_time and the
-- columns the service's SQL reads; goodsitem, stornogoodsitem and kkm hold their insert lists. Rows copied
-- again collapse to the latest update_time on OPTIMIZE ... FINAL.

CREATE TABLE IF NOT EXISTS documents_warehouse.additionalprice
(
    additionalpriceid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY additionalpriceid;

CREATE TABLE IF NOT EXISTS documents_warehouse.alcosetitem
(
    alcosetitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY alcosetitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.aspectitem
(
    aspectitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY aspectitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.bonusitem
(
    bonusitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY bonusitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.button
(
    buttonid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY buttonid;

CREATE TABLE IF NOT EXISTS documents_warehouse.carditem
(
    carditemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY carditemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.cashierresponse
(
    cashierresponseid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY cashierresponseid;

CREATE TABLE IF NOT EXISTS documents_warehouse.certificate
(
    certificateid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY certificateid;

CREATE TABLE IF NOT EXISTS documents_warehouse.client
(
    clientid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY clientid;

CREATE TABLE IF NOT EXISTS documents_warehouse.consultant
(
    consultantid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY consultantid;

CREATE TABLE IF NOT EXISTS documents_warehouse.couponitem
(
    couponitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY couponitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.crights
(
    crightsid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY crightsid;

CREATE TABLE IF NOT EXISTS documents_warehouse.department
(
    departmentid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY departmentid;

CREATE TABLE IF NOT EXISTS documents_warehouse.discitem
(
    discitemid Int64,
    goodsitemid Int64,
    disccode String,
    discsum Decimal(18, 2),
    discname String,
    dtime DateTime,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY discitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.document
(
    documentid Int64,
    workshiftid Int64,
    doctype Int64,
    closed Int64,
    sumb Decimal(18, 2),
    time_end DateTime,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY documentid;

CREATE TABLE IF NOT EXISTS documents_warehouse.excisemarks
(
    excisemarksid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY excisemarksid;

CREATE TABLE IF NOT EXISTS documents_warehouse.failedinput
(
    failedinputid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY failedinputid;

CREATE TABLE IF NOT EXISTS documents_warehouse.failedmoneyitem
(
    failedmoneyitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY failedmoneyitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.fiscaldocument
(
    fiscaldocumentid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY fiscaldocumentid;

CREATE TABLE IF NOT EXISTS documents_warehouse.gift
(
    giftid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY giftid;

CREATE TABLE IF NOT EXISTS documents_warehouse.goodsitem
(
    goodsitemid Int64,
    cashcode Int64,
    documentid Int64,
    deptcode Int64,
    scode Int64,
    ttime DateTime,
    opcode Int64,
    status Int64,
    bcode String,
    name String,
    articul String,
    measure String,
    bcode_mode Int64,
    bcode_main String,
    bquant Decimal(18, 3),
    bquant_mode Int64,
    ost_modif Int64,
    cquant Decimal(18, 3),
    pricetype Int64,
    pricevcode String,
    price Decimal(18, 2),
    minprice Decimal(18, 2),
    pricei Decimal(18, 2),
    price_mode Int64,
    tindex Int64,
    disc_perc Decimal(18, 2),
    disc_abs Decimal(18, 2),
    sumi Decimal(18, 2),
    sumb Decimal(18, 2),
    sumn Decimal(18, 2),
    sume Decimal(18, 2),
    vatcode1 Int64,
    vatrate1 Decimal(18, 2),
    vatsum1 Decimal(18, 2),
    vatcode2 Int64,
    vatrate2 Decimal(18, 2),
    vatsum2 Decimal(18, 2),
    vatcode3 Int64,
    vatrate3 Decimal(18, 2),
    vatsum3 Decimal(18, 2),
    vatcode4 Int64,
    vatrate4 Decimal(18, 2),
    vatsum4 Decimal(18, 2),
    vatcode5 Int64,
    vatrate5 Decimal(18, 2),
    vatsum5 Decimal(18, 2),
    c_link Int64,
    code String,
    posnum Int64,
    frnum Int64,
    extendetoptions String,
    opid Int64,
    buttonid Int64,
    paymentitemid Int64,
    departmentid Int64,
    taramode Int64,
    taracapacity Decimal(18, 3),
    extdocid String,
    additionaldata String,
    reverseoperation Int64,
    update_time DateTime64(3),
    aspectschemecode Int64,
    aspectvaluesetcode String,
    excisemark String,
    inn String,
    kpp String,
    alcoholpercent Decimal(18, 3),
    tags Array(String),
    consultantid Int64,
    alctypecode Int64,
    alcocode String,
    additionalexcisemark String,
    packingprice Decimal(18, 2),
    additionalbarcode String,
    paymentobject Int64,
    paymentmethod Int64,
    minretailprice Decimal(18, 2),
    customsdeclarationnumber String,
    manufacturercountrycode String,
    pricedoctype Int64,
    excisetype Int64,
    prepackaged Int64,
    ntin String,
    checkmarkresult Int64,
    markingcode String,
    inputrawdata String,
    ownertype Int64,
    groupcode String,
    groupname String,
    expirationdate DateTime,
    pricedocid String
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY goodsitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.kkm
(
    kkmid Int64,
    kkmnum Int64,
    producercode String,
    producername String,
    modelnum String,
    modelname String,
    serialnum String,
    sumprotectedbeg Decimal(18, 2),
    sumprotectedend Decimal(18, 2),
    sumcashbeg Decimal(18, 2),
    sumcashend Decimal(18, 2),
    sumgain Decimal(18, 2),
    countsale Int64,
    sumsale Decimal(18, 2),
    sumsaleeklz Decimal(18, 2),
    sumsalebypayment1 Decimal(18, 2),
    sumsalebypayment2 Decimal(18, 2),
    sumsalebypayment3 Decimal(18, 2),
    sumsalebypayment4 Decimal(18, 2),
    sumsalebypayment5 Decimal(18, 2),
    sumsalebypayment6 Decimal(18, 2),
    countback Int64,
    sumback Decimal(18, 2),
    sumbackeklz Decimal(18, 2),
    sumbackbypayment1 Decimal(18, 2),
    sumbackbypayment2 Decimal(18, 2),
    sumbackbypayment3 Decimal(18, 2),
    sumbackbypayment4 Decimal(18, 2),
    sumbackbypayment5 Decimal(18, 2),
    sumbackbypayment6 Decimal(18, 2),
    paymentname1 String,
    paymentname2 String,
    paymentname3 String,
    paymentname4 String,
    paymentname5 String,
    paymentname6 String,
    summoneyin Decimal(18, 2),
    countmoneyin Int64,
    summoneyout Decimal(18, 2),
    countmoneyout Int64,
    crashed UInt8,
    sumsaledept1 Decimal(18, 2),
    sumsaledept2 Decimal(18, 2),
    sumsaledept3 Decimal(18, 2),
    sumsaledept4 Decimal(18, 2),
    sumsaledept5 Decimal(18, 2),
    sumsaledept6 Decimal(18, 2),
    sumsaledept7 Decimal(18, 2),
    sumsaledept8 Decimal(18, 2),
    sumsaledept9 Decimal(18, 2),
    sumsaledept10 Decimal(18, 2),
    sumsaledept11 Decimal(18, 2),
    sumsaledept12 Decimal(18, 2),
    sumsaledept13 Decimal(18, 2),
    sumsaledept14 Decimal(18, 2),
    sumsaledept15 Decimal(18, 2),
    sumsaledept16 Decimal(18, 2),
    sumbackdept1 Decimal(18, 2),
    sumbackdept2 Decimal(18, 2),
    sumbackdept3 Decimal(18, 2),
    sumbackdept4 Decimal(18, 2),
    sumbackdept5 Decimal(18, 2),
    sumbackdept6 Decimal(18, 2),
    sumbackdept7 Decimal(18, 2),
    sumbackdept8 Decimal(18, 2),
    sumbackdept9 Decimal(18, 2),
    sumbackdept10 Decimal(18, 2),
    sumbackdept11 Decimal(18, 2),
    sumbackdept12 Decimal(18, 2),
    sumbackdept13 Decimal(18, 2),
    sumbackdept14 Decimal(18, 2),
    sumbackdept15 Decimal(18, 2),
    sumbackdept16 Decimal(18, 2),
    update_time DateTime64(3),
    workshiftid Int64,
    shiftnumkkm Int64,
    unsenddoccount Int64,
    unsenddocdate DateTime,
    fnnumber String
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY kkmid;

CREATE TABLE IF NOT EXISTS documents_warehouse.medicine
(
    medicineid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY medicineid;

CREATE TABLE IF NOT EXISTS documents_warehouse.moneyitem
(
    moneyitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY moneyitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.noteitem
(
    noteitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY noteitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.organization
(
    organizationid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY organizationid;

CREATE TABLE IF NOT EXISTS documents_warehouse.partialmark
(
    partialmarkid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY partialmarkid;

CREATE TABLE IF NOT EXISTS documents_warehouse.paymentitem
(
    paymentitemid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY paymentitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.report
(
    reportid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY reportid;

CREATE TABLE IF NOT EXISTS documents_warehouse.securitylog
(
    securitylogid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY securitylogid;

CREATE TABLE IF NOT EXISTS documents_warehouse.softcheckstatus
(
    softcheckstatusid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY softcheckstatusid;

CREATE TABLE IF NOT EXISTS documents_warehouse.stornogoodsitem
(
    stornogoodsitemid Int64,
    cashcode Int64,
    documentid Int64,
    deptcode Int64,
    scode Int64,
    tstime DateTime,
    timestorno DateTime,
    opcode Int64,
    status Int64,
    bcode String,
    name String,
    articul String,
    measure String,
    bcode_mode Int64,
    bcode_main String,
    bquant Decimal(18, 3),
    bquant_mode Int64,
    ost_modif Int64,
    cquant Decimal(18, 3),
    pricetype Int64,
    pricevcode String,
    price Decimal(18, 2),
    minprice Decimal(18, 2),
    pricei Decimal(18, 2),
    price_mode Int64,
    tsindex Int64,
    disc_perc Decimal(18, 2),
    disc_abs Decimal(18, 2),
    sumi Decimal(18, 2),
    sumb Decimal(18, 2),
    sumn Decimal(18, 2),
    sume Decimal(18, 2),
    vatcode1 Int64,
    vatrate1 Decimal(18, 2),
    vatsum1 Decimal(18, 2),
    vatcode2 Int64,
    vatrate2 Decimal(18, 2),
    vatsum2 Decimal(18, 2),
    vatcode3 Int64,
    vatrate3 Decimal(18, 2),
    vatsum3 Decimal(18, 2),
    vatcode4 Int64,
    vatrate4 Decimal(18, 2),
    vatsum4 Decimal(18, 2),
    vatcode5 Int64,
    vatrate5 Decimal(18, 2),
    vatsum5 Decimal(18, 2),
    c_link Int64,
    code String,
    posnum Int64,
    frnum Int64,
    extendetoptions String,
    opid Int64,
    buttonid Int64,
    paymentitemid Int64,
    departmentid Int64,
    taramode Int64,
    taracapacity Decimal(18, 3),
    extdocid String,
    additionaldata String,
    reverseoperation Int64,
    update_time DateTime64(3),
    aspectschemecode Int64,
    aspectvaluesetcode String,
    excisemark String,
    inn String,
    kpp String,
    alcoholpercent Decimal(18, 3),
    consultantid Int64,
    alctypecode Int64,
    additionalexcisemark String,
    packingprice Decimal(18, 2),
    additionalbarcode String,
    tags Array(String),
    paymentobject Int64,
    paymentmethod Int64,
    minretailprice Decimal(18, 2),
    customsdeclarationnumber String,
    manufacturercountrycode String,
    pricedoctype Int64,
    excisetype Int64,
    prepackaged Int64,
    ntin String,
    checkmarkresult Int64,
    markingcode String,
    inputrawdata String,
    ownertype Int64,
    expirationdate DateTime,
    pricedocid String,
    groupname String,
    groupcode String
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY stornogoodsitemid;

CREATE TABLE IF NOT EXISTS documents_warehouse.supplier
(
    supplierid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY supplierid;

CREATE TABLE IF NOT EXISTS documents_warehouse.users
(
    usersid Int64,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY usersid;

CREATE TABLE IF NOT EXISTS documents_warehouse.workshift
(
    workshiftid Int64,
    storeId String,
    shiftnum Int64,
    cashcode Int64,
    time_end DateTime,
    update_time DateTime64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY workshiftid;
