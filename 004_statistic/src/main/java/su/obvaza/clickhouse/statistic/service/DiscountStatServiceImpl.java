/*
 * Runs discount statistics queries against ClickHouse through the injected named-parameter JDBC
 * template and maps the rows onto result objects, keeping no state of its own beyond that
 * template. getShortStats turns its string arguments into typed values under the :discCode, :dTime
 * and :dateStart placeholders. getDetailedStats and export pass filter.toMap() to queries that
 * read :dateFrom, :dateTo, :discCode and :storeIds, so that map must carry those keys. export
 * picks both the SQL and the CSV layout from the export type and returns UTF-8 CSV bytes, or an
 * empty array when no rows come back.
 */
package su.obvaza.clickhouse.statistic.service;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.CollectionUtils;

import su.obvaza.clickhouse.csv.CsvViewStrategy;
import su.obvaza.clickhouse.csv.PojoToCsvConverter;
import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;
import su.obvaza.clickhouse.statistic.domain.DiscountStatisticFilter;
import su.obvaza.clickhouse.statistic.domain.ExportTypeDomain;
import su.obvaza.clickhouse.statistic.util.CustomBeanPropertyRowMapper;

/**
 * Lombok builds the constructor from the single final field, so the JDBC template is the only
 * dependency that has to be supplied.
 */
@Slf4j
@RequiredArgsConstructor
public class DiscountStatServiceImpl implements DiscountStatService {

    /**
     * These keys must match the placeholder names in SHORT_STATISTIC_QUERY exactly; the other
     * queries take their parameters from the filter's map instead.
     */
    private static final String DISC_CODE = "discCode";
    private static final String D_TIME = "dTime";
    private static final String DATE_START = "dateStart";

    /**
     * Yields one row for one discount code over the window from dateStart up to but not including
     * dTime plus one day, so dTime itself is included. When :dateStart is null, the window starts
     * 30 days before dTime, giving 31 days, and averageDocumentAmount divides by that day count.
     * Discount lines are first grouped per documentid, so a receipt with several discount lines
     * counts once. Example: 37 discounted receipts among 200 closed documents gives floor(0.185,
     * 4) times 100, which is 18.5.
     */
    private static final String SHORT_STATISTIC_QUERY = """
            WITH
                toString(:discCode) AS discCode,
                toDate(parseDateTimeBestEffort(:dTime)) AS dTime,
                ifNull(
                    toDate(parseDateTimeBestEffort(:dateStart)),
                    dTime - INTERVAL 30 DAY
                ) AS dateStart,
                dTime + INTERVAL 1 DAY AS dateEnd,
            
                -- Total documents (all)
                total_docs AS (
                    SELECT count() AS doc_count
                    FROM documents_warehouse.document d
                    INNER JOIN documents_warehouse.workshift w
                        ON w.workshiftid = d.workshiftid
                    WHERE
                        w.time_end >= dateStart
                        AND w.time_end < dateEnd
                        AND d.closed = 1
                        AND d.doctype = 1
                ),
            
                -- Discount documents stats
                discount_stats AS (
                    SELECT
                        count() AS documentAmount,
                        sum(discsum) AS totalDiscountSum,
                        avg(doc_sumb) AS avg_sumb
                    FROM (
                        SELECT
                            documentid,
                            any(doc_sumb) AS doc_sumb,
                            sum(discsum) AS discsum
                        FROM showcase.discount_statistic ds
                        WHERE
                            ds.disccode = discCode
                            AND ds.dtime >= dateStart
                            AND ds.dtime < dateEnd
                        GROUP BY documentid
                    )
                )
            
            SELECT
                ds.documentAmount,
                td.doc_count,
            
                -- Safe average (avoid NaN)
                floor(if(isFinite(ds.avg_sumb), ds.avg_sumb, 0), 2) AS averageDocumentSum,
                if(ds.documentAmount > 0, ds.documentAmount/dateDiff('day', dateStart, dateEnd), 0) AS averageDocumentAmount,
                if(ds.documentAmount > 0, ds.totalDiscountSum/ds.documentAmount, 0) AS documentDiscountSum,
            
                ds.totalDiscountSum,
            
                -- Safe share calculation
                100 * if(
                    td.doc_count > 0,
                    floor(ds.documentAmount / td.doc_count, 4),
                    0
                ) AS documentSharePercent
            
            FROM discount_stats ds
            CROSS JOIN total_docs td
            """;

    /**
     * Builds per-day figures and folds them into one summary row. The date_to + 1 bound makes
     * dateTo inclusive, and a null or empty storeIds list means every store. Only days that have
     * discount receipts appear, and a day with no matching total gets ratio 0 through the
     * doc_count guard. dyn is 0 on the first day and otherwise the change from the previous day's
     * ratio. Example: ratios 10, 12.5 and 11 give dyn 0, 2.5 and -1.5, so the maximum increase is
     * 2.5, the maximum decrease is -1.5 and positiveDaysCount is 1.
     */
    private static final String DISCOUNT_DETAILED_STATISTIC_QUERY = """
            WITH
                toDate(toString(:dateFrom)) AS date_from,
                toDate(toString(:dateTo)) AS date_to,
                toString(:discCode) AS disc_code,
                :storeIds AS shopIds,
            
                -- 1. total docs per day
                total_docs AS (
                    SELECT
                        toDate(w.time_end) AS day,
                        count() AS doc_count
                    FROM documents_warehouse.document d
                    INNER JOIN documents_warehouse.workshift w
                        ON w.workshiftid = d.workshiftid
                    WHERE
                        w.time_end >= date_from
                        AND w.time_end < date_to + 1
                        AND d.closed = 1
                        AND d.doctype = 1
                        AND (
                            isNull(shopIds)
                            OR empty(shopIds)
                            OR w.storeId IN shopIds
                        )
                    GROUP BY day
                ),
            
                discount_docs AS (
                    SELECT
                        day,
                        count() AS receipt_count,
                        sum(discsum) AS discount_sum,
                        avg(doc_sumb) AS avg_sum,
                        sum(doc_sumb) AS docssumb
                    FROM (
                        SELECT
                            documentid,
                            toDate(dtime) AS day,
                            any(doc_sumb) AS doc_sumb,
                            sum(discsum) AS discsum
                        FROM showcase.discount_statistic ds
                        WHERE
                            ds.disccode = disc_code
                            AND ds.dtime >= date_from
                            AND ds.dtime < date_to + 1
                            AND (
                                isNull(shopIds)
                                OR empty(shopIds)
                                OR storeId IN shopIds
                            )
                        GROUP BY documentid, day
                    )
                    GROUP BY day
                    ORDER BY day
                ),
            
                daily AS (
                    SELECT
                        t.doc_count as doc_count,
                        d.day,
                        receipt_count,
                        avg_sum,
                        docssumb,
                        discount_sum,
                        100 * if(
                            t.doc_count > 0,
                            toDecimal32(receipt_count / t.doc_count, 4),
                            0
                        ) AS ratio
                    FROM discount_docs d
                    LEFT JOIN total_docs t USING (day)
                ),
            
                daily_with_dyn AS (
                    SELECT
                        *,
                        if(
                            row_number() OVER (ORDER BY day) = 1,
                            0,
                            toDecimal32(
                                ratio - lagInFrame(ratio, 1) OVER (ORDER BY day),
                                4
                            )
                        ) AS dyn
                    FROM daily
                )
            
            SELECT
                -- global metrics
                if(
                    sum(receipt_count) == 0,
                    0,
                    floor(sum(docssumb) / sum(receipt_count), 2)
                ) AS totalAvgDocumentSum,
                countIf(dyn > 0) AS positiveDaysCount,
                count() AS totalDaysCount,
                100 * toDecimal32(if(sum(doc_count) > 0, sum(receipt_count)/sum(doc_count), 0), 4) AS totalAvgDiscountedSalesPercent,
                 -- max ratio day
                argMax(day, ratio) AS maxDiscountDayDate,
                max(ratio) AS maxDiscountDayPercent,
            
                -- max growth
                argMax(day, dyn) AS maxDiscountIncreaseDate,
                max(dyn) AS maxDiscountIncreasePercent,
            
                -- max decrease (skip first row)
                argMin(day, dyn) AS maxDiscountDecreaseDate,
                min(dyn) AS maxDiscountDecreasePercent,
                sum(discount_sum) AS totalDiscountSum,
                sum(receipt_count) AS totalDocumentCount,
            
                -- daily array
                groupArray(
                    map(
                        'day', toString(day),
                        'documentAmount', toString(receipt_count),
                        'averageDocumentSum', toString(round(avg_sum, 2)),
                        'totalDiscountSum', toString(discount_sum),
                        'documentSharePercent', toString(round(ratio, 4)),
                        'dailyDiscountDynamicPercent',
                            toString(round(ifNull(dyn, 0), 4))
                    )
                ) AS rawDailyStatisticData
            
            FROM daily_with_dyn
            """;

    /**
     * Same filters and inclusive date bounds as the detailed query, but documents are counted and
     * joined per day and store together, so each row is one store on one day. The share is
     * discounted receipts over that store's own closed documents. Store names come from the shops
     * dictionary, with the fallback text used when an id is missing there. Rows are ordered by day
     * and then store id, and there is no day-to-day dynamic column.
     */
    private static final  String EXPORT_DISCOUNT_STATISTIC_BY_SHOP_QUERY = """
                    WITH
                                            toDate(toString(:dateFrom)) AS date_from,
                                            toDate(toString(:dateTo)) AS date_to,
                                            toString(:discCode) AS disc_code,
                                            :storeIds AS shopIds,
                                        -- 1. total docs per day
                                        total_docs AS (
                                            SELECT
                                                toDate(w.time_end) AS day, w.storeId as storeId, count() AS doc_count
                                            FROM documents_warehouse.document d
                                            INNER JOIN documents_warehouse.workshift w ON w.workshiftid = d.workshiftid
                                            WHERE w.time_end >= date_from AND w.time_end < date_to + 1
                                                AND d.closed = 1 AND d.doctype = 1
                                                AND (isNull(shopIds) OR empty(shopIds) OR w.storeId IN shopIds)
                                            GROUP BY day, w.storeId
                                            ORDER BY day, w.storeId
                                        ),
                                        discount_docs AS (
                                            SELECT day, storeId, count() AS receipt_count, sum(discsum) AS discount_sum, avg(doc_sumb) AS avg_sum, sum(doc_sumb) AS docssumb
                                            FROM (
                                                SELECT documentid, toDate(dtime) AS day, storeId, any(doc_sumb) AS doc_sumb, sum(discsum) AS discsum
                                                FROM showcase.discount_statistic ds
                                                WHERE ds.disccode = disc_code AND ds.dtime >= date_from
                                                    AND ds.dtime < date_to + 1 AND (isNull(shopIds) OR empty(shopIds) OR storeId IN shopIds)
                                                GROUP BY documentid, day, storeId
                                            )
                                            GROUP BY day, storeId
                                            ORDER BY day, storeId),
                                        daily AS (
                                            SELECT d.day, storeId, receipt_count, avg_sum, docssumb, discount_sum,
                                                100 * if(t.doc_count > 0, toDecimal32(receipt_count / t.doc_count, 4), 0) AS ratio
                                            FROM discount_docs d
                                            LEFT JOIN total_docs t USING(day, storeId)
                                        )
                                        SELECT
                                            day,
                                            dictGetOrDefault(dictionaries.shops, 'name', storeId, 'Неизвестно') AS shop,
                                            receipt_count AS documentAmount,
                                            floor(avg_sum, 2) AS averageDocumentSum,
                                            discount_sum AS totalDiscountSum,
                                            ratio AS documentSharePercent
                                        FROM daily
                                        ORDER BY day, storeId;
            """;

    /**
     * Per-day rows across all selected stores, in day order, with the same share calculation as
     * the detailed query. The day-to-day change is floored to 2 decimals here rather than kept to
     * 4, so exported dynamics can differ slightly from the rawDailyStatisticData values of the
     * detailed query.
     */
    private static final String EXPORT_DISCOUNT_STATISTIC_SUMMARY_QUERY =
            """
WITH
                                             toDate(toString(:dateFrom)) AS date_from,
                                             toDate(toString(:dateTo)) AS date_to,
                                             toString(:discCode) AS disc_code,
                                             :storeIds AS shopIds,
                                         -- 1. total docs per day
                                         total_docs AS (
                                             SELECT
                                                 toDate(w.time_end) AS day, count() AS doc_count
                                             FROM documents_warehouse.document d
                                             INNER JOIN documents_warehouse.workshift w ON w.workshiftid = d.workshiftid
                                             WHERE w.time_end >= date_from AND w.time_end < date_to + 1
                                                 AND d.closed = 1 AND d.doctype = 1
                                                 AND (isNull(shopIds) OR empty(shopIds) OR w.storeId IN shopIds)
                                             GROUP BY day
                                             ORDER BY day
                                         ),
                                         discount_docs AS (
                                             SELECT day, count() AS receipt_count, sum(discsum) AS discount_sum, avg(doc_sumb) AS avg_sum, sum(doc_sumb) AS docssumb
                                             FROM (
                                                 SELECT documentid, toDate(dtime) AS day, any(doc_sumb) AS doc_sumb, sum(discsum) AS discsum
                                                 FROM showcase.discount_statistic ds
                                                 WHERE ds.disccode = disc_code AND ds.dtime >= date_from
                                                     AND ds.dtime < date_to + 1 AND (isNull(shopIds) OR empty(shopIds) OR storeId IN shopIds)
                                                 GROUP BY documentid, day
                                             )
                                             GROUP BY day
                                             ORDER BY day),
                                         daily AS (
                                             SELECT d.day, receipt_count, avg_sum, docssumb, discount_sum,
                                                 100 * if(t.doc_count > 0, toDecimal32(receipt_count / t.doc_count, 4), 0) AS ratio
                                             FROM discount_docs d
                                             LEFT JOIN total_docs t USING(day)
                                         ),
                                         daily_with_dyn AS ( SELECT *, if( row_number() OVER (ORDER BY day) = 1, 0, floor(ratio - lagInFrame(ratio, 1) OVER (ORDER BY day), 2) ) AS dyn FROM daily )
                                         SELECT
                                             day,
                                             receipt_count AS documentAmount,
                                             round(avg_sum, 2) AS averageDocumentSum,
                                             discount_sum AS totalDiscountSum,
                                             ratio AS documentSharePercent,
                                             ifNull(dyn, 0) AS dailyDiscountDynamicPercent
                                         FROM daily_with_dyn
                                         ORDER BY day;

""";

    /**
     * Every method only reads through this template, so the service holds no mutable state between
     * calls.
     */
    private final NamedParameterJdbcTemplate clickhouseJdbcTemplate;


    /**
     * Both dates are parsed before querying, so a malformed date fails with DateTimeParseException
     * and a non-numeric code fails with NumberFormatException, each before any SQL runs.
     */
    @Override
    public DiscountStatisticsDao getShortStats(String discCode, String dTime, String dateStart) {
        Map<String, Object> params = new HashMap<>();
        // The code is bound as an int even though the SQL wraps it in toString before comparing it
        // with disccode, so leading zeros or other non-numeric forms are lost or rejected at this
        // point.
        params.put(DISC_CODE, Integer.parseInt(discCode));
        params.put(D_TIME, LocalDate.parse(dTime, DateTimeFormatter.ISO_DATE));
        // A null or empty dateStart binds null, which lets the SQL ifNull fall back to 30 days
        // before dTime.
        params.put(DATE_START, StringUtils.isNotEmpty(dateStart)
                ? LocalDate.parse(dateStart, DateTimeFormatter.ISO_DATE)
                : null);

        // queryForObject needs exactly one row; the query cross-joins two aggregate subqueries
        // with no GROUP BY, so it returns a single row even when nothing matches.
        // BeanPropertyRowMapper matches column aliases such as documentAmount and doc_count to
        // bean properties, turning underscore names into camelCase.
        return clickhouseJdbcTemplate
                .queryForObject(SHORT_STATISTIC_QUERY, params, BeanPropertyRowMapper.newInstance(DiscountStatisticsDao.class));
    }

    @Override
    public DiscountDetailedStatisticsDao getDetailedStats(DiscountStatisticFilter filter) {
        // The detailed query returns at most one summary row, and the custom mapper is used
        // because that row includes the rawDailyStatisticData array of maps alongside the plain
        // columns.
        List<DiscountDetailedStatisticsDao> res = clickhouseJdbcTemplate.query(
                DISCOUNT_DETAILED_STATISTIC_QUERY,
                filter.toMap(),
                new CustomBeanPropertyRowMapper()
        );
        // Callers get an empty result object rather than null when no row is returned.
        if (CollectionUtils.isEmpty(res)) return new DiscountDetailedStatisticsDao();
        return CollectionUtils.firstElement(res);
    }

    @Override
    public byte[] export(DiscountStatisticFilter filter, ExportTypeDomain exportTypeDomain) {
        // Objects.equals keeps this null-safe: a null or any non-SHOP type selects the summary
        // query.
        String query = Objects.equals(ExportTypeDomain.SHOP, exportTypeDomain)
                ? EXPORT_DISCOUNT_STATISTIC_BY_SHOP_QUERY
                : EXPORT_DISCOUNT_STATISTIC_SUMMARY_QUERY;
        // Both export queries alias their columns to DiscountStatisticsDao property names, so one
        // row class serves both layouts. Properties with no matching column, such as shop in the
        // summary export, are left unset.
        List<DiscountStatisticsDao> data = clickhouseJdbcTemplate.query(
                query,
                filter.toMap(),
                new BeanPropertyRowMapper<>(DiscountStatisticsDao.class)
        );
        // An empty list ends the export with a zero-length array instead of a CSV that has only a
        // header, and the filter values are logged to help trace why nothing matched.
        if (CollectionUtils.isEmpty(data)) {
            log.info("No data found for query: disccode {}, from {} to {}, storeId {}", filter.discCode(), filter.startDate(), filter.endDate(), filter.storeIds());
            return new byte[0];
        }
        // This must make the same choice as the query selection above so the CSV layout matches
        // the columns that were fetched; a null type falls through to GENERAL here as well.
        CsvViewStrategy csvViewVersion = ExportTypeDomain.SHOP.equals(exportTypeDomain)
                ? CsvViewStrategy.BY_SHOP
                : CsvViewStrategy.GENERAL;
        // The CSV text is encoded as UTF-8 so that non-ASCII text, such as the Cyrillic fallback
        // shop name, survives in the byte output.
        return PojoToCsvConverter.convertToCsv(data, DiscountStatisticsDao.class, csvViewVersion)
                .getBytes(StandardCharsets.UTF_8);
    }
}
