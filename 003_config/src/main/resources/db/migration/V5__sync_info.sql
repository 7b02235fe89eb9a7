-- Transfer state per table and status: the latest row of each pair stays after FINAL, so the last
-- SUCCESS is kept beside later states.
CREATE TABLE IF NOT EXISTS default.sync_info
(
    table_name String,
    status String,
    retry_count Int32,
    message Nullable(String),
    last_sync_time Nullable(DateTime('UTC')),
    update_time DateTime64(3) DEFAULT now64(3)
)
ENGINE = ReplacingMergeTree(update_time)
ORDER BY (table_name, status);
