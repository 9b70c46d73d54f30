/*
 * Picks a uniformly random integer between min and max, both bounds included.
 */
package com.elvelin.framework.util;

import java.util.Random;

public class RandomUtil {
    public static final int randomInt(int min,int max){
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }
}
