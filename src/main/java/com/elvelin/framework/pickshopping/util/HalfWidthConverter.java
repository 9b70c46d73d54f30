/*
 * Converts full-width characters in a string to half-width, one char at a time, leaving all others
 * unchanged.
 */
package com.elvelin.framework.pickshopping.util;

public class HalfWidthConverter {
	 /** 
     * 全角转半角 
     */  
    public static String toHalfWidth(String str) {  
          
        char[] cs = str.toCharArray();  
        for(int i = 0; i < cs.length; i ++) {  
              
            if(cs[i] == (char)12288) {  
                cs[i] = (char)32;  
            }  
            else if(cs[i] > 65280 && cs[i] < 65375) {  
                cs[i] = (char) (cs[i] - 65248);  
            }  
        }  
        return new String(cs);  
    } 
}
