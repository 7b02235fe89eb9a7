#!/usr/bin/env bash
# Starts the stand-ins this service needs on this machine: MariaDB playing the outside MySQL
# servers (documents database, cash server "cs"), with stubs/mysql-sources.sql applied, and the
# ClickHouse stand-in of stubs/clickhouse on 127.0.0.1:${CLICKHOUSE_PORT:-8123}, in the background.
# --fresh stops a stand-in this script started before and empties its data directory first.
set -euo pipefail
cd "$(dirname "$0")"

if ! mysqladmin -uroot ping >/dev/null 2>&1; then
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    for _ in $(seq 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot < mysql-sources.sql

cd clickhouse
export CLICKHOUSE_PORT="${CLICKHOUSE_PORT:-8123}" CLICKHOUSE_DATA="${CLICKHOUSE_DATA:-$PWD/data}"
[ -d node_modules/chdb ] || npm install --no-audit --no-fund
if [ "${1:-}" = "--fresh" ]; then
    [ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null && sleep 1
    rm -rf "$CLICKHOUSE_DATA"
fi
if ! curl -sf "http://127.0.0.1:$CLICKHOUSE_PORT/ping" >/dev/null; then
    nohup node server.js > server.log 2>&1 &
    echo $! > server.pid
    for _ in $(seq 60); do curl -sf "http://127.0.0.1:$CLICKHOUSE_PORT/ping" >/dev/null && break; sleep 1; done
fi
curl -sf "http://127.0.0.1:$CLICKHOUSE_PORT/ping" >/dev/null || { cat server.log; exit 1; }
