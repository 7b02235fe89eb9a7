/*
 * Declares GET /shops, which returns the list of shops as a JSON array.
 */
package su.obvaza.clickhouse.statistic.rest.api;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;

import su.obvaza.clickhouse.statistic.rest.dto.Shop;

public interface ShopsApi {

    /**
     * GET /shops : Список магазинов
     */
    @GetMapping(value = "/shops", produces = "application/json")
    ResponseEntity<List<Shop>> getShops();
}
