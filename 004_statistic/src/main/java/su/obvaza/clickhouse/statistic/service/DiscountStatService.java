package su.obvaza.clickhouse.statistic.service;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.domain.DiscountStatisticFilter;
import su.obvaza.clickhouse.statistic.domain.ExportTypeDomain;

public interface DiscountStatService {
    /**
     * Summary statistics for one shop between from and to, both passed as strings.
     */
    DiscountStatisticsDao getShortStats(String shopId, String from, String to);

    DiscountDetailedStatisticsDao getDetailedStats(DiscountStatisticFilter filter);

    /**
     * Returns the export as raw bytes in the format selected by exportType.
     */
    byte[] export(DiscountStatisticFilter filter, ExportTypeDomain exportType);
}
