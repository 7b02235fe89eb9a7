package su.obvaza.clickhouse.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Класс, подключающий к проекту файл настроек {clickhouse-api-consul.properties}
 *
 */
@Configuration
@PropertySource({ "classpath:clickhouse-api-consul.properties" })
public class ConsulConfig {

}
