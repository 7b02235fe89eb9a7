/*
 * Builds the ClickHouse access beans from one ClickhouseDataSourceProperties instance: a JDBC
 * DataSource, a NamedParameterJdbcTemplate over it, and a native HTTP Client. Both connection
 * paths share host, port and credentials but use different databases: JDBC targets "default" and
 * the Client targets "documents_warehouse".
 */
package su.obvaza.clickhouse.datasource.config;

import com.clickhouse.client.api.Client;
import com.clickhouse.client.api.enums.Protocol;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import su.obvaza.clickhouse.datasource.config.properties.ClickhouseDataSourceProperties;

@Configuration
@EnableConfigurationProperties(ClickhouseDataSourceProperties.class)
public class ClickhouseConnectionConfig {

    @Bean
    public DataSource clickhouseDataSource(ClickhouseDataSourceProperties props) {
        return DataSourceBuilder.create()
                .type(DriverManagerDataSource.class)
                .url(String.format("jdbc:clickhouse://%s:%s/default", props.getHost(), props.getPort()))
                .username(props.getUsername())
                .password(props.getPassword())
                .driverClassName(props.getDriverClassName())
                .build();
    }

    /**
     * The qualifier pins the template to the clickhouseDataSource bean even if other DataSource
     * beans are registered.
     */
    @Bean
    public NamedParameterJdbcTemplate clickhouseJdbcTemplate(@Qualifier("clickhouseDataSource") DataSource dataSource) {
        return new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * The endpoint is plain HTTP because the last addEndpoint argument, the secure flag, is false.
     */
    @Bean
    @Qualifier("client")
    public Client clickhouseClient(ClickhouseDataSourceProperties properties) {
        return new Client.Builder().setUsername(properties.getUsername())
                .setPassword(properties.getPassword())
                .addEndpoint(Protocol.HTTP, properties.getHost(), properties.getPort(), false)
                .setDefaultDatabase("documents_warehouse")
                .build();
    }

}
