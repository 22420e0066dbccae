/*
 * Deprecated, package-private select-only repository. Every find overload funnels into the
 * six-argument form, which builds a SELECT from the field list, table, paging, condition and
 * ordering, binds the condition's values and maps each row to T. Arguments that the shorter
 * overloads omit are passed as null, which leaves their meaning to FlexibleSelectQueryBuilder.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.util.Collection;

import jp.co.soltevel.backendcomponent.model.RecordInterface;
import jp.co.soltevel.backendcomponent.model.SqlConditionModelInterface;
import jp.co.soltevel.backendcomponent.repository.querybuilder.FlexibleSelectQueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * class FlexibleSelectRepositoryInterfaceImpl
 *
 * @param <T> extends RecordInterface
 */
@Deprecated
class FlexibleSelectRepositoryInterfaceImpl<T extends RecordInterface> extends AbstractBackendRepository {

	private static final Logger log = LoggerFactory.getLogger(FlexibleSelectRepositoryInterfaceImpl.class);
	final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
	final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

	public Iterable<T> find(Class<T> type, final Collection<String> selectFields,
							final SqlConditionModelInterface searchCondition, final Collection<Sort.Order> orders,
							final Long limit, final Long offset) {

		// Unlike AbstractFlexibleCrudRepository.search, the fields, order and paging come from the
		// arguments rather than from the condition.
		RelationalPersistentEntity<?> entity = jdbcMappingContext.getPersistentEntity(type);
		String sql = FlexibleSelectQueryBuilder.builder()
				.selectFields(selectFields)
				.table(entity)
				.offset(offset)
				.limit(limit)
				.where(searchCondition)
				.orderBy(orders).build();
		log.debug(sql);
		// Parameters come from the condition alone; limit and offset reach the query only through
		// the builder.
		SqlParameterSource parameters = FlexibleSelectQueryBuilder.getSelectSqlParameterSource(searchCondition);
		return namedParameterjdbcTemplate.query(sql, parameters, getEntityRowMapper(entity));
	}

	public Iterable<T> find(Class<T> type, final Collection<String> selectFields,
							final SqlConditionModelInterface searchCondition, final Collection<Sort.Order> orders) {
		return find(type, selectFields, searchCondition, orders, null, null);
	}

	public Iterable<T> find(Class<T> type, final Collection<String> selectFields,
							final SqlConditionModelInterface searchCondition) {
		return find(type, selectFields, searchCondition, null, null, null);
	}

	/**
	 * No field list, ordering or paging: the builder receives null for each of them.
	 */
	public Iterable<T> find(Class<T> type, final SqlConditionModelInterface searchCondition) {
		return find(type, null, searchCondition, null, null, null);
	}

}
