/*
 * getParameterizedSql turns each #name# outside single-quoted literals into ? and lists the names
 * in order of appearance.
 */
package com.ixbevan.frameplus.xframe.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class SQLParserTest {

	@Test
	public void namesBecomeQuestionMarksInOrder() throws Exception {
		ParameterizedSql psql = SQLParser.getParameterizedSql("SELECT * FROM X_USER WHERE USER_ID = #id# AND USER_NM = #name#");
		assertEquals("SELECT * FROM X_USER WHERE USER_ID = ? AND USER_NM = ?", psql.getPreparedSql());
		assertEquals(Arrays.asList("id", "name"), psql.getParameterList());
	}

	@Test
	public void quotedAndEscapedHashesStay() throws Exception {
		// Doubled quotes stay inside a literal, so the # in 'it''s #' and in 'x''#''y' is not a
		// parameter; only #a# and #c# are.
		ParameterizedSql psql = SQLParser.getParameterizedSql("SELECT '#no#', 'it''s #' || #a# FROM T WHERE B = 'x''#''y' AND C = #c#");
		assertEquals("SELECT '#no#', 'it''s #' || ? FROM T WHERE B = 'x''#''y' AND C = ?", psql.getPreparedSql());
		assertEquals(Arrays.asList("a", "c"), psql.getParameterList());
	}
}
