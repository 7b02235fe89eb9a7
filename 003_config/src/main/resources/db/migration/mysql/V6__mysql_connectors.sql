-- The documents database, read through ClickHouse's MySQL database engine.
CREATE DATABASE IF NOT EXISTS mysql_connectors
ENGINE = MySQL('${mysql.host}:${mysql.port}', '${mysql.database}', '${mysql.user}', '${mysql.password}');
