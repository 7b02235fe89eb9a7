/*
 * Maps a detailed discount statistics row: the base mapper fills fields by column name, then the
 * rawDailyStatisticData array column is turned into a list of daily DAO objects through Jackson
 * and attached.
 */
package su.obvaza.clickhouse.statistic.util;

import com.clickhouse.jdbc.types.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

import su.obvaza.clickhouse.statistic.dao.DiscountDetailedStatisticsDao;
import su.obvaza.clickhouse.statistic.dao.DiscountStatisticsDao;

@Slf4j
public class CustomBeanPropertyRowMapper extends BeanPropertyRowMapper<DiscountDetailedStatisticsDao> {

    private final ObjectMapper objectMapper = new ObjectMapper();

    public CustomBeanPropertyRowMapper() {
        super(DiscountDetailedStatisticsDao.class);
        // Lets Jackson fill java.time fields of the daily DAO.
        objectMapper.registerModule(new JavaTimeModule());
    }

    @Override
    public DiscountDetailedStatisticsDao mapRow(ResultSet rs, int rowNumber) throws SQLException {
        var result = super.mapRow(rs, rowNumber);
        // The column must hold a ClickHouse array; its elements come back as plain objects.
        Object[] rawData = (Object[]) ((Array) rs.getObject("rawDailyStatisticData")).getArray();
        List discData = objectMapper.convertValue(rawData, List.class);
        // Each element is converted on its own, since converting to List alone leaves untyped
        // items.
        List<DiscountStatisticsDao> dailyStatisticData = (List<DiscountStatisticsDao>) discData.stream()
                .map(item -> objectMapper.convertValue(item, DiscountStatisticsDao.class))
                .toList();

        if (result != null) {
            result.setDailyStatisticData(dailyStatisticData);
        }

        return result;
    }
}
