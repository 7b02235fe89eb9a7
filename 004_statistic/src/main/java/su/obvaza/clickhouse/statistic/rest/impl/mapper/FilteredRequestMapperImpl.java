/*
 * Turns a REST filtered request into its domain record: the filter map is copied, and each sort
 * order is rebuilt as an OrderDomain with its direction translated between the two enum types.
 * Nulls pass through as nulls at each level, and an unknown direction constant raises an
 * exception.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import su.obvaza.clickhouse.statistic.rest.dto.FilteredRequest;
import su.obvaza.clickhouse.statistic.rest.dto.Order;
import su.obvaza.clickhouse.statistic.rest.impl.domain.FilteredRequestDomain;
import su.obvaza.clickhouse.statistic.rest.impl.domain.OrderDomain;

public class FilteredRequestMapperImpl implements FilteredRequestMapper{

    @Override
    public FilteredRequestDomain toDomain(FilteredRequest request) {
        if ( request == null ) {
            return null;
        }

        Map<String, Object> filter = null;
        List<OrderDomain> sort = null;

        Map<String, Object> map = request.getFilter();
        if ( map != null ) {
            // A LinkedHashMap copy keeps the request's key order and lets putFilterItem add keys
            // without touching the request's own map.
            filter = new LinkedHashMap<String, Object>( map );
        }
        // A null sort list stays null; otherwise order is kept, e.g. [price ASC, name DESC] stays
        // in that sequence.
        sort = orderListToOrderDomainList( request.getSort() );

        FilteredRequestDomain filteredRequestDomain = new FilteredRequestDomain( filter, sort );

        return filteredRequestDomain;
    }

    @Override
    public OrderDomain toDomain(Order value) {
        if ( value == null ) {
            return null;
        }

        OrderDomain.DirectionEnum direction = null;
        String property = null;

        direction = directionEnumToDirectionEnum( value.getDirection() );
        property = value.getProperty();

        OrderDomain orderDomain = new OrderDomain( direction, property );

        return orderDomain;
    }

    protected List<OrderDomain> orderListToOrderDomainList(List<Order> list) {
        if ( list == null ) {
            return null;
        }

        List<OrderDomain> list1 = new ArrayList<OrderDomain>( list.size() );
        for ( Order order : list ) {
            list1.add( toDomain( order ) );
        }

        return list1;
    }

    protected OrderDomain.DirectionEnum directionEnumToDirectionEnum(Order.DirectionEnum directionEnum) {
        if ( directionEnum == null ) {
            return null;
        }

        OrderDomain.DirectionEnum directionEnum1;

        switch ( directionEnum ) {
            case ASC: directionEnum1 = OrderDomain.DirectionEnum.ASC;
                break;
            case DESC: directionEnum1 = OrderDomain.DirectionEnum.DESC;
                break;
            // Reached only if the source enum holds a constant other than ASC or DESC; conversion
            // then stops with an IllegalArgumentException rather than guessing a direction.
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + directionEnum );
        }

        return directionEnum1;
    }
}
