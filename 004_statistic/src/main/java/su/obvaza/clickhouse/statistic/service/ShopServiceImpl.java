/*
 * Loads shops from ClickHouse with one fixed query, turning each returned row into a ShopDao of
 * its id and name text.
 */
package su.obvaza.clickhouse.statistic.service;

import com.clickhouse.client.api.Client;

import java.util.List;

import lombok.AllArgsConstructor;

import su.obvaza.clickhouse.statistic.dao.ShopDao;

@AllArgsConstructor
public class ShopServiceImpl implements ShopService {
    /**
     * The name filter drops the row named 'All' from the result.
     */
    private static final String SHOP_QUERY = "SELECT id, name FROM `dictionaries`.shops where name != 'All'";

    private final Client clickHouseClient;

    @Override
    public List<ShopDao> getShops() {
        try {
            // queryAll loads every row before mapping, and toList returns a list that cannot be
            // modified.
            return clickHouseClient.queryAll(SHOP_QUERY)
                    .stream()
                    .map(rs -> new ShopDao(
                            rs.getString("id"),
                            rs.getString("name")
                    ))
                    .toList();
        } catch (Exception e) {
            // Any query or mapping failure is thrown on, so callers tell an error apart from no
            // shops.
            throw new IllegalStateException("Failed to load shops", e);
        }
    }
}
