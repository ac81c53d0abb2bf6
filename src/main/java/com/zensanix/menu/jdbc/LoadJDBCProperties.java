/*
 * Reads the database settings file once from the classpath and caches the loaded Properties for
 * JdbcUtil and the tests. The try-with-resources closes the stream after loading.
 */
package com.zensanix.menu.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LoadJDBCProperties {
	
	private static final String JDBC_PROPERTIES_FILE ="jdbc.properties";
	private static Properties jdbcProperties;
	
	/**
	 * Resolves the path through the current thread's context class loader; a missing resource
	 * yields null.
	 */
	private static InputStream getConfigInputStream(String path){
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
	}
	
	/**
	 * Loads jdbc.properties from the context class loader on the first call, then returns that
	 * same cached object on every later call.
	 */
	public static Properties getJDBCProperties(){
		if(jdbcProperties!=null){
			return jdbcProperties;
		}
		// Cached before loading, so if loading throws, this object is still kept and returned from
		// then on.
		jdbcProperties = new Properties();
        try (InputStream inputStream = getConfigInputStream(JDBC_PROPERTIES_FILE)) {
        	jdbcProperties.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return jdbcProperties;
	}
}
