package com.framework.api;

/**
 * Contract with one service method that takes no input and returns nothing.
 */
public interface InitServiceIF {

	public void service();
}
