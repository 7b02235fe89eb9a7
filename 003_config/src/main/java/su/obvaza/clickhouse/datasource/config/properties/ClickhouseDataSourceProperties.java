package su.obvaza.clickhouse.datasource.config.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Connection settings shared by the ClickHouse JDBC source and the client-v2 client.
 */
@ConfigurationProperties(prefix = "clickhouse.datasource")
@Getter
@Setter
public class ClickhouseDataSourceProperties {

    private String host;

    private Integer port;

    private String username;

    private String password;

    private String driverClassName;

}
