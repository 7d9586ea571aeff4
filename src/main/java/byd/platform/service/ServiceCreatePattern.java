/*
 * Defines the two ways a service instance can be created. The words new and singleton, returned by
 * toString, map back to these constants.
 */
package byd.platform.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum ServiceCreatePattern
{
    Create_New_Service_Instance {
        public String toString()
        {
            return "new";
        }
    },
    Create_Singleton_Service_Instance {
        public String toString()
        {
            return "singleton";
        }
    };

    private static final Map<String, ServiceCreatePattern> values = new HashMap<String, ServiceCreatePattern>();
    static
    {
        for (ServiceCreatePattern item : values())
        {
            values.put(item.toString(), item);
        }
    }
    
    public static ServiceCreatePattern parseValue(String value)
    {
        ServiceCreatePattern result = values.get(value);
        // Unknown words fall back to valueOf, which accepts the constant names and throws
        // otherwise; null makes valueOf throw NullPointerException.
        return result == null ? ServiceCreatePattern.valueOf(value) : result;
    }
    
    public static Set<String> instanceValues()
    {
        // A live key-set view of the map, used in the parser's error message.
        return values.keySet();
    }
}
