package com.ralvivia.utils;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class JSONHelper {

    /**
     * One mapper is shared by every caller. Jackson mappers are thread-safe once configured, but
     * any reconfiguration affects every caller.
     */
    public static ObjectMapper Mapper = new ObjectMapper();

    // parse JSON inside a try{} cause if string is not valid JSON exception is thrown and just return null
    public static Map<String, Object> StringToJSON(String string)
    {
       Map<String, Object>  map = null;
       try {
           // Returns null on malformed JSON, on non-object input, or on the literal null.
           map = Mapper.readValue(string, Map.class);
       }
       catch (Exception e)
       {
       }
       return map;
    }

    // return null if the JSON array string can't be parsed
    public static List<Object> StringToJSONArray(String string)
    {
        List<Object> array = null;
        try {
            array = Mapper.readValue(string, List.class);
        }
        catch (Exception e)
        {
        }
        return array;
    }

    // return null if we can't serialize
    public static byte[] JSONToByteArray(Object json)
    {
        byte[] buf = null;
        try {
            buf = Mapper.writeValueAsBytes(json);
        }
        catch( Exception e)
        {
        }
        return buf;
    }

    public static String JSONToString(Object json)
    {
        String buf = null;
        try {
            buf = Mapper.writeValueAsString(json);
        }
        catch( Exception e)
        {
        }
        return buf;
    }

    // Convenience methods for when we know the specific type.
    public static int getInt(Map<String, Object> map, String key, int nullVal)
    {
        // A missing key or a JSON null yields nullVal. A value that is not an Integer, such as a
        // Long for large numbers or a Double, throws ClassCastException.
        Integer n = (Integer)map.get(key);
        if (n == null) n = nullVal;
        return n;
    }

    public static int getInt(List<Object> list, int index, int nullVal)
    {
        // An index outside the list throws. Values map to ints the same way as the Map overload.
        Integer n = (Integer)list.get(index);
        if (n == null) n = nullVal;
        return n;
    }
    public static boolean getBoolean(Map<String, Object> map, String key, boolean nullVal)
    {
        Boolean n = (Boolean)map.get(key);
        if (n == null) n = nullVal;
        return n;
    }

}
