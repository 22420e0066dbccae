/*
 * Builds a SELECT statement for an entity's table and the named-parameter sources that go with it.
 * The setters only store state. build() creates the table and then passes the builder through the
 * select list, FROM, limit, offset, WHERE and ORDER BY before rendering it. Each condition field
 * becomes a bind marker of its own name, while the static parameter-source methods take their keys
 * from the condition model's key/value pairs, so those keys must match the condition field names.
 * whereLike() switches String fields to LIKE, and the partial-match parameter source rewrites
 * String values for that case.
 */
package jp.co.soltevel.backendcomponent.repository.querybuilder;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.stream.Collectors;

import jp.co.soltevel.backendcomponent.lib.BackendConstants;
import jp.co.soltevel.backendcomponent.model.ModelUtility;
import jp.co.soltevel.backendcomponent.model.SqlConditionModelInterface;

import org.springframework.data.domain.Sort.Order;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.BindMarker;
import org.springframework.data.relational.core.sql.Condition;
import org.springframework.data.relational.core.sql.OrderByField;
import org.springframework.data.relational.core.sql.Select;
import org.springframework.data.relational.core.sql.SelectBuilder;
import org.springframework.data.relational.core.sql.SelectBuilder.BuildSelect;
import org.springframework.data.relational.core.sql.SelectBuilder.SelectAndFrom;
import org.springframework.data.relational.core.sql.SelectBuilder.SelectFromAndJoin;
import org.springframework.data.relational.core.sql.SelectBuilder.SelectOrdered;
import org.springframework.data.relational.core.sql.SelectBuilder.SelectWhere;
import org.springframework.data.relational.core.sql.SelectBuilder.SelectWhereAndOr;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.util.ObjectUtils;

public class FlexibleSelectQueryBuilder extends AbstractSimpleQueryBuilder {

  public static final String COPYRIGHT = "Copyright 2021 Sample Vendor Ltd.";
  public static final String CONFIDENTIAL = "Sample Vendor CONFIDENTIAL";

  protected Collection<String> selectFields;
  /**
   * Values of 0 or less add no LIMIT.
   */
  protected long limit = 0;
  /**
   * Only negative values leave out OFFSET, so the default -1 omits it, while an explicit 0 is
   * still passed to the builder.
   */
  protected long offset = -1;
  protected SqlConditionModelInterface condition;
  protected Collection<Order> orders;

  /**
   * Set only by whereLike() and never reset, so a builder that has called whereLike keeps using
   * LIKE on later builds.
   */
  protected boolean useWhereLike = false;

  private FlexibleSelectQueryBuilder() {}

  public static FlexibleSelectQueryBuilder builder() {
    return new FlexibleSelectQueryBuilder();
  }

  public static SqlParameterSource getSelectSqlParameterSource(SqlConditionModelInterface condition) {

    MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();

    // Pairs are copied in the order the model streams them, and a repeated key overwrites the
    // earlier value.
    condition
        .getConditionParameterKeyValuePairs()
        .forEachOrdered(x -> sqlParameterSource.addValue(x.getKey(), x.getValue()));

    return sqlParameterSource;
  }

  public static SqlParameterSource getSelectSqlParameterSourceWithPartialMatch(
      SqlConditionModelInterface condition) {

    MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();

    // For String values, every LIKE_PARTIAL_MATCH_PARAMETER is first removed, and then each
    // LIKE_PARTIAL_MATCH_REPLACE_FROM is turned into LIKE_PARTIAL_MATCH_PARAMETER. Reversing the
    // two steps would delete the markers that were just inserted. Values of other types pass
    // through unchanged.
    condition
        .getConditionParameterKeyValuePairs()
        .forEachOrdered(
            x -> {
              if (x.getValue() instanceof String) {
                String value = (String) x.getValue();

                if (value.contains(BackendConstants.LIKE_PARTIAL_MATCH_PARAMETER)) {
                  value = value.replace(BackendConstants.LIKE_PARTIAL_MATCH_PARAMETER, "");
                }

                if (value.contains(BackendConstants.LIKE_PARTIAL_MATCH_REPLACE_FROM)) {
                  value =
                      value.replace(
                          BackendConstants.LIKE_PARTIAL_MATCH_REPLACE_FROM,
                          BackendConstants.LIKE_PARTIAL_MATCH_PARAMETER);
                }

                sqlParameterSource.addValue(x.getKey(), value);
              } else {
                sqlParameterSource.addValue(x.getKey(), x.getValue());
              }
            });

    return sqlParameterSource;
  }

  public FlexibleSelectQueryBuilder table(RelationalPersistentEntity<?> entity) {
    this.entity = entity;
    return this;
  }

  public FlexibleSelectQueryBuilder selectFields(Collection<String> selectFields) {
    this.selectFields = selectFields;
    return this;
  }

  public FlexibleSelectQueryBuilder selectAllFields() {
    // Requires table(entity) first. The declared fields come back as a set, so the select column
    // order follows that set.
    selectFields = ModelUtility.getDeclaredFieldsSet(entity.getType());
    return this;
  }

  public FlexibleSelectQueryBuilder offset(Long offset) {
    // A null argument keeps the current value instead of resetting it; limit behaves the same way.
    if (offset != null) {
      this.offset = offset;
    }
    return this;
  }

  public FlexibleSelectQueryBuilder limit(Long limit) {
    if (limit != null) {
      this.limit = limit;
    }
    return this;
  }

  public FlexibleSelectQueryBuilder where(SqlConditionModelInterface condition) {
    this.condition = condition;
    return this;
  }

  public FlexibleSelectQueryBuilder whereLike(SqlConditionModelInterface condition) {
    useWhereLike = true;
    this.condition = condition;
    return this;
  }

  public FlexibleSelectQueryBuilder orderBy(Collection<Order> orders) {
    this.orders = orders;
    return this;
  }

  public String build() {
    // Must run before buildSelectFields, because getColumn reads table.
    table = Table.create(entity.getTableName());

    SelectBuilder selectBuilder = Select.builder();
    SelectAndFrom selectAndFrom = buildSelectFields(selectBuilder);
    SelectFromAndJoin selectjoin = selectAndFrom.from(table);

    selectjoin = buildLimit(selectjoin);

    selectjoin = buildOffset(selectjoin);

    SelectWhereAndOr selectwhere = buildWhere(selectjoin);

    SelectOrdered selectOrdered = buildOrderBy(selectwhere);

    return toSqlString(selectOrdered);
  }

  protected SelectAndFrom buildSelectFields(SelectBuilder select) {

    // A null or empty list falls back to every declared field, and that choice stays stored in
    // selectFields for later builds.
    if (ObjectUtils.isEmpty(selectFields)) {
      selectAllFields();
    }
    return select.select(selectFields.stream().map(x -> getColumn(x)).collect(Collectors.toList()));
  }

  protected SelectFromAndJoin buildLimit(final SelectFromAndJoin select) {
    // For example, limit(20L) gives a limit of 20, while limit(0L) or never calling limit adds
    // none.
    if (limit > 0) {
      return select.limit(limit);
    }
    return select;
  }

  protected SelectFromAndJoin buildOffset(final SelectFromAndJoin select) {
    if (offset >= 0) {
      return select.offset(offset);
    }
    return select;
  }

  protected SelectWhereAndOr buildWhere(final SelectWhere select) {
    SelectWhereAndOr selectwhere = null;
    // Null entries are skipped. The first non-null condition opens WHERE and each later one is
    // joined with AND.
    Collection<Condition> conditions = getConditions();
    for (Condition condition : conditions) {
      if (condition != null) {
        if (selectwhere == null) {
          selectwhere = select.where(condition);
        } else {
          selectwhere = selectwhere.and(condition);
        }
      }
    }
    // when conditions is empty
    if (selectwhere == null) {
      selectwhere = (SelectWhereAndOr) select;
    }

    return selectwhere;
  }

  protected SelectOrdered buildOrderBy(final SelectOrdered select) {
    // Each Order's property is a Java field name. It is mapped to its column and keeps its
    // direction.
    if (!ObjectUtils.isEmpty(orders)) {
      return select.orderBy(ordersToOrderByFields());
    }
    return select;
  }

  protected Collection<OrderByField> ordersToOrderByFields() {
    return orders.stream().map(x -> orderToOrderByField(x)).collect(Collectors.toList());
  }

  protected OrderByField orderToOrderByField(final Order order) {
    return OrderByField.from(getColumn(order.getProperty()), order.getDirection());
  }

  protected Collection<Condition> getConditions() {
    // Requires where() or whereLike() to have been called first. Each condition field yields one
    // condition, in the model's stream order.
    return condition
        .getConditionFields()
        .map(field -> getCondition(field))
        .collect(Collectors.toList());
  }

  protected Condition getCondition(final Field field) {
    BindMarker bindText = getBindMarker(field.getName());
    // Arrays and collections are checked first, so a String array gets IN and never LIKE. Strings
    // use LIKE only after whereLike(), and every other type uses equality. For example, a List
    // field ids gives an IN test against the single marker :ids.
    if (field.getType().isArray() || Collection.class.isAssignableFrom(field.getType())) {
      return getColumn(field.getName()).in(bindText);
    } else if (useWhereLike && field.getType().equals(String.class)) {
      return getColumn(field.getName()).like(bindText);
    } else {
      return getColumn(field.getName()).isEqualTo(bindText);
    }
  }

  protected static String toSqlString(BuildSelect buildSelect) {
    return sqlRenderer.render(buildSelect.build());
  }
}
