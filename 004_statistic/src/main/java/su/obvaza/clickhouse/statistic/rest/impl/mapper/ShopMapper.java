/*
 * Declares conversion of a shop DAO list into a list of REST shop DTOs.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import java.util.List;

import org.mapstruct.Mapper;

import su.obvaza.clickhouse.statistic.dao.ShopDao;
import su.obvaza.clickhouse.statistic.rest.dto.Shop;

@Mapper
public interface ShopMapper {
    List<Shop> toDto(List<ShopDao> shopDaos);
}
