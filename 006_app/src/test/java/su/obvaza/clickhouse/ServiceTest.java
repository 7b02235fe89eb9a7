package su.obvaza.clickhouse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The service on a random port against the stand-ins of stubs/ (ClickHouse on 8123, MariaDB on
 * 3306), with a MariaDB connection for the source rows the tests put there.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTest {

    protected static final JdbcTemplate mysql =
            new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/documents", "root", ""));

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    private NamedParameterJdbcTemplate clickhouseJdbcTemplate;

    protected JdbcTemplate clickhouse() {
        return clickhouseJdbcTemplate.getJdbcTemplate();
    }

    /** Empties ClickHouse tables, "documents." and "cs." ones (but the shop 'All') in MariaDB. */
    protected void truncate(String... tables) {
        for (String table : tables) {
            if (table.equals("cs.shops")) {
                mysql.update("DELETE FROM cs.shops WHERE name <> 'All'");
            } else if (table.startsWith("documents.")) {
                mysql.update("TRUNCATE TABLE " + table);
            } else {
                clickhouse().execute("TRUNCATE TABLE " + table);
            }
        }
    }

    /** Inserts rows into a ClickHouse table, the values bound as parameters. */
    protected void insert(String table, String columns, Object[]... rows) {
        String marks = columns.replaceAll("[^,]+", "?");
        for (Object[] row : rows) {
            clickhouse().update("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", row);
        }
    }

    /** Fills the cash server's shops and reloads the dictionary that reads them. */
    protected void shops(String... idAndName) {
        truncate("cs.shops");
        for (int i = 0; i < idAndName.length; i += 2) {
            mysql.update("INSERT INTO cs.shops (id, name) VALUES (?, ?)", idAndName[i], idAndName[i + 1]);
        }
        clickhouse().execute("SYSTEM RELOAD DICTIONARY dictionaries.shops");
    }
}
