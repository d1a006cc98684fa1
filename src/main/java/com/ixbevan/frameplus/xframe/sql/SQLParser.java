package com.ixbevan.frameplus.xframe.sql;

import java.util.ArrayList;
import java.util.List;

public class SQLParser
{
	private static final String PREPARED_CHAR = "?";
	private static final String PARAMETER_STR = "#";
	private static final char   PARAMETER_CHAR = '#';
	
	/**
	 * # 쿼리를 파라미터라이징 될수 있도록 파싱시켜주는 클래스
	 * @param paramsql 파라미터가 들어간 쿼리
	 * @return ParameterizedSqlalized된 pareparedStatement와 파라미터 리스트
	 * @throws Exception
	 */
	public static ParameterizedSql getParameterizedSql(String paramsql) throws Exception
	{
		Object[] parsedObject = parseSql(paramsql);

		// parseSql puts the SQL at index 0 and the parameter list at index 1.
		ParameterizedSql psql = new ParameterizedSql(paramsql, (String)parsedObject[0], (List<String>)parsedObject[1]);
		
		return psql;
	}
	
	/**
	 * #를 쌍으로 갖는 쿼리를 파라미터라이징 형태로 변경하는 메소드
	 * @param paramsql 파라미터형태의 쿼리
	 * @return 0번 sql, 1번 parameter가 들어잇는 ArrayList
	 * @throws Exception
	 */
	private static Object[] parseSql(String paramsql) throws Exception
	{
		int begin = 0; int end = 0;
		String preparedsql = "";
		ArrayList<String> parameters = new ArrayList<String>();
		
		String t_sql = paramsql;
		// Each pass replaces the first #name# outside quotes, e.g. "a=#x# and b='#'" becomes "a=?
		// and b='#'" with parameters [x].
		while ((begin = indexOfParameter(t_sql)) > -1)
		{
			// This is the offset of the closing # from begin+1, so begin+end+1 is its index and
			// begin+end+2 ends the pair.
			end = indexOfParameter(t_sql.substring(begin+1));
			// 닫는 # 가 없으면 남은 # 는 그대로 둔다.
			if (end < 0) break;
			String param = t_sql.substring(begin, begin+end+2);
			
			// 찾은 위치의 파라미터만 치환 (스트링 리터럴 안의 같은 문자열은 유지)
			t_sql = t_sql.substring(0, begin) + PREPARED_CHAR + t_sql.substring(begin+end+2);
			// Strips both # marks, keeping only the name.
			parameters.add(param.replaceAll(PARAMETER_STR, ""));
		}
		preparedsql = t_sql;
		
		return new Object[] {preparedsql, parameters};
	}
	
	/**
	 * #를 쌍으로 갖는 인덱스를 구하는 메소드
	 * 스트링 리터널에 #가 들어간 경우는 제외.
	 * '값 ''# 값', U'값 ''# 값'<= 이런것들은 제외.
	 * 
	 * @param query 쿼리
	 * @return 인덱스
	 * @throws Exception
	 */
	private static int indexOfParameter(String query) throws Exception
	{

		// Returns the first # outside single-quoted text, or -1.
		int index = -1;
		char c = PARAMETER_CHAR;
		boolean isString = false;
		boolean isEscape = false;
		
		int len = query.length();
		for (int i = 0; i < len; i++)
		{
			if(isString)
			{
				// A doubled quote inside a string is an escaped quote. The first quote sets
				// isEscape, the second clears it, and the string stays open.
				if(query.charAt(i) == '\'')
				{
					if(isEscape)
					{
						isEscape = false;
					}
					else if(i+1 < query.length() && query.charAt(i + 1) == '\'')
					{
						isEscape = true;
					}
					else
					{
						isString = false;
					}
				}
			}
			else
			{
				if(query.charAt(i) == '\'')
				{
					isString = true;
				}
				else if(query.charAt(i) == c)
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
}
