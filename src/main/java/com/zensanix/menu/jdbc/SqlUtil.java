/*
 * Builds SQL text fragments from column-to-value maps by writing the values straight into the
 * string. whereConditions produces " where a=... and b=..." and setField produces " set
 * a=...,b=...". Both skip null values and strings that are blank after trim. String values are
 * escaped and quoted; other values are written through their toString. The map's iteration order
 * decides the column order.
 */
package com.zensanix.menu.jdbc;

import java.util.Map;

public class SqlUtil {

	/**
	 * Returns "" when the map is null or every entry is skipped. For example, {name:"bo", age:3}
	 * gives " where name='bo'  and age=3 ", with the columns in map order.
	 */
	public static String whereConditions(Map<String,Object> conditions){
		boolean firstCon = true;
		String type="";
		StringBuffer sb = new StringBuffer();
		if(conditions!=null){
			sb.append(" where ");
			for(String key: conditions.keySet()){
				Object value = conditions.get(key);
				if(value!=null){
					// The type is matched by simple class name, so only java.lang.String values
					// are escaped and quoted.
					type =value.getClass().getSimpleName();
					if("String".equals(type)&&"".equals(((String) value).trim())){
						continue;
					}
					if(!firstCon){
						sb.append(" and ");
					}
					firstCon = false;
					sb.append(key).append("=");
					if("String".equals(type)){
						sb.append("'").append(escape((String) value)).append("' ");
					}else{
						sb.append(value).append(" ");
					}
				}
			}
			// " where " was appended before the loop, so it is thrown away when no condition was
			// written.
			if(firstCon){
				sb = new StringBuffer();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Unlike whereConditions, " set " is kept even when the map is null or every value is skipped,
	 * so those cases return just " set ".
	 */
	public static String setField(Map<String,Object> setFields){
		boolean firstCon = true;
		String type="";
		StringBuffer sb = new StringBuffer();
		sb.append(" set ");
		if(setFields!=null){
			for(String key: setFields.keySet()){
				Object value = setFields.get(key);
				if(value!=null){
					type =value.getClass().getSimpleName();
					if("String".equals(type)&&"".equals(((String) value).trim())){
						continue;
					}
					if(!firstCon){
						sb.append(",");
					}
					firstCon = false;
					sb.append(key).append("=");
					if("String".equals(type)){
						sb.append("'").append(escape((String) value)).append("' ");
					}else{
						sb.append(value).append(" ");
					}
				}
			}
		}
		return sb.toString();
	}

	/** Escapes backslashes and single quotes for use inside a quoted SQL literal */
	private static String escape(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
