/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.talvivo.dal;

public interface  ISearchDataReturnListener{
	
	abstract void onSearchSeccse();

}
