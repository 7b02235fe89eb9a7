package su.obvaza.clickhouse.datasource.config.properties;

import java.util.Map;

import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The MySQL documents database that ClickHouse reads through the mysql_connectors database.
 */
@ConfigurationProperties(prefix = "clickhouse.documents")
@Setter
public class DocumentsDataSourceProperties {

    private String host;

    private Integer port;

    private String database;

    private String user;

    private String password;

    /**
     * Map.of rejects null values, so every field must be set. Keys carry the "mysql." prefix used
     * by Flyway placeholders.
     */
    public Map<String, String> toMap() {
        return Map.of(
                "mysql.host", host,
                "mysql.port", port.toString(),
                "mysql.database", database,
                "mysql.user", user,
                "mysql.password", password
        );
    }

}
