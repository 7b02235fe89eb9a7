/*
 * Pairs a filter map with a sort list; the fluent helpers change those collections in place and
 * return this same record.
 */
package su.obvaza.clickhouse.statistic.rest.impl.domain;

import java.util.List;
import java.util.Map;

public record FilteredRequestDomain(Map<String, Object> filter, List<OrderDomain> sort) {
    public FilteredRequestDomain putFilterItem(String key, Object filterItem) {
        filter.put(key, filterItem);
        return this;
    }

    public FilteredRequestDomain addSortItem(OrderDomain sortItem) {
        sort.add(sortItem);
        return this;
    }
}
