/*
 * FxConf's static settings as read in this environment: context and image paths, the data source
 * JNDI name, the upload directory, a title of the form FCMS [..], and IS_REAL_SERVER false.
 */
package com.ixbevan.frameplus.xframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class FxConfTest {

	@Test
	public void settingsFromFingerExtConfig() {
		assertEquals("/fcms", FxConf.ROOT_PATH);
		assertEquals("/fcms/images", FxConf.IMG_PATH);
		assertEquals("java:comp/env/jdbc/fcms", FxConf.DS_FCMS);
		assertEquals("src/main/frameplus/upload", FxConf.config.getProperty("path.file.upload.basic"));
		assertTrue(FxConf.HTML_TITLE.matches("FCMS \\[.+\\]"));
		assertFalse(FxConf.IS_REAL_SERVER);
	}
}
