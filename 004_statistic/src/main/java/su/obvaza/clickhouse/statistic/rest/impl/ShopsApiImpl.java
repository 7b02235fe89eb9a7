/*
 * Serves the shop list: fetches ShopDao records from ShopService, maps them to Shop DTOs and
 * returns them with status 200.
 */
package su.obvaza.clickhouse.statistic.rest.impl;

import java.util.List;

import lombok.AllArgsConstructor;

import org.mapstruct.factory.Mappers;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

import su.obvaza.clickhouse.statistic.configuration.StatisticCondition;
import su.obvaza.clickhouse.statistic.dao.ShopDao;
import su.obvaza.clickhouse.statistic.rest.api.ShopsApi;
import su.obvaza.clickhouse.statistic.rest.dto.Shop;
import su.obvaza.clickhouse.statistic.rest.impl.mapper.ShopMapper;
import su.obvaza.clickhouse.statistic.service.ShopService;

@StatisticCondition
@RestController
@AllArgsConstructor
public class ShopsApiImpl implements ShopsApi {
    /**
     * A static MapStruct mapper is obtained once and shared across calls. Lombok's generated
     * constructor covers only shopService, the one instance field.
     */
    private static final ShopMapper shopMapper = Mappers.getMapper(ShopMapper.class);
    private final ShopService shopService;

    @Override
    public ResponseEntity<List<Shop>> getShops() {
        List<ShopDao> shops = shopService.getShops();
        List<Shop> dtoShops = shopMapper.toDto(shops);
        // Answers 200, with an empty list when there are no shops; a failed query is an error.
        return new ResponseEntity<>(dtoShops, HttpStatus.OK);
    }
}
