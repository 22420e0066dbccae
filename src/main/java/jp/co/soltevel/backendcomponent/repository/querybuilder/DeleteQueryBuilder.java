/*
 * Builds a DELETE statement for an entity's table, with one equality test for each declared field
 * of a condition object, joined by AND. It also builds the parameter source from that object's
 * values. Callers chain builder(), table(entity) and whereFields(condition), then call build().
 * Bind markers and parameter keys both use the declared field names, so the same condition class
 * should feed both.
 */
package jp.co.soltevel.backendcomponent.repository.querybuilder;

import java.util.Collection;
import java.util.List;

import jp.co.soltevel.backendcomponent.model.ModelUtility;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.Condition;
import org.springframework.data.relational.core.sql.Delete;
import org.springframework.data.relational.core.sql.DeleteBuilder;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class DeleteQueryBuilder extends AbstractSimpleQueryBuilder {

  public static final String COPYRIGHT = "Copyright 2021 Sample Vendor Ltd.";
  public static final String CONFIDENTIAL = "Sample Vendor CONFIDENTIAL";

  private Collection<String> whereFields;

  private DeleteQueryBuilder() {}

  public static DeleteQueryBuilder builder() {
    return new DeleteQueryBuilder();
  }

  /**
   * Reads each declared field through its bean getter, so every field needs a readable property.
   * Null values are added as null rather than skipped, so they bind as SQL NULL.
   */
  public static SqlParameterSource getSqlParameterSource(Object condition) {

    BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(condition);

    MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();

    List<String> fieldNames = ModelUtility.getDeclaredFieldsList(condition.getClass());

    for (String fieldName : fieldNames) {
      sqlParameterSource.addValue(fieldName, beanWrapper.getPropertyValue(fieldName));
    }
    return sqlParameterSource;
  }

  public DeleteQueryBuilder table(RelationalPersistentEntity<?> entity) {
    this.entity = entity;
    return this;
  }

  /**
   * Only the class of condition is used here; its values are ignored until getSqlParameterSource
   * is called.
   */
  public DeleteQueryBuilder whereFields(Object condition) {
    whereFields = ModelUtility.getDeclaredFieldsList(condition.getClass());
    return this;
  }

  public String build() {

    // table is created here rather than in table(), so getColumn can only be used once build has
    // started.
    table = Table.create(entity.getTableName());

    DeleteBuilder.DeleteWhere builder = Delete.builder().from(table);

    return toSqlString(buildWhere(builder).build());
  }

  protected DeleteBuilder.DeleteWhereAndOr buildWhere(DeleteBuilder.DeleteWhere delete) {

    DeleteBuilder.DeleteWhereAndOr deleteWhere = null;

    // The first field opens the WHERE clause and each later field is joined with AND. For example,
    // fields id and code give id = :id AND code = :code.
    for (String fieldName : whereFields) {
      Condition condition = getColumn(fieldName).isEqualTo(getBindMarker(fieldName));
      if (deleteWhere != null) {
        deleteWhere = deleteWhere.and(condition);
      } else {
        deleteWhere = delete.where(condition);
      }
    }
    return deleteWhere;
  }

  protected static String toSqlString(Delete delete) {
    return sqlRenderer.render(delete);
  }
}
