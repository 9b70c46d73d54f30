/*
 * Sorts MerchandiseEntity items by the string from getSellingPrice, read as a double, with the
 * highest first. A null or empty string counts as 0.
 */
package com.elvelin.framework.entry;

import java.util.Comparator;

public class SellingPriceComparator implements Comparator<MerchandiseEntity> {

	@Override
	public int compare(MerchandiseEntity merch1, MerchandiseEntity merch2) {
		return compareBySellingPrice(merch1, merch2);
	}
	public int compareBySellingPrice(MerchandiseEntity merch1, MerchandiseEntity merch2){  
		double s1price = merch1.getSellingPrice() != null && !"".equals(merch1.getSellingPrice()) ? Double.parseDouble(merch1.getSellingPrice()) :0d ;
		double s2price = merch2.getSellingPrice() != null && !"".equals(merch2.getSellingPrice()) ? Double.parseDouble(merch2.getSellingPrice()) :0d ;
		// Returns -1 when the first value is larger: prices 9.5 and 20 sort as 20 then 9.5. Equal
		// prices return 0 and keep their order under a stable sort.
		return s1price > s2price ? -1 : s1price < s2price ? 1 : 0;
		
	}

}
