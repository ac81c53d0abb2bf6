/*
 * Checks that SqlUtil builds where and set SQL fragments from a column-to-value map, skipping
 * blank or null values and doubling quotes and backslashes inside strings.
 */
package com.zensanix.menu.jdbc;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SqlUtilTest {

	/**
	 * Arguments alternate key and value; LinkedHashMap keeps insertion order, which the expected
	 * clause order relies on.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void whereConditionsSkipsBlankAndNullAndEscapesQuotes() {
		assertEquals(" where name='a''b\\\\c'  and id=3 ",
				SqlUtil.whereConditions(map("blank", " ", "name", "a'b\\c", "none", null, "id", 3)));
		assertEquals("", SqlUtil.whereConditions(map("blank", "", "none", null)));
		assertEquals("", SqlUtil.whereConditions(null));
	}

	@Test
	public void setFieldSkipsBlankAndNullAndEscapesQuotes() {
		assertEquals(" set name='it''s' ,status=0 ",
				SqlUtil.setField(map("name", "it's", "blank", "  ", "none", null, "status", 0)));
		// Unlike whereConditions, setField still returns its keyword when every value is skipped.
		assertEquals(" set ", SqlUtil.setField(map("blank", "")));
	}
}
