/*
 * Builds an UPDATE statement for an entity's table, with a SET list of update fields and a WHERE
 * clause of equality tests on where fields, plus parameter sources that match its bind names.
 * Callers chain builder() and table(entity), then either updateFields and whereFields or
 * updateAllFields, and finally call build(). When neither list is given, build() sends fields with
 * the PrimaryKey annotation to WHERE and all other fields to SET. When only the where list is
 * empty, buildWhere fills it with the primary-key fields. A field that is in both lists binds its
 * new value under new_ plus its name.
 */
package jp.co.soltevel.backendcomponent.repository.querybuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.soltevel.backendcomponent.annotation.PrimaryKey;
import jp.co.soltevel.backendcomponent.model.ModelUtility;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.AssignValue;
import org.springframework.data.relational.core.sql.Assignments;
import org.springframework.data.relational.core.sql.Condition;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.data.relational.core.sql.Update;
import org.springframework.data.relational.core.sql.UpdateBuilder;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.util.ObjectUtils;

public class UpdateQueryBuilder extends AbstractSimpleQueryBuilder {

  public static final String COPYRIGHT = "Copyright 2021 Sample Vendor Ltd.";
  public static final String CONFIDENTIAL = "Sample Vendor CONFIDENTIAL";

  /** Prefix of the bind name of a new value whose field is also a where field. */
  private static final String NEW_VALUE_BIND_HEADER = "new_";

  private Collection<String> updateFields;
  private Collection<String> whereFields;

  private UpdateQueryBuilder() {}

  public static UpdateQueryBuilder builder() {
    return new UpdateQueryBuilder();
  }

  /**
   * Binds every declared field only under its own name. It therefore fits builds where no field is
   * in both lists, such as updateAllFields().
   */
  public static SqlParameterSource getSqlParameterSource(Object entity) {

    BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);

    MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();

    List<String> fieldNames = ModelUtility.getDeclaredFieldsList(entity.getClass());

    for (String fieldName : fieldNames) {
      sqlParameterSource.addValue(fieldName, beanWrapper.getPropertyValue(fieldName));
    }
    return sqlParameterSource;
  }

  /**
   * Parameters for whereFields(whereValues.keySet()) and updateFields(updateValues.keySet()): a key
   * in both maps finds the rows by its where value and binds its update value under
   * NEW_VALUE_BIND_HEADER + key. A null update value clears a column.
   */
  public static SqlParameterSource getSqlParameterSource(
      Map<String, Object> whereValues, Map<String, Object> updateValues) {
    // For example, whereValues {id=1} and updateValues {id=2, name=null} give {id=1, new_id=2,
    // name=null}. That matches SET id = :new_id, name = :name WHERE id = :id.
    Map<String, Object> params = new HashMap<>(whereValues);
    updateValues.forEach(
        (key, value) -> params.put(whereValues.containsKey(key) ? NEW_VALUE_BIND_HEADER + key : key, value));
    return new MapSqlParameterSource(params);
  }

  public UpdateQueryBuilder table(RelationalPersistentEntity<?> entity) {
    this.entity = entity;
    return this;
  }

  public UpdateQueryBuilder updateAllFields() {
    updateAllEntityFields();

    return this;
  }

  public UpdateQueryBuilder updateFields(Collection<String> updateFields) {
    this.updateFields = updateFields;
    return this;
  }

  public UpdateQueryBuilder whereFields(Collection<String> whereFields) {
    this.whereFields = whereFields;
    return this;
  }

  public String build() {
    table = Table.create(entity.getTableName());

    // Applies only when both lists are empty; a list that was given is kept as it is.
    if (ObjectUtils.isEmpty(whereFields) && ObjectUtils.isEmpty(updateFields)) {
      updateAllEntityFields();
    }

    // Assignments are computed before buildWhere, so where fields that wherePrimaryKeys adds later
    // do not count yet for the new_ prefix.
    List<AssignValue> assignments = getAssignValues();

    UpdateBuilder.UpdateWhere builder = Update.builder().table(table).set(assignments);

    return toSqlString(buildWhere(builder).build());
  }

  protected void updateAllEntityFields() {
    // Both lists are replaced, discarding any earlier updateFields or whereFields.
    whereFields = new ArrayList<String>();
    updateFields = new ArrayList<String>();

    ModelUtility.getDeclaredFields(entity.getType())
        .forEachOrdered(
            (field) -> {
              PrimaryKey pkAnnotation = field.getAnnotation(PrimaryKey.class);
              if (pkAnnotation == null) {
                updateFields.add(field.getName());
              } else {
                whereFields.add(field.getName());
              }
            });
  }

  protected void wherePrimaryKeys() {
    // Replaces whereFields with the PrimaryKey-annotated fields only, in declared order.
    whereFields = new ArrayList<String>();
    ModelUtility.getDeclaredFields(entity.getType())
        .forEachOrdered(
            (field) -> {
              PrimaryKey pkAnnotation = field.getAnnotation(PrimaryKey.class);
              if (pkAnnotation != null) {
                whereFields.add(field.getName());
              }
            });
  }

  protected UpdateBuilder.UpdateWhereAndOr buildWhere(UpdateBuilder.UpdateWhere update) {

    UpdateBuilder.UpdateWhereAndOr updateWhere = null;

    if (ObjectUtils.isEmpty(whereFields)) {
      wherePrimaryKeys();
    }
    // The first field opens WHERE and each later field is joined with AND. For example, id and
    // version give id = :id AND version = :version.
    for (String fieldName : whereFields) {
      Condition condition = getColumn(fieldName).isEqualTo(getBindMarker(fieldName));
      if (updateWhere != null) {
        updateWhere = updateWhere.and(condition);
      } else {
        updateWhere = update.where(condition);
      }
    }
    return updateWhere;
  }

  /**
   * Each field binds to a marker of its own name, so "name" renders as "name = :name". A field that
   * is also a where field renders as "name = :new_name", so the two values stay apart.
   */
  protected List<AssignValue> getAssignValues() {
    return updateFields.stream()
        .map(x -> Assignments.value(getColumn(x),
            getBindMarker(whereFields != null && whereFields.contains(x) ? NEW_VALUE_BIND_HEADER + x : x)))
        .collect(Collectors.toList());
  }

  protected static String toSqlString(Update update) {
    return sqlRenderer.render(update);
  }
}
