/*
 * Holds the connection settings for the dictionaries source and exposes them as "cs."-prefixed
 * Flyway placeholders.
 */
package su.obvaza.clickhouse.datasource.config.properties;

import java.util.Map;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "clickhouse.dictionaries.cs")
@Setter
public class ClickhouseDictionariesDataSourceProperties {

    @Value("${host:127.0.0.1}")
    private String host;

    @Value("${port:38051}")
    private Integer port;

    @Value("${user:admin}")
    private String user;

    @Value("${password:}")
    private String password;

    /**
     * Map.of rejects null values and port.toString() fails on null, so each field must be set or
     * toMap throws.
     */
    public Map<String, String> toMap() {
        return Map.of(
                "cs.host", host,
                "cs.port", port.toString(),
                "cs.user", user,
                "cs.password", password
        );
    }

}
