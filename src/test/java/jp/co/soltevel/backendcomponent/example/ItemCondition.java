/*
 * Search condition for items. The four overridden getters give the repository its paging, column
 * selection and sort order. The remaining properties, named after Item's properties, become WHERE
 * conditions. ModelUtilityTest shows the rules: a null, an empty string or an empty collection is
 * skipped, while 0 is kept, and a missing or out-of-range limit or offset falls back to 20 or 0.
 */
package jp.co.soltevel.backendcomponent.example;

import java.util.Collection;

import jp.co.soltevel.backendcomponent.model.SqlConditionModelInterface;

import org.springframework.data.domain.Sort;

/**
 * 例: 商品の検索条件. 条件フィールドはエンティティのプロパティ名とする.
 */
public class ItemCondition implements SqlConditionModelInterface {

    private Long limit;
    private Long offset;
    private Collection<String> selectFields;
    private Collection<Sort.Order> orders;
    /**
     * A collection, so the repository filters with IN. ItemController fills it from the
     * comma-separated ids parameter.
     */
    private Collection<Long> id;
    private Long accountId;
    /**
     * Compared for equality by search, or as a pattern with "*" wildcards by searchByPartialMatch.
     */
    private String name;
    private Integer price;

    @Override
    public Long getLimit() { return limit; }
    public void setLimit(Long limit) { this.limit = limit; }
    @Override
    public Long getOffset() { return offset; }
    public void setOffset(Long offset) { this.offset = offset; }
    @Override
    public Collection<String> getSelectFields() { return selectFields; }
    public void setSelectFields(Collection<String> selectFields) { this.selectFields = selectFields; }
    @Override
    public Collection<Sort.Order> getOrders() { return orders; }
    public void setOrders(Collection<Sort.Order> orders) { this.orders = orders; }
    public Collection<Long> getId() { return id; }
    public void setId(Collection<Long> id) { this.id = id; }
    public Long getAccountId() { return accountId; }
    public void setAccountId(Long accountId) { this.accountId = accountId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getPrice() { return price; }
    public void setPrice(Integer price) { this.price = price; }
}
