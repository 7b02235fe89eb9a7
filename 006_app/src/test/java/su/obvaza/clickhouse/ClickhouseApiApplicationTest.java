/*
 * Boots the whole service and checks that Flyway applied six migrations, that documents_warehouse
 * and mysql_connectors hold 35 tables each, and that key tables exist in showcase, dictionaries
 * and default. It then builds a second Flyway from the same beans and finds nothing pending, so
 * running the migrations again at startup applies nothing new.
 */
package su.obvaza.clickhouse;

import static org.assertj.core.api.Assertions.assertThat;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.clickhouse.datasource.config.FlyWayConfiguration;
import su.obvaza.clickhouse.datasource.config.properties.ClickhouseDictionariesDataSourceProperties;
import su.obvaza.clickhouse.datasource.config.properties.DocumentsDataSourceProperties;

class ClickhouseApiApplicationTest extends ServiceTest {

    @Autowired
    private Flyway flyway;

    @Autowired
    private DataSource clickhouseDataSource;

    @Autowired
    private DocumentsDataSourceProperties documentsProperties;

    @Autowired
    private ClickhouseDictionariesDataSourceProperties dictionariesProperties;

    @Test
    void startsOnTheMigratedSchemaAndStartsAgainOnIt() {
        // hasSize(6) pins the migration count, so adding a migration means raising this number and
        // the one in the second check.
        assertThat(flyway.info().applied()).hasSize(6).allMatch(m -> m.getState().isApplied());
        assertThat(count("documents_warehouse")).isEqualTo(35);
        assertThat(count("mysql_connectors")).isEqualTo(35);
        assertThat(clickhouse().queryForList("SELECT database || '.' || name FROM system.tables"
                + " WHERE database IN ('showcase', 'dictionaries', 'default')", String.class))
                .contains("showcase.discount_statistic", "dictionaries.shops", "default.sync_info");

        // Calls the configuration method directly, outside Spring, with the same data source and
        // property beans that the context used.
        Flyway again = new FlyWayConfiguration().flyway(clickhouseDataSource, documentsProperties, dictionariesProperties);
        assertThat(again.info().pending()).isEmpty();
        assertThat(again.info().applied()).hasSize(6);
    }

    private long count(String database) {
        // system.tables holds one row per table, so the count is the number of tables in that
        // database.
        return clickhouse().queryForObject("SELECT count() FROM system.tables WHERE database = ?", Long.class, database);
    }
}
