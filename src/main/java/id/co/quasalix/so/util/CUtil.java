/*
 * Static helpers that turn loosely typed values, such as entries of parsed JSON maps, into
 * numbers, strings, lists and booleans, returning a default instead of throwing when a value is
 * null or cannot be converted. The numeric converters test for known Number types and use their
 * own narrowing, and parse toString() for anything else. The Object-to-boxed overloads run the
 * primitive converter first and then box, so they return 0 rather than null on failure. The map
 * overloads look up a key and pass a non-null value on to the plain converters.
 */
package id.co.quasalix.so.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class CUtil {

    public static Double convertToObjectDouble(double defaultValue) {
        return convertToObjectDouble(defaultValue, new Double(0));
    }

    public static Double convertToObjectDouble(double value, Double defaultValue) {
        Double returnValue = defaultValue;

        try {
            returnValue = new Double(value);
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static Double convertToObjectDouble(Object value) {
        // A null or unparsable value yields 0.0 here, never null; for example "abc" gives 0.0.
        return convertToObjectDouble(convertToDouble(value));
    }

    public static double convertToDouble(Object obj) {
        return convertToDouble(obj, 0);
    }

    public static double convertToDouble(Object obj, double defaultValue) {
        double returnValue = defaultValue;

        if (obj != null) {
            try {
                // Known Number types are checked first. Anything else, such as the String "3.5",
                // is parsed from toString(), and a failed parse like "abc" leaves defaultValue in
                // place.
                if (obj instanceof BigDecimal) {
                    returnValue = ((BigDecimal) obj).doubleValue();
                } else if (obj instanceof Double) {
                    returnValue = ((Double) obj).doubleValue();
                } else if (obj instanceof Integer) {
                    returnValue = ((Integer) obj).doubleValue();
                } else if (obj instanceof Long) {
                    returnValue = ((Long) obj).doubleValue();
                } else if (obj instanceof Float) {
                    returnValue = ((Float) obj).doubleValue();
                } else if (obj instanceof Short) {
                    returnValue = ((Short) obj).doubleValue();
                } else if (obj instanceof BigInteger) {
                    returnValue = ((BigInteger) obj).doubleValue();
                } else if (obj instanceof Byte) {
                    returnValue = ((Byte) obj).doubleValue();
                } else {
                    // Double.parseDouble ignores leading and trailing whitespace, so " 2 " gives
                    // 2.0.
                    returnValue = Double.parseDouble(obj.toString());
                }
            } catch (Exception e) {
            }
        }

        return returnValue;
    }

    public static Long convertToObjectLong(long defaultValue) {
        return convertToObjectLong(defaultValue, new Long(0));
    }

    public static Long convertToObjectLong(long value, Long defaultValue) {
        Long returnValue = defaultValue;

        try {
            returnValue = new Long(value);
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static Long convertToObjectLong(Object value) {
        return convertToObjectLong(convertToLong(value));
    }

    public static long convertToLong(Object obj) {
        return convertToLong(obj, 0);
    }

    public static long convertToLong(Object obj, long defaultValue) {
        long returnValue = defaultValue;

        if (obj != null) {
            try {
                // Fractional values are truncated toward zero, so Double 2.9 gives 2 and -2.9
                // gives -2; a BigInteger wider than 64 bits keeps only its low 64 bits.
                if (obj instanceof BigDecimal) {
                    returnValue = ((BigDecimal) obj).longValue();
                } else if (obj instanceof Long) {
                    returnValue = ((Long) obj).longValue();
                } else if (obj instanceof Integer) {
                    returnValue = ((Integer) obj).longValue();
                } else if (obj instanceof Double) {
                    returnValue = ((Double) obj).longValue();
                } else if (obj instanceof Float) {
                    returnValue = ((Float) obj).longValue();
                } else if (obj instanceof Short) {
                    returnValue = ((Short) obj).longValue();
                } else if (obj instanceof BigInteger) {
                    returnValue = ((BigInteger) obj).longValue();
                } else if (obj instanceof Byte) {
                    returnValue = ((Byte) obj).longValue();
                } else {
                    // Unlike the double version, Long.parseLong accepts no whitespace or decimal
                    // point, so " 12" and "2.5" fall back to defaultValue while "12" gives 12.
                    returnValue = Long.parseLong(obj.toString());
                }
            } catch (Exception e) {
            }
        }

        return returnValue;
    }

    public static Integer convertToObjectInteger(int defaultValue) {
        return convertToObjectInteger(defaultValue, new Integer(0));
    }

    public static Integer convertToObjectInteger(int value, Integer defaultValue) {
        Integer returnValue = defaultValue;

        try {
            returnValue = new Integer(value);
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static Integer convertToObjectInteger(Object value) {
        return convertToObjectInteger(convertToInt(value));
    }

    public static int convertToInt(Object obj) {
        return convertToInt(obj, 0);
    }

    public static int convertToInt(Object obj, int defaultValue) {
        int returnValue = defaultValue;

        if (obj != null) {
            try {
                // Narrowing follows each type's intValue: Long 4294967297 keeps its low 32 bits
                // and gives 1, while Double 1e10 saturates to Integer.MAX_VALUE.
                if (obj instanceof BigDecimal) {
                    returnValue = ((BigDecimal) obj).intValue();
                } else if (obj instanceof Integer) {
                    returnValue = ((Integer) obj).intValue();
                } else if (obj instanceof Double) {
                    returnValue = ((Double) obj).intValue();
                } else if (obj instanceof Long) {
                    returnValue = ((Long) obj).intValue();
                } else if (obj instanceof Float) {
                    returnValue = ((Float) obj).intValue();
                } else if (obj instanceof Short) {
                    returnValue = ((Short) obj).intValue();
                } else if (obj instanceof BigInteger) {
                    returnValue = ((BigInteger) obj).intValue();
                } else if (obj instanceof Byte) {
                    returnValue = ((Byte) obj).intValue();
                } else {
                    // Strings are parsed as decimal integers, so "7" gives 7 and "7.0" falls back
                    // to defaultValue.
                    returnValue = Integer.parseInt(obj.toString());
                }
            } catch (Exception e) {
            }
        }

        return returnValue;
    }

    public static int convertToInt(Map<String, ?> map, String key, int defaultValue) {
        int returnValue = defaultValue;

        try {
            // An absent key and a key mapped to null both return defaultValue; otherwise the value
            // goes through convertToInt with the same default.
            if (map != null && map.get(key) != null) {
                returnValue = convertToInt(map.get(key), defaultValue);
            }
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static String convertToString(Map<String, ?> map, String key) {
        return convertToString(map, key, "");
    }

    public static String convertToString(Map<String, ?> map, String key, String defaultValue) {
        String returnValue = defaultValue;

        try {
            if (map != null && map.get(key) != null) {
                // The value's toString() is trimmed, so " abc " gives "abc"; the two-argument
                // overload returns an empty string for a missing key, which is how ImageUploader
                // reads uploadUrl.
                returnValue = map.get(key).toString().trim();
            }
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static String convertToString(Object obj) {
        return convertToString(obj, "");
    }

    public static String convertToString(Object obj, String defaultValue) {
        String returnValue = defaultValue;

        try {
            // Null, the empty string and the string "null" all count as missing and give
            // defaultValue; other values are not trimmed, so " " comes back unchanged.
            if (obj != null && !"".equals(obj) && !"null".equals(obj)) {
                returnValue = obj.toString();
            }
        } catch (Exception ignore) {
        }

        return returnValue;
    }

    public static List<String> convertToList(String[] value) {
        // A new list is returned every time, empty rather than null when the array is null or
        // empty.
        List<String> list = new ArrayList<String>();

        if (value != null && value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                list.add(value[i]);
            }
        }

        return list;
    }

    public static boolean convertToBoolean(Object obj) {
        return convertToBoolean(obj, false);
    }

    public static boolean convertToBoolean(Object obj, boolean defaultValue) {
        boolean returnValue = defaultValue;

        if (obj != null) {
            try {
                // Only a String equal to true, ignoring case and surrounding whitespace, gives
                // true, so " TRUE " gives true and "yes" gives false. Null gives defaultValue, but
                // any other type such as Integer 1 gives false whatever defaultValue is.
                if (obj instanceof Boolean) {
                    returnValue = ((Boolean) obj).booleanValue();
                } else if (obj instanceof String) {
                    boolean isTrue = "true".equalsIgnoreCase(obj.toString().trim());
                    if (isTrue) {
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }
                } else {
                    returnValue = false;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return returnValue;
    }

    public static boolean isNull(Object obj) {
        return (obj == null) ? true : false;
    }

}
