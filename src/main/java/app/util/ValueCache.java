/*
 * Process-wide static map from string keys to ints. get returns 0 for a missing key, so a stored 0
 * and an absent key look the same.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class ValueCache {

    public static Map<String, Integer> values = new HashMap<>();

    public static void clear(){
        values.clear();
    }

    public static int get(String key){
        Integer value = values.get(key);
        if(value != null){
            return value;
        }
        return 0;
    }

    public static void put(String key, int value){
        if(values.containsKey(key)){
            values.remove(key);
        }
        values.put(key, value);
    }

}
