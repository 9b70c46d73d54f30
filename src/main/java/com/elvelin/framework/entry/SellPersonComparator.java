/*
 * Sorts MerchandiseEntity items by getSell_person(), the raw sell_num text read as a double, with
 * the highest first. A null or empty value counts as 0.
 */
package com.elvelin.framework.entry;

import java.util.Comparator;

public class SellPersonComparator implements Comparator<MerchandiseEntity>{

	@Override
	public int compare(MerchandiseEntity merch1, MerchandiseEntity merch2) {
		return compareBySellPerson( merch1,  merch2);
	}
	public int compareBySellPerson(MerchandiseEntity merch1, MerchandiseEntity merch2){  
		double s1price = merch1.getSell_person() != null && !"".equals(merch1.getSell_person()) ? Double.parseDouble(merch1.getSell_person()) :0d ;
		double s2price = merch2.getSell_person() != null && !"".equals(merch2.getSell_person()) ? Double.parseDouble(merch2.getSell_person()) :0d ;
		// Returns -1 when the first is larger: sales "3" and "40" sort as 40 then 3, and two empty
		// values compare equal at 0.
		return s1price > s2price ? -1 : s1price < s2price ? 1 : 0;
	}

}
