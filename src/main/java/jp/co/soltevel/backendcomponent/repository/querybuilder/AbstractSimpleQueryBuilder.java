/*
 * Shared base for the delete, select and update builders. It holds the mapped entity and the table
 * created from it, and turns Java field names into columns and named bind markers. The static
 * renderer is built once with the PostgreSQL dialect and is shared by every subclass instance.
 * Subclasses must set entity and then table before they call getColumn.
 */
package jp.co.soltevel.backendcomponent.repository.querybuilder;

import org.springframework.data.relational.core.dialect.Dialect;
import org.springframework.data.relational.core.dialect.PostgresDialect;
import org.springframework.data.relational.core.dialect.RenderContextFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.BindMarker;
import org.springframework.data.relational.core.sql.Column;
import org.springframework.data.relational.core.sql.SQL;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.data.relational.core.sql.render.SqlRenderer;

public abstract class AbstractSimpleQueryBuilder {

  public static final String COPYRIGHT = "Copyright 2021 Sample Vendor Ltd.";
  public static final String CONFIDENTIAL = "Sample Vendor CONFIDENTIAL";

  protected static final String SQL_BIND_HEADER = ":";
  /**
   * Built during static initialisation, before any instance exists, and static methods are not
   * overridden, so a subclass cannot change the dialect used here.
   */
  protected static SqlRenderer sqlRenderer =
      SqlRenderer.create(new RenderContextFactory(getDialect()).createRenderContext());

  protected RelationalPersistentEntity<?> entity;
  protected Table table;

  protected static Dialect getDialect() {
    return PostgresDialect.INSTANCE;
  }

  protected static BindMarker getBindMarker(final String bindName) {
    // Prefixes a colon, so the field name "code" gives the marker ":code", which the subclasses'
    // parameter sources fill from the key "code".
    return SQL.bindMarker(SQL_BIND_HEADER + bindName);
  }

  protected Column getColumn(final String name) {
    // Requires table to be set and name to be a persistent property of entity, because the column
    // name comes from the entity mapping rather than from the field name itself.
    return table.column(entity.getPersistentProperty(name).getColumnName());
  }

  protected String getIdColumn() {
    return entity == null || entity.getIdProperty() == null
        ? null
        : entity.getIdProperty().getName();
  }
}
