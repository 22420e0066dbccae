/*
 * Base for the JDBC repositories: Spring injects the mapping context, both JDBC templates and the
 * converter into subclasses, which turn mapped entity metadata into row mappers. Static helpers
 * build message sources and look up messages in the JVM default locale.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.data.jdbc.core.convert.EntityRowMapper;
import org.springframework.data.jdbc.core.convert.JdbcConverter;
import org.springframework.data.jdbc.core.mapping.JdbcMappingContext;
import org.springframework.data.relational.core.mapping.RelationalPersistentEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public abstract class AbstractBackendRepository {
	final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
	final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

	/**
	 * Field injection happens only when Spring creates the subclass instance; if it is built with
	 * new, these fields stay null.
	 */
	@Autowired
	protected JdbcMappingContext jdbcMappingContext;
	@Autowired
	protected NamedParameterJdbcTemplate namedParameterjdbcTemplate;
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	@Autowired
	protected JdbcConverter jdbcConverter;

	/**
	 * The cast is unchecked, so T must be the entity's own type for the mapped rows to fit the
	 * caller's collection.
	 */
	protected <T> EntityRowMapper<T> getEntityRowMapper(RelationalPersistentEntity<?> entity) {
		return new EntityRowMapper<T>((RelationalPersistentEntity<T>) entity, jdbcConverter);
	}

	public static ResourceBundleMessageSource getResourceBundleMessageSource(String baseName) {

		// A new source is built on each call and holds only the given base name.
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		messageSource.addBasenames( baseName );
		return messageSource;
	}

	public static String getResourceMessage(ResourceBundleMessageSource resource, String code ) {

		// A null source yields null without any lookup; for a code that is not in the bundle,
		// Spring's getMessage throws NoSuchMessageException.
		return (resource == null) ?  null :resource.getMessage(code, null, Locale.getDefault());
	}

	public static String getResourceMessage(ResourceBundleMessageSource resource, String code, Object[] args) {

		return (resource == null) ? null : resource.getMessage(code, args, Locale.getDefault());
	}



}
