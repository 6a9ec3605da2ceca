/*
 * Declares an annotation kept at runtime, for classes or methods, that names the data source to
 * use: OA, NC or DEFAULT, with DEFAULT when no name is given; subclasses inherit it from an
 * annotated class.
 */
package com.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 切换数据源"OA","NC";
 *
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface DynamicDataSource {

	public static enum DataSourceName {
		OA, NC, DEFAULT;
	}

	DataSourceName dataSourceName() default DataSourceName.DEFAULT;
}
