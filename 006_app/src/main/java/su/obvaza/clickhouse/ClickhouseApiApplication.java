/*
 * Starts the Spring Boot application with scheduling enabled, so scheduled methods in the scanned
 * beans run.
 */
package su.obvaza.clickhouse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class ClickhouseApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(ClickhouseApiApplication.class, args);
    }
}
