/*
 * MsgUtil.text fills a message's placeholders from the given values, MsgUtil.msg also carries the
 * severity, and an unknown id comes back as its own text.
 */
package com.ixbevan.frameplus.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MsgUtilTest {

	@Test
	public void textWithSubstitutionsAndUnknownId() {
		assertEquals("[CBF_FileManager] 에 해당하는 Task 정보가 없습니다.", MsgUtil.text("XXXF007", "CBF_FileManager"));
		assertEquals("파일번호 조회 중 오류가 발생하였습니다.", MsgUtil.text("COM-E001", new String[] { "파일번호" }));
		assertEquals(3, MsgUtil.msg("COM-E001", "파일번호").getSeverity());
		assertEquals("NO-SUCH-ID", MsgUtil.text("NO-SUCH-ID"));
	}
}
