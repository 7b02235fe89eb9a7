/*
 * Registers two service beans as a Spring Boot auto-configuration that loads only when
 * StatisticCondition matches. The discount statistics service is built on a
 * NamedParameterJdbcTemplate, and the shop service on the ClickHouse Java client. Both must be
 * beans in the context.
 */
package su.obvaza.clickhouse.statistic.configuration;

import com.clickhouse.client.api.Client;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import su.obvaza.clickhouse.statistic.service.DiscountStatService;
import su.obvaza.clickhouse.statistic.service.DiscountStatServiceImpl;
import su.obvaza.clickhouse.statistic.service.ShopService;
import su.obvaza.clickhouse.statistic.service.ShopServiceImpl;

@AutoConfiguration
@StatisticCondition
public class DiscountStatisticConfiguration {

    @Bean
    public DiscountStatService discountStatService(NamedParameterJdbcTemplate clickhouseJdbcTemplate) {
        // If several NamedParameterJdbcTemplate beans exist, Spring can fall back to matching the
        // parameter name clickhouseJdbcTemplate against a bean name.
        return new DiscountStatServiceImpl(clickhouseJdbcTemplate);
    }

    @Bean
    public ShopService shopService(Client clickhouseClient) {
        // The Client is injected by type in the same way as the template above.
        return new ShopServiceImpl(clickhouseClient);
    }
}
