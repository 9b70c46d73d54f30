/*
 * Orders MerchandiseEntity items by good_id, read as a long, with the largest first.
 */
package com.elvelin.framework.entry;

import java.util.Comparator;

public class GoodIdComparator implements Comparator<MerchandiseEntity>{

	@Override
	public int compare(MerchandiseEntity merch1, MerchandiseEntity merch2) {
		return compareByGoodId( merch1,  merch2);
	}
	
	 
	public int compareByGoodId(MerchandiseEntity merch1, MerchandiseEntity merch2){  
		// The arguments are swapped to sort high to low: ids "7" and "30" put 30 first. A null or
		// non-numeric good_id throws NumberFormatException.
		return Long.compare(Long.parseLong(merch2.good_id), Long.parseLong(merch1.good_id));  
    } 

}
