/*
 * Null-tolerant helpers: the size methods report 0 for null, isEmpty reports true for null, and
 * the two converters return null instead of an empty container when their input is null or empty.
 */
package id.co.quasalix.so.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ObjectUtil {

	public static int getListSize(List<?> list)  {
		return list == null ? 0 : list.size();
	}

	
	public static int getArrayLength(Object[] array) {
		return array == null?0:array.length;
	}
	
	
	public static int getArrayLength(int[] array) {
		return array == null?0:array.length;
	}
	

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null ? true : map.isEmpty();
	}
	
	public static String[] toStringArray(List<String> list){
		int size = getListSize(list);
		return (size > 0) ? list.toArray(new String[]{}) : null;
	}

	
	public static ArrayList<String> toList(String[] array) {
		return (getArrayLength(array) > 0) ? new ArrayList<String>(Arrays.asList(array)) : null;
	}
	
	
}
