package com.ixbevan.frameplus.xframe;

import com.tys.frameplus.core.DataWindow;

import java.util.Objects;

public class DWUtil {

	/**
	 * DataWindow에서 특정컬럼의 데이터가 일치하는 또하나의 DataWindow를 리턴한다.
	 * (해당 데이터를 가진 Row만 추출하여 DataWindow를 생성한다.)
	 * @param dw
	 * @param refcolumn
	 * @param datavalue
	 * @return DataWindow
	 */
	public static DataWindow getDataValueIn(DataWindow dw, int refcolumn, String datavalue)
	{
		// The new name joins the source name, column name and value, e.g. "emp__DEPT:10".
		DataWindow ndw = new DataWindow(dw.getName() + "__" + dw.getColumnName(refcolumn) + ":" + datavalue);
		ndw.setColumnName(dw.getColumnNames());
		
		int rows = dw.getRowCount();
		for(int i=0;i<rows;i++)
		{
			// Calling equals on datavalue means a null datavalue throws, while a null cell simply
			// does not match.
			if(datavalue.equals(dw.get(i, refcolumn)))
			{
				ndw.addRow(dw.getRow(i));
			}
		}
		
		return ndw;
	}

	/**
	 * DataWindow에서 특정컬럼의 데이터가 일치하는 또하나의 DataWindow를 리턴한다.
	 * (해당 데이터를 가진 Row만 추출하여 DataWindow를 생성한다.)
	 * @param dw
	 * @param refcolumnname
	 * @param datavalue
	 * @return DataWindow
	 */
	public static DataWindow getDataValueIn(DataWindow dw, String refcolumnname, String datavalue)
	{
		return getDataValueIn(dw, dw.getColumnIndex(refcolumnname), datavalue);
	}
	
	/**
	 * 두개의 DataWindow를 합해서 하나로 만든다.
	 * 
	 * @param dw1
	 * @param dw2
	 * @return DataWindow
	 */
	public static DataWindow union(DataWindow dw1, DataWindow dw2)
	{
		// The result keeps dw1's columns, and dw2 rows are appended in order without checking its
		// columns.
		DataWindow rdw = (DataWindow) dw1.clone();
		
		int addrows = dw2.getRowCount();
		for(int row=0;row<addrows;row++)
			rdw.addRow(dw2.getRow(row));

		return rdw;
	}

	/**
	 * 두개의 DataWindow를 특정컬럼들을 비교한다.
	 * 
	 * @param dw1
	 * @param dw2
	 * @param compareCols
	 * @return 전부 일치하면 true를 리턴한다.
	 */
	public static boolean compare(DataWindow dw1, DataWindow dw2, String[] compareCols)
	{
		if(dw1 == null || dw2 == null) return false;
		
		int rowcount = dw1.getRowCount();
		// Two empty windows compare as equal whatever their columns.
		if(rowcount != dw2.getRowCount()) return false;

		// Rows are compared by position, so the same data in another order gives false. An index
		// out of range also gives false.
		try
		{
			int comparecolcount = compareCols.length;			
			for(int row = 0; row < rowcount; row++)
			{
				for(int col = 0; col < comparecolcount; col++)
				{
					if(!Objects.equals(dw1.get(row, compareCols[col]), dw2.get(row, compareCols[col])))
					{
						return false;
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException aibe) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 두개의 DataWindow를 dw1의 전체 컬럼으로 비교한다.
	 * 
	 * @param dw1
	 * @param dw2
	 * @return 전부 일치하면 true를 리턴한다.
	 */
	public static boolean compare(DataWindow dw1, DataWindow dw2)
	{
		// Columns come from dw1 only, so extra columns in dw2 are ignored.
		return compare(dw1, dw2, dw1.getColumnNames());
	}
}
