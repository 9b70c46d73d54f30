/*
 * Sorts MerchandiseEntity items by the string from getProfitMoney, read as a double, with the
 * highest first. A null or empty string counts as 0.
 */
package com.elvelin.framework.entry;

import java.util.Comparator;

public class ProfitComparator implements Comparator<MerchandiseEntity> {

	@Override
	public int compare(MerchandiseEntity merch1, MerchandiseEntity merch2) {
		return compareByProfit(merch1, merch2);
	}
	public int compareByProfit(MerchandiseEntity merch1, MerchandiseEntity merch2){  
		double s1price = merch1.getProfitMoney() != null && !"".equals(merch1.getProfitMoney()) ? Double.parseDouble(merch1.getProfitMoney()) :0d ;
		double s2price = merch2.getProfitMoney() != null && !"".equals(merch2.getProfitMoney()) ? Double.parseDouble(merch2.getProfitMoney()) :0d ;
		// Returns -1 when the first value is larger, so profits 5 and 12 come out as 12 then 5.
		// Equal values compare as 0 and keep their order under a stable sort.
		return s1price > s2price ? -1 : s1price < s2price ? 1 : 0;
		
	}

}
