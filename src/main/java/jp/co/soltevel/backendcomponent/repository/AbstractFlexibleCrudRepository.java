/*
 * Generic CRUD over Spring Data JDBC metadata. Each method resolves the entity's persistent
 * metadata from the mapping context, has a query builder render SQL with named parameters, builds
 * a matching parameter source, and runs both through the named-parameter template. Inserts instead
 * configure a fresh SimpleJdbcInsert with the entity's columns. The SQL text and its parameter
 * source come from paired builder calls, so the placeholder names in one must match the keys in
 * the other.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.co.soltevel.backendcomponent.annotation.PrimaryKey;
import jp.co.soltevel.backendcomponent.model.ModelUtility;
import jp.co.soltevel.backendcomponent.model.SqlConditionModelInterface;
import jp.co.soltevel.backendcomponent.repository.querybuilder.DeleteQueryBuilder;
import jp.co.soltevel.backendcomponent.repository.querybuilder.FlexibleSelectQueryBuilder;
import jp.co.soltevel.backendcomponent.repository.querybuilder.SimpleJdbcInsertBuilder;
import jp.co.soltevel.backendcomponent.repository.querybuilder.UpdateQueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Repository;

@Repository
public abstract class AbstractFlexibleCrudRepository<T> extends AbstractBackendRepository {
	private static final Logger log = LoggerFactory.getLogger(AbstractFlexibleCrudRepository.class);

	final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
	final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

	/**
	 * searchCondition による検索
	 *
	 * @param type            エンティティの型
	 * @param searchCondition whereなどのSQL条件
	 * @return 検索結果
	 */
	public Collection<T> search(Class<T> type,
			final SqlConditionModelInterface searchCondition){

		// Metadata comes from the passed type, not from the condition, so the table and the row
		// mapper both follow type.
		RelationalPersistentEntity<?> entity = jdbcMappingContext.getPersistentEntity(type);
		// Offset and limit come through the condition's OrDefault getters, so the condition
		// supplies paging even when the caller set none.
		String sql = FlexibleSelectQueryBuilder.builder()
				.selectFields(searchCondition.getSelectFields())
				.table(entity)
				.offset(searchCondition.getOffsetOrDefault())
				.limit(searchCondition.getLimitOrDefault())
				.where(searchCondition)
				.orderBy(searchCondition.getOrders()).build();
				log.debug(sql);
		// This parameter source is paired with where(); searchByPartialMatch pairs whereLike with
		// its own partial-match source instead.
		SqlParameterSource parameters = FlexibleSelectQueryBuilder.getSelectSqlParameterSource(searchCondition);
		return namedParameterjdbcTemplate.query(sql, parameters, getEntityRowMapper(entity));
	}

	/**
	 * searchCondition の部分一致検索（like)
	 *
	 * @param type            エンティティの型
	 * @param searchCondition whereなどのSQL条件
	 * @return 検索結果
	 */
	public Collection<T> searchByPartialMatch(Class<T> type,
											  SqlConditionModelInterface searchCondition) {

		RelationalPersistentEntity<?> entity = jdbcMappingContext.getPersistentEntity(type);
		// Identical to search except for whereLike and the partial-match parameter source below,
		// so the two must be changed together.
		String sql = FlexibleSelectQueryBuilder.builder()
				.selectFields(searchCondition.getSelectFields())
				.table(entity)
				.offset(searchCondition.getOffsetOrDefault())
				.limit(searchCondition.getLimitOrDefault())
				.whereLike(searchCondition)
				.orderBy(searchCondition.getOrders()).build();
		log.debug(sql);
		SqlParameterSource parameters = FlexibleSelectQueryBuilder.getSelectSqlParameterSourceWithPartialMatch(searchCondition);
		return namedParameterjdbcTemplate.query(sql, parameters, getEntityRowMapper(entity));
	}



	/**
	 * autoincrement用 idをもどす
	 *
	 * @param entity エンティティ
	 * @return id
	 */
	public Number createAndReturnId(final T entity) {
		// Metadata is taken from the entity's runtime class, which may be a subclass of T.
		RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
				.getPersistentEntity(entity.getClass());

		// A new SimpleJdbcInsert is made per call: once executed it compiles and then rejects
		// further configuration, so it could not be reused with different settings.
		SimpleJdbcInsert simpleJdbcInsert = SimpleJdbcInsertBuilder
				.withTable(new SimpleJdbcInsert(jdbcTemplate), persistentEntity);

		simpleJdbcInsert = SimpleJdbcInsertBuilder.setUsingColumns(simpleJdbcInsert, persistentEntity);
		// The id column is registered as generated, so executeAndReturnKey returns the
		// database-assigned key as a Number.
		simpleJdbcInsert.usingGeneratedKeyColumns(new String[]{persistentEntity.getIdColumn().getReference()});

		SqlParameterSource insertValues = SimpleJdbcInsertBuilder.getInsertValueParameterSource(entity, persistentEntity);
		return simpleJdbcInsert.executeAndReturnKey(insertValues);
	}


	/**
	 * Same steps as createAndReturnId without the generated-key setup, and nothing is returned.
	 */
	public void create(T entity) {
		RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext
				.getPersistentEntity(entity.getClass());
		SimpleJdbcInsert simpleJdbcInsert = SimpleJdbcInsertBuilder
				.withTable(new SimpleJdbcInsert(jdbcTemplate), persistentEntity);

		simpleJdbcInsert = SimpleJdbcInsertBuilder.setUsingColumns(simpleJdbcInsert, persistentEntity);

		SqlParameterSource insertValues = SimpleJdbcInsertBuilder.getInsertValueParameterSource(entity, persistentEntity);
		simpleJdbcInsert.execute(insertValues);
	}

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
	 * The keys of updateValues become both the SET field list and the parameter names, and primary
	 * key values are then added to the same map.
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
								// Keys are the Java field names of fields annotated PrimaryKey. If
								// updateValues already holds such a name, the entity's value
								// replaces it: for example, {id: 9, name: "x"} with an entity
								// whose id is 3 binds id to 3.
								parameters.put(field.getName(), beanWrapper.getPropertyValue(field.getName()));
							}
						}
				);
		namedParameterjdbcTemplate.update(sql, parameters);
	}

	/**
	 * Runs one UPDATE per entity in iteration order; an empty collection runs nothing.
	 */
	public void updateAll(Collection<T> entities) {
		for (T entity : entities) {
			update(entity);
		}
	}

	public void updateAll(Class<T> type, Map<String, Object> whereValues, Map<String, Object> updateValues) {
		RelationalPersistentEntity<?> persistentEntity = jdbcMappingContext.getPersistentEntity(type);
		// The keys of whereValues choose the WHERE columns and the keys of updateValues choose the
		// SET columns; both maps feed a single parameter source.
		String sql = UpdateQueryBuilder.builder()
				.table(persistentEntity)
				.whereFields(whereValues.keySet())
				.updateFields(updateValues.keySet()).build();

		SqlParameterSource params = UpdateQueryBuilder.getSqlParameterSource(whereValues, updateValues);
		namedParameterjdbcTemplate.update(sql, params);
	}

	public void delete(Class<T> type, Object condition) {
		RelationalPersistentEntity<?> entity = jdbcMappingContext.getPersistentEntity(type);
		// The condition object both shapes the WHERE clause and supplies its values through the
		// matching parameter source.
		String sql = DeleteQueryBuilder.builder().table(entity).whereFields(condition).build();
		log.debug(sql);
		SqlParameterSource parameters = DeleteQueryBuilder.getSqlParameterSource(condition);
		namedParameterjdbcTemplate.update(sql, parameters);
	}

}
