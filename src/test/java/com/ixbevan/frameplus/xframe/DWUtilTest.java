/*
 * Exercises DWUtil's filtering, union and comparison on small ID/DEPT windows named emp.
 */
package com.ixbevan.frameplus.xframe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tys.frameplus.core.DataWindow;

import org.junit.jupiter.api.Test;

public class DWUtilTest {

	/**
	 * Each row string is split on commas, so "1,10" becomes ID 1, DEPT 10.
	 */
	static DataWindow emp(String... rows) {
		DataWindow dw = new DataWindow("emp");
		dw.setColumnName(new String[] { "ID", "DEPT" });
		for (String row : rows) dw.addRow(row.split(","));
		return dw;
	}

	@Test
	public void rowsByValueAndUnion() {
		DataWindow dept10 = DWUtil.getDataValueIn(emp("1,10", "2,20", "3,10"), "DEPT", "10");
		// The name is the source name, two underscores, the column, a colon and the value.
		// Matching rows keep their order, so row 1 is ID 3.
		assertEquals("emp__DEPT:10", dept10.getName());
		assertEquals(2, dept10.getRowCount());
		assertEquals("3", dept10.get(1, "ID"));

		DataWindow all = DWUtil.union(dept10, emp("4,30"));
		assertEquals(3, all.getRowCount());
		assertArrayEquals(new String[] { "4", "30" }, all.getRow(2));
		// union leaves its first argument unchanged.
		assertEquals(2, dept10.getRowCount());
	}

	@Test
	public void compareByColumnsRowCountAndUnknownColumn() {
		assertTrue(DWUtil.compare(emp("1,10", "2,20"), emp("1,10", "2,20")));
		// Limiting the comparison to ID ignores the DEPT difference.
		assertTrue(DWUtil.compare(emp("1,10", "2,20"), emp("1,99", "2,20"), new String[] { "ID" }));
		assertFalse(DWUtil.compare(emp("1,10", "2,20"), emp("1,99", "2,20")));
		assertFalse(DWUtil.compare(emp("1,10"), emp("1,10", "2,20")));
		// An unknown column or a null window compares false.
		assertFalse(DWUtil.compare(emp("1,10"), emp("1,10"), new String[] { "NO_SUCH_COLUMN" }));
		assertFalse(DWUtil.compare(null, emp(), new String[] { "ID" }));

		DataWindow withNull = emp();
		withNull.addRow(new String[] { "1", null });
		assertFalse(DWUtil.compare(withNull, emp("1,10")));
		// A null cell differs from "10" but compares equal to itself.
		assertTrue(DWUtil.compare(withNull, withNull));
	}
}
