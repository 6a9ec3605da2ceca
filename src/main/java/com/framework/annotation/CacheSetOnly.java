/*
 * Declares a method annotation kept at runtime that carries cache settings: a cache type (NONE by
 * default), a lifetime in seconds (0 by default), and a method name and key, both empty by
 * default.
 */
package com.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface CacheSetOnly {

	public static enum CacheType {
		EHCACHE, REDIS, ALL, NONE;
	}

	public abstract CacheType cacheType() default CacheType.NONE; // 缓存类型

	public abstract int cacheSeconds() default 0; // 缓存时间（秒）

	public abstract String cacheMethodName() default "";

	public abstract String cacheKey() default "";
}
