/*
 * Deprecated insert helper that does not use the query builders. It reads the entity's mapped
 * metadata, lists every declared field except the id as an insert column, and fills a parameter
 * source keyed by the same column names from the entity's bean properties. Both lists use the same
 * id filter and the same name lookup, so columns and values stay aligned. OffsetDateTime values
 * are turned into Timestamp before binding. The class does not extend AbstractBackendRepository
 * and injects only the mapping context and JdbcTemplate.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import jp.co.soltevel.backendcomponent.model.ModelUtility;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jdbc.core.mapping.JdbcMappingContext;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.data.relational.core.sql.Table;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.util.StringUtils;

@Deprecated
public class InsertRepositoryInterfaceImpl<T> {
    final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
    final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    @Autowired
    protected JdbcMappingContext jdbcMappingContext;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Returns the key the database generated for the id column as a Number; the id field's own
     * value is never sent.
     */
    public Number insertAndReturnId(final T entity) {
        RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
                .getPersistentEntity(entity.getClass());

        SimpleJdbcInsert simpleJdbcInsert = createJdbcInsertWithTableName(persistentEntity);
        // Configuration must come before execution, because a SimpleJdbcInsert compiles on first
        // use and then refuses changes; this is why a new one is made per call.
        simpleJdbcInsert = setUsingColumns(simpleJdbcInsert, persistentEntity);
        // Requires an id column, although getIdFieldName below tolerates its absence.
        simpleJdbcInsert.usingGeneratedKeyColumns(new String[]{persistentEntity.getIdColumn().getReference()});

        // パラメータはカラム名をキーにして手動で作成する
        SqlParameterSource insertValues = getInsertValueParameterSource(entity, persistentEntity);

        return simpleJdbcInsert.executeAndReturnKey(insertValues);
    }

    /**
     * Same column and value setup as insertAndReturnId, but it executes without asking for a
     * generated key.
     */
    public void insert(T entity) {
        RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
                .getPersistentEntity(entity.getClass());

        SimpleJdbcInsert simpleJdbcInsert = createJdbcInsertWithTableName(persistentEntity);
        simpleJdbcInsert = setUsingColumns(simpleJdbcInsert, persistentEntity);

        // パラメータはカラム名をキーにして手動で作成する
        SqlParameterSource insertValues = getInsertValueParameterSource(entity, persistentEntity);

        simpleJdbcInsert.execute(insertValues);
    }

    /**
     * Table の参照名をテーブル名として SimpleJdbcInsert を作る
     */
    private SimpleJdbcInsert createJdbcInsertWithTableName(final RelationalPersistentEntity<?> entity) {
        // The entity's table name passes through a Table wrapper, and its reference string becomes
        // the SimpleJdbcInsert table name.
        Table table = Table.create(entity.getTableName());
        SimpleJdbcInsert jdbcInsert = new SimpleJdbcInsert(jdbcTemplate);
        return jdbcInsert.withTableName(table.getReferenceName().getReference());
    }

    private SimpleJdbcInsert setUsingColumns(SimpleJdbcInsert jdbcInsert, final RelationalPersistentEntity<?> entity) {
        //id列を除外するフィルタ
        Function<Field, Boolean> filter = getExcludeIdFunction(getIdFieldName(entity));
        // Columns follow the order that getDeclaredFields yields. Each remaining field is expected
        // to be a persistent property of the entity, because its column name is looked up by field
        // name.
        List<String> columnNames = ModelUtility.getDeclaredFields(entity.getType())
                .filter(field -> filter.apply(field))
                .map(field -> getReferenceName(field, entity))
                .collect(Collectors.toList());
        // Restricts the insert to exactly these columns, the id column excluded.
        jdbcInsert.setColumnNames(columnNames);
        return jdbcInsert;

    }

    /**
     * Maps a Java field to its column name through the persistent property of the same name.
     */
    private static String getReferenceName(final Field field, final RelationalPersistentEntity<?> entity) {
        return entity.getPersistentProperty(field.getName())
                .getColumnName().getReference();
    }

    private static String getIdFieldName(final RelationalPersistentEntity<?> entity) {
        // The id's field name, matched against field names; null when the entity has no id, and no
        // field is then excluded.
        return (entity.getIdProperty() != null) ? entity.getIdProperty().getName() : null;
    }

    /**
     * insertでセットするSqlのパラメーターを作る。
     *
     * @param record
     * @return SqlParameterSource
     */
    private SqlParameterSource getInsertValueParameterSource(T record, RelationalPersistentEntity<?> entity) {

        MapSqlParameterSource sqlParameterSource = new MapSqlParameterSource();
        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(record);

        Function<Field, Boolean> filter = getExcludeIdFunction(getIdFieldName(entity));
        ModelUtility.getDeclaredFields(entity.getType()).filter(field -> filter.apply(field))
                .forEach(field -> {
                    // Keys are column names, the same ones passed to setColumnNames, so
                    // SimpleJdbcInsert can pair each value with its column.
                    String key = getReferenceName(field, entity);
                    // The value is read through the bean property rather than the field itself, so
                    // every included field needs a readable property.
                    Object value = beanWrapper.getPropertyValue(field.getName());
                    sqlParameterSource.addValue(key, convertValue(value));
                });

        return sqlParameterSource;

    }

    /**
     * Drops the offset: 10:00 at +09:00 becomes a Timestamp showing 10:00 in the JVM's default
     * zone. Other values, null included, pass through unchanged.
     */
    private static Object convertValue(Object value) {
        //OffsetDateTimeはTimestampに変換する
        if (value instanceof OffsetDateTime) {
            return Timestamp.valueOf(((OffsetDateTime) value).toLocalDateTime());
        } else {
            return value;
        }
    }

    /**
     * The match is on the Java field name, the same name getIdFieldName returns, not on the column
     * name.
     */
    private static Function<Field, Boolean> getExcludeIdFunction(final String idName) {
        // An empty or null name keeps every field.
        return (StringUtils.isEmpty(idName)) ? x -> true :
                (Field x) -> !(x.getName().equals(idName));
    }

}
