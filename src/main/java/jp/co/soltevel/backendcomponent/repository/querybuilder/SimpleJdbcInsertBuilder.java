/*
 * Configures a SimpleJdbcInsert with an entity's table and columns, and builds the value source
 * for one record; both leave out the entity's id property. setUsingColumns and
 * getInsertValueParameterSource walk the same declared fields with the same id filter and the same
 * field-to-column mapping, so the column list and the value keys line up. OffsetDateTime values
 * are turned into Timestamps before they are bound.
 */
package jp.co.soltevel.backendcomponent.repository.querybuilder;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import jp.co.soltevel.backendcomponent.model.ModelUtility;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.util.StringUtils;

public class SimpleJdbcInsertBuilder {

  public static final String COPYRIGHT = "Copyright 2021 Sample Vendor Ltd.";
  public static final String CONFIDENTIAL = "Sample Vendor CONFIDENTIAL";

  private SimpleJdbcInsertBuilder() {}

  public static SimpleJdbcInsert withTable(
      SimpleJdbcInsert jdbcInsert, final RelationalPersistentEntity<?> entity) {

    Table table = Table.create(entity.getTableName());
    // Only the table's reference name is passed, so no schema is set on the insert.
    return jdbcInsert.withTableName(table.getReferenceName().getReference());
  }

  public static SimpleJdbcInsert setUsingColumns(
      SimpleJdbcInsert jdbcInsert, final RelationalPersistentEntity<?> entity) {

    // The id is excluded by its field name, so a field "userId" mapped to column "user_id" is left
    // out too.
    Function<Field, Boolean> filter = getExcludeIdFunction(getIdFieldName(entity));

    // Each declared field that passes the filter is mapped to its column through the entity, in
    // the order getDeclaredFields streams them.
    List<String> columnNames =
        ModelUtility.getDeclaredFields(entity.getType())
            .filter(field -> filter.apply(field))
            .map(field -> getReferenceName(field, entity))
            .collect(Collectors.toList());

    jdbcInsert.setColumnNames(columnNames);

    return jdbcInsert;
  }

  private static String getReferenceName(final Field field, final RelationalPersistentEntity<?> entity) {

    // Requires every declared field to be a persistent property of the entity, because the name is
    // looked up on the mapping and not derived from the field.
    return entity.getPersistentProperty(field.getName())
        .getColumnName().getReference();    
  }

  /**
   * Values are keyed by column name, not field name, to match the names given to setColumnNames.
   * For example, a field mapped to the column created_at is bound under created_at.
   */
  public static SqlParameterSource getInsertValueParameterSource(
      Object record, RelationalPersistentEntity<?> entity) {

    MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();

    BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(record);

    Function<Field, Boolean> filter = getExcludeIdFunction(getIdFieldName(entity));

    ModelUtility.getDeclaredFields(entity.getType())
        .filter(field -> filter.apply(field))
        .forEach(
            field -> {
              String key = getReferenceName(field, entity);
              Object value = beanWrapper.getPropertyValue(field.getName());

              // if the value is OffsetDateTime, convert to timestamp
              sqlParameterSource.addValue(key, convertValue(value));
            });

    return sqlParameterSource;
  }

  private static Object convertValue(Object value) {
    if (value instanceof OffsetDateTime) {
      // Keeps the local date and time and drops the offset. For example, 10:00+09:00 becomes the
      // timestamp 10:00 rather than being shifted to UTC first.
      return Timestamp.valueOf(((OffsetDateTime) value).toLocalDateTime());
    }
    return value;
  }
  
  private static Function<Field, Boolean> getExcludeIdFunction(final String idName) {
    // With no id property every field passes; otherwise only the field whose name equals the id
    // name is dropped.
    return StringUtils.isEmpty(idName) ? x -> true : x -> !x.getName().equals(idName);
  }

  private static String getIdFieldName(final RelationalPersistentEntity<?> entity) {
    return entity.getIdProperty() != null ? entity.getIdProperty().getName() : null;
  }
}
