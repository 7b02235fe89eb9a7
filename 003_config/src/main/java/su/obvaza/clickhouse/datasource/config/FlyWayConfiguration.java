/*
 * Runs Flyway migrations against the ClickHouse DataSource while building the flyway bean, so the
 * schema is migrated before any bean that depends on it. Migration scripts may reference
 * placeholders taken from the documents and dictionaries properties.
 */
package su.obvaza.clickhouse.datasource.config;

import java.util.HashMap;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import su.obvaza.clickhouse.datasource.config.properties.ClickhouseDictionariesDataSourceProperties;
import su.obvaza.clickhouse.datasource.config.properties.DocumentsDataSourceProperties;

@Configuration
@EnableConfigurationProperties({ClickhouseDictionariesDataSourceProperties.class, DocumentsDataSourceProperties.class})
public class FlyWayConfiguration {

    // Spring picks the DataSource bean by type and, when several exist, falls back to the
    // parameter name clickhouseDataSource.
    @Bean
    @ConditionalOnBean(DataSource.class)
    public Flyway flyway(DataSource clickhouseDataSource,
            DocumentsDataSourceProperties mySqlDataSourceProperties,
            ClickhouseDictionariesDataSourceProperties dictionariesProperties) {

        // The map is copied into a HashMap because toMap can return an immutable Map.of result
        // that putAll cannot modify.
        var placeholders = new HashMap<String, String>(mySqlDataSourceProperties.toMap());
        // On a duplicate key, the dictionaries value replaces the documents value.
        placeholders.putAll(dictionariesProperties.toMap());
        Flyway flyway = Flyway.configure()
                .locations("db/migration", "db/migration/mysql")
                .schemas("default")
                .dataSource(clickhouseDataSource)
                .baselineOnMigrate(true)
                .placeholders(placeholders)
                .outOfOrder(true)
                .load();
        // repair runs first so that failed entries and checksum mismatches in the history table do
        // not make migrate fail.
        flyway.repair();
        flyway.migrate();
        return flyway;
    }

}
