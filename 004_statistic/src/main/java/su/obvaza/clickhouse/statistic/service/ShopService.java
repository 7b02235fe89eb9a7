/*
 * Contract for fetching shops as a list of ShopDao records.
 */
package su.obvaza.clickhouse.statistic.service;

import java.util.List;

import su.obvaza.clickhouse.statistic.dao.ShopDao;

public interface ShopService {
    List<ShopDao> getShops();
}
