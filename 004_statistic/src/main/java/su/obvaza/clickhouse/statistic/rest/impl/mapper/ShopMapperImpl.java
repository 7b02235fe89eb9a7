/*
 * Converts shop DAO records to REST DTOs one by one, copying id and name, keeping list order and
 * passing nulls through.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.clickhouse.statistic.dao.ShopDao;
import su.obvaza.clickhouse.statistic.rest.dto.Shop;

public class ShopMapperImpl implements ShopMapper {

    @Override
    public List<Shop> toDto(List<ShopDao> shopDaos) {
        // A null list gives null; a null element becomes a null entry in the result.
        if ( shopDaos == null ) {
            return null;
        }

        List<Shop> list = new ArrayList<Shop>( shopDaos.size() );
        for ( ShopDao shopDao : shopDaos ) {
            list.add( shopDaoToShop( shopDao ) );
        }

        return list;
    }

    protected Shop shopDaoToShop(ShopDao shopDao) {
        if ( shopDao == null ) {
            return null;
        }

        Shop shop = new Shop();

        shop.setId( shopDao.id() );
        shop.setName( shopDao.name() );

        return shop;
    }
}
