/*
 * Builds sheet documents from a two-row DataWindow with IBSheetXml and parses them with the JDK
 * DOM parser. Each check therefore covers both the text produced and what a reader gets back.
 */
package com.ixbevan.frameplus.ibsheet.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.message.Message;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** IBSheetXml documents. */
public class IBSheetXmlTest {

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Row 1's NAME holds ]]> and row 2's holds <, the two cases that break plain CDATA or element
	 * text.
	 */
	static DataWindow dw() {
		DataWindow dw = new DataWindow();
		dw.setColumnName(new String[] { "ID", "NAME", "LVL" });
		dw.addRow(new String[] { "1", "a]]>b", "0" });
		dw.addRow(new String[] { "2", "<c>", "1" });
		return dw;
	}

	@Test
	public void queryDocumentReadsBackTheCellsAndEtcDataOnce() throws Exception {
		IBSheetXml sheet = new IBSheetXml();
		sheet.setEtcData("k", "v&\"");
		String xml = sheet.makeXml_Q(dw(), 10, "x<y");
		assertTrue(xml.contains("<DATA TOTAL=\"10\" COLORDER=\"ID|NAME|LVL\">"));
		// A ]]> inside a value is split across two CDATA sections: the first holds a]] and closes,
		// the second starts with >b.
		assertTrue(xml.contains("<![CDATA[a]]]]><![CDATA[>b]]>"));

		Document doc = parse(xml);
		assertEquals("a]]>b", doc.getElementsByTagName("TD").item(1).getTextContent());
		assertEquals("v&\"", doc.getElementsByTagName("ETC").item(0).getTextContent());
		assertEquals("x<y", doc.getElementsByTagName("MESSAGE").item(0).getTextContent());
		// A second query document from the same sheet has no ETC element, so the etc data is
		// written once.
		assertEquals(0, parse(sheet.makeXml_Q(dw())).getElementsByTagName("ETC").getLength());
	}

	@Test
	public void iudTreeMessageAndErrorDocuments() throws Exception {
		IBSheetXml sheet = new IBSheetXml();
		Document iud = parse(sheet.makeXml_IUD(dw(), "saved"));
		assertEquals("OK", iud.getElementsByTagName("TR-ALL").item(0).getTextContent());
		assertEquals(2, iud.getElementsByTagName("TR").getLength());

		Document tree = parse(sheet.makeXml_Tree(dw(), "NAME", "LVL"));
		// The LEVEL attribute comes from the LVL column; row 2 has LVL 1.
		assertEquals("1", tree.getElementsByTagName("TR").item(1).getAttributes().getNamedItem("LEVEL").getNodeValue());
		// Tree rows keep all three cells, so TD index 4 is row 2's NAME.
		assertEquals("<c>", tree.getElementsByTagName("TD").item(4).getTextContent());
		assertTrue(sheet.makeXml_Tree(dw(), "NAME", "LVL").contains("<TD TOOL-TIP=\"\" >"));

		Message msg = new Message("E01", "Done <ok>", 3);
		// Code, text and severity are joined with ^;%^, and the text is not escaped.
		assertEquals("E01^;%^Done <ok>^;%^3", IBSheetXml.messageToString(msg));
		assertEquals("E01^;%^Done <ok>^;%^3", parse(sheet.makeXml_MSG(msg)).getElementsByTagName("MESSAGE").item(0).getTextContent());
		assertEquals("ERROR", parse(sheet.makeXml_ERR("failed")).getDocumentElement().getTagName());
	}
}
