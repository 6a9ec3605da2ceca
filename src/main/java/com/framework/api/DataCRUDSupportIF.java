/*
 * Deprecated generic contract for saving, updating, save-or-updating and deleting T objects, and
 * for reading them all, by int id, by offset and limit with an optional T1 argument, or as column
 * maps, plus page and row counts.
 */
package com.framework.api;

import java.util.List;
import java.util.Map;

@Deprecated
public interface DataCRUDSupportIF<T,T1> {

	//增删改
	public void insertDataObject(T obj);
	public void updateDataObject(T obj);
	public void insertOrUpdateDataObject(T obj);
	public void deleteDataObject(T obj);
	
	//查询
	public List<T> getDataObjects();
	public T getDataObject(int id);

	public List<T> getDataObjects(int firstResult, int maxResult);
	public List<T> getDataObjects(int firstResult, int maxResult,T1 ms);
	
	public List<Map<String,Object>> getDataObjectsArray(int begin, int size,T1 ms);
	//page&&total
	public int getPageNumber();
	public int getDataNumber();
}
