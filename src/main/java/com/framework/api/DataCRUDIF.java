/*
 * Deprecated extension of DataCRUDSupportIF that adds lookup by string id, a query by a T1
 * argument alone, and a paged query that also takes a data path.
 */
package com.framework.api;

import java.util.List;

@Deprecated
public interface DataCRUDIF<T, T1> extends DataCRUDSupportIF<T, T1> {

	public List<T> getDataObjectsForDataAuth(String datapath,int firstResult, int maxResult,T1 ms);
	
	public T getDataObject(String id);

	public List<T> getDataObjects(T1 ms);
}
