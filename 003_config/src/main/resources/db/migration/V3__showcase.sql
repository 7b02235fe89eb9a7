-- Discounted goods items of closed documents, in the column order of the inserts that fill it.
CREATE TABLE IF NOT EXISTS showcase.discount_statistic
(
    storeId String,
    storeName String,
    shiftnum Int64,
    cashcode Int64,
    documentid Int64,
    doc_sumb Decimal(18, 2),
    goodsitemid Int64,
    bcode String,
    name String,
    price Decimal(18, 2),
    cquant Decimal(18, 3),
    sumi Decimal(18, 2),
    sumb Decimal(18, 2),
    ttime DateTime,
    disccode String,
    discsum Decimal(18, 2),
    discname String,
    dtime DateTime
)
ENGINE = ReplacingMergeTree
ORDER BY (storeId, documentid, goodsitemid, disccode);
