/*
 * Declares how an incoming filtered request and each of its sort orders become domain objects;
 * FilteredRequestMapperImpl fills both overloads, the request one delegating per order.
 */
package su.obvaza.clickhouse.statistic.rest.impl.mapper;

import org.mapstruct.Mapper;

import su.obvaza.clickhouse.statistic.rest.dto.FilteredRequest;
import su.obvaza.clickhouse.statistic.rest.dto.Order;
import su.obvaza.clickhouse.statistic.rest.impl.domain.FilteredRequestDomain;
import su.obvaza.clickhouse.statistic.rest.impl.domain.OrderDomain;

@Mapper
public interface FilteredRequestMapper {
    FilteredRequestDomain toDomain(FilteredRequest request);

    OrderDomain toDomain(Order order);
}
