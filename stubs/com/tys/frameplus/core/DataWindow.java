/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 이름붙은 컬럼과 String[] 행으로 된 표. 없는 컬럼 이름은 인덱스 -1 이 되어
 * get(row, name) 이 ArrayIndexOutOfBoundsException 을 던진다.
 */
public class DataWindow implements Cloneable {

	private String name = "";
	private String[] columns = new String[0];
	private List<String[]> rows = new ArrayList<String[]>();

	public DataWindow() {
	}

	public DataWindow(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setColumnName(String[] columnNames) {
		columns = columnNames.clone();
	}

	public String[] getColumnNames() {
		return columns.clone();
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public int getColumnCount() {
		return columns.length;
	}

	public int getColumnIndex(String columnName) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(columnName)) return i;
		}
		return -1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public void addRow(String[] row) {
		rows.add(row);
	}

	public String[] getRow(int row) {
		return rows.get(row);
	}

	public String get(int row, int col) {
		return rows.get(row)[col];
	}

	public String get(int row, String columnName) {
		return get(row, getColumnIndex(columnName));
	}

	public Object clone() {
		DataWindow dw = new DataWindow(name);
		dw.columns = columns.clone();
		for (String[] row : rows) dw.rows.add(row.clone());
		return dw;
	}
}
