/*
 * Deprecated update and delete repository. Each method resolves the entity's mapped metadata, has
 * UpdateQueryBuilder or DeleteQueryBuilder render SQL with named parameters, builds the matching
 * parameter values, and executes through the inherited named-parameter template. Its methods
 * mirror the update and delete methods of AbstractFlexibleCrudRepository, with delete named
 * deleteAt here.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.co.soltevel.backendcomponent.annotation.PrimaryKey;
import jp.co.soltevel.backendcomponent.model.ModelUtility;
import jp.co.soltevel.backendcomponent.repository.querybuilder.DeleteQueryBuilder;
import jp.co.soltevel.backendcomponent.repository.querybuilder.UpdateQueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

@Deprecated
public class UpdateRepositoryInterfaceImpl<T> extends AbstractBackendRepository {

    private static final Logger log = LoggerFactory.getLogger(UpdateRepositoryInterfaceImpl.class);
    final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
    final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    public void update(T entity) {
        RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
                .getPersistentEntity(entity.getClass());
        // Updates every field; the parameter source is built from the whole entity, so its names
        // must cover every placeholder the builder renders.
        String sql = UpdateQueryBuilder.builder().table(persistentEntity).updateAllFields().build();
        log.debug(sql);
        SqlParameterSource parameters = UpdateQueryBuilder.getSqlParameterSource(entity);
        namedParameterjdbcTemplate.update(sql, parameters);
    }

    /**
     * Only the keys of updateValues are set; the entity contributes just its PrimaryKey-annotated
     * values as extra parameters.
     */
    public void update(T entity, Map<String, Object> updateValues) {
        RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
                .getPersistentEntity(entity.getClass());
        String sql = UpdateQueryBuilder.builder().table(persistentEntity).updateFields(updateValues.keySet()).build();
        log.debug(sql);
        // The map is copied so that adding key values leaves the caller's map unchanged.
        Map<String, Object> parameters = new HashMap<>(updateValues);
        BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        // 主キーの値をパラメータに追加する
        ModelUtility.getDeclaredFields(entity.getClass())
                .forEachOrdered(field -> {
                            PrimaryKey pkAnnotation = field.getAnnotation(PrimaryKey.class);
                            if (pkAnnotation != null) {
                                // Keyed by Java field name; a key already in updateValues with
                                // that name is overwritten by the entity's value, so an id of 9 in
                                // the map becomes the entity's id.
                                parameters.put(field.getName(), beanWrapper.getPropertyValue(field.getName()));
                            }
                        }
                );
        namedParameterjdbcTemplate.update(sql, parameters);
    }

    /**
     * Issues one UPDATE per entity in iteration order; an empty collection issues none.
     */
    public void updateAll(Collection<T> entities) {
        for (T entity : entities) {
            update(entity);
        }
    }


    public void updateAll(Class<T> type, Map<String, Object> whereValues, Map<String, Object> updateValues) {
        RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext.getPersistentEntity(type);
        // WHERE columns come from the keys of whereValues and SET columns from the keys of
        // updateValues, with both maps combined into one parameter source.
        String sql = UpdateQueryBuilder.builder()
                .table(persistentEntity)
                .whereFields(whereValues.keySet())
                .updateFields(updateValues.keySet()).build();

        SqlParameterSource params = UpdateQueryBuilder.getSqlParameterSource(whereValues, updateValues);
        namedParameterjdbcTemplate.update(sql, params);
    }

    public void deleteAt(Class<T> type, Object condition) {
        RelationalPersistentEntity<?> entity = jdbcMappingContext.getPersistentEntity(type);
        // The condition object drives both the WHERE clause and the values bound to it.
        String sql = DeleteQueryBuilder.builder().table(entity).whereFields(condition).build();
        log.debug(sql);
        SqlParameterSource parameters = DeleteQueryBuilder.getSqlParameterSource(condition);
        namedParameterjdbcTemplate.update(sql, parameters);
    }

}
