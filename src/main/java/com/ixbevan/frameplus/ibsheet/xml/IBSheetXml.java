/*
 * Builds XML strings for a sheet client from DataWindow results and messages. Each public makeXml
 * method returns a whole document: SHEET for queries, trees and plain messages, RESULT for
 * insert/update/delete, ERROR for errors. Each document is assembled from xmlETC_DATA, xmlDATA or
 * makeTREEDATA, and xmlMESSAGE, in an order that differs per kind. Pairs given to setEtcData sit
 * in per-instance state and are emitted by the next document built. xmlETC_DATA then clears them,
 * so setEtcData must be called before the makeXml call they belong to. Cell values go into CDATA
 * sections, while attribute values and message text are entity-escaped.
 */
package com.ixbevan.frameplus.ibsheet.xml;

import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class IBSheetXml  {
	
	public final static String PARAM_IBSheet_XML       = "_" + "IBSheet" + "XML" ;	// _IBSheetXML"

	/**
	 * Match the OnServerMsg script emitted by MessageDisplayTag, which strips "sv-msg" and splits
	 * the rest on "^_lu_^" into message text and login URI.
	 */
	public final static String PREFIX_SERVER_MESSAGE = "sv-msg";
	public final static String PARAM_IBSheet_LoginURI = "loginURI";
	public final static String SEPARATOR_LOGIN_URI = "^_lu_^";
	
	/**
	 * Joins id, text and severity in messageToString.
	 */
	private final static String MESSAGE_SEPARATOR = "^;%^";
	
	/**
	 * Pending ETC name-value pairs; a repeated key keeps the last value, and HashMap iteration
	 * gives no fixed ETC order.
	 */
	HashMap<String, String> etcData;

	public IBSheetXml() {
		etcData = new HashMap<String, String>();
	}

	/**
	 * Writes one ETC element per pending pair, then empties the map, so a second document built
	 * without new setEtcData calls gets an empty ETC-DATA element.
	 */
	private String xmlETC_DATA() {
		StringBuffer XmlBuf = new StringBuffer();
		XmlBuf.append("<ETC-DATA>\n");

		Set<String> key = etcData.keySet();
		Iterator<String> keys = null;
		if (key != null)
			keys = key.iterator();

		while (keys != null && keys.hasNext()) {
			String keystr = keys.next();
			// Name and value are both escaped; a null value comes back from escapeXml as null and
			// is concatenated as the text "null".
			XmlBuf.append("<ETC NAME=\"" + escapeXml(keystr) + "\">" + escapeXml(etcData.get(keystr))
					+ "</ETC>\n");
		}

		etcData.clear();

		XmlBuf.append("</ETC-DATA>\n");

		return XmlBuf.toString();
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;; null input returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0, len = s.length(); i < len; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String cdata(String s) {
		// Splits every "]]>" across two CDATA sections so the value cannot end the section early:
		// "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which parses back to a]]>b.
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	private String xmlDATA(DataWindow resultDW, int total, String columnOrder) {

		StringBuffer XmlBuf = new StringBuffer();

		// TOTAL is written as given, apart from the number of rows, and COLORDER is columnOrder
		// with commas turned into pipes.
		XmlBuf.append("<DATA TOTAL=\"" + total + "\" COLORDER=\""
				+ StringUtil.replace(columnOrder, ",", "|") + "\">\n");
		String[] columnOrders = StringUtil.split(columnOrder, ",");
		String[] columnOrders_db = resultDW.getColumnNames();
		
		for (int row = 0; row < resultDW.getRowCount(); row++) {
			XmlBuf.append("<TR>\n");

			// Cells follow columnOrder, not DataWindow order, and a requested column missing from
			// the DataWindow still gets an empty TD so positions stay aligned with COLORDER;
			// columnOrder "A,X" over columns A,B gives <TD>A's value</TD><TD></TD> per row.
			for (int col = 0; col < columnOrders.length; col++) {
				
				if (isExist(columnOrders_db, columnOrders[col]) ) {
					XmlBuf.append("<TD>".concat(cdata(resultDW.get(row, columnOrders[col]))).concat("</TD>\n"));
				} else { 
					// column not in the result: emit an empty cell
					XmlBuf.append("<TD>" + "</TD>\n");
				}
			}
			XmlBuf.append("</TR>\n");
		}		
		
		
		XmlBuf.append("</DATA>\n");

		return XmlBuf.toString();
	}
	
	private boolean isExist(String[] src, String s) {
		// Exact, case-sensitive linear match against the DataWindow's column names.
		for(int i=0, len=src.length; i<len; i++) {
			if(src[i].equals(s))return true;
		}
		
		return false;
	}

	/**
	 * <pre>
	 *  converting Message to string and return.
	 *     
	 * Format is this and "^;%^" is separater.
	 * ==> Message.getID() + "^;%^" + Message.getText() + "^;%^" + Message.getSeverity();
	 * 
	 * </pre>
	 */
	public static String messageToString(Message msg) {
		// A message with id E01, text fail and severity 3 becomes "E01^;%^fail^;%^3".
		return msg.getID() + MESSAGE_SEPARATOR + msg.getText() + MESSAGE_SEPARATOR
				+ msg.getSeverity();
	}
	
	private String xmlMESSAGE(Object oMsg) {
		// A String is used as-is, a Message goes through messageToString, and anything else
		// through toString; the result is escaped, so "" yields an empty MESSAGE element.
		String msg = "";
		if(oMsg instanceof String) {
			msg = (String) oMsg;
		} else if(oMsg instanceof Message) {
			msg = messageToString((Message)oMsg);
		} else {
			msg = oMsg.toString();
		}
		StringBuffer XmlBuf = new StringBuffer();
		XmlBuf.append("<MESSAGE>");
		XmlBuf.append(escapeXml(msg));
		XmlBuf.append("</MESSAGE>\n");

		return XmlBuf.toString();
	}
	
	
	/*
	 * save normal information. this is for client.
	 */
	public String makeXml_MSG(Object msg) {

		StringBuffer XmlBuf = new StringBuffer();

		XmlBuf.append("<?xml version='1.0' ?>\n");
		XmlBuf.append("<SHEET>\n");
	
		// Here MESSAGE precedes ETC-DATA; the query and tree SHEET documents put it last.
		XmlBuf.append(xmlMESSAGE(msg));
		XmlBuf.append(xmlETC_DATA());
		XmlBuf.append("</SHEET>\n");

		return XmlBuf.toString();
	}
	
	/*
	 * save error information. this is for client.
	 */
	public String makeXml_ERR(Object msg) {

		// Same content as makeXml_MSG, but under an ERROR root the client can tell apart from
		// SHEET.
		StringBuffer XmlBuf = new StringBuffer();

		XmlBuf.append("<?xml version='1.0' ?>\n");
		XmlBuf.append("<ERROR>\n");
		XmlBuf.append(xmlMESSAGE(msg));
		XmlBuf.append(xmlETC_DATA());
		XmlBuf.append("</ERROR>\n");

		return XmlBuf.toString();
	}

	/*
	 * SHEET document: ETC-DATA, then DATA rows, then MESSAGE.
	 */
	private String makeXml_Q(DataWindow resultDW, int total,
			String columnOrder, Object msg) {

		StringBuffer XmlBuf = new StringBuffer();
		XmlBuf.append("<?xml version=\"1.0\" ?>\n");
		XmlBuf.append("<SHEET>\n");

		// Emitting ETC-DATA here consumes every pair set so far.
		XmlBuf.append(xmlETC_DATA());
		XmlBuf.append(xmlDATA(resultDW, total, columnOrder));
		XmlBuf.append(xmlMESSAGE(msg));

		XmlBuf.append("</SHEET>\n");

		return XmlBuf.toString();
	}

	/**
	 * The public overloads default total to the row count, the column order to all DataWindow
	 * columns in their own order, and the message to "".
	 */
	public String makeXml_Q(DataWindow resultDW) {
		return makeXml_Q(resultDW, resultDW.getRowCount(), StringUtil
				.arrayToString(resultDW.getColumnNames(), ","), "");
	}

	public String makeXml_Q(DataWindow resultDW, Object msg) {
		return makeXml_Q(resultDW, resultDW.getRowCount(), StringUtil
				.arrayToString(resultDW.getColumnNames(), ","), msg);
	}

	/**
	 * Rows still come from the DataWindow; 20 rows with total 500 give TOTAL="500" and 20 TR
	 * elements.
	 */
	public String makeXml_Q(DataWindow resultDW, int total) {
		return makeXml_Q(resultDW, total, StringUtil.arrayToString(resultDW
				.getColumnNames(), ","), "");
	}

	public String makeXml_Q(DataWindow resultDW, int total, Object msg) {
		return makeXml_Q(resultDW, total, StringUtil.arrayToString(resultDW
				.getColumnNames(), ","), msg);
	}

	// **************************************************************************************************
	
	/*
	 * RESULT document: TR-ALL, ETC-DATA, MESSAGE, then DATA rows.
	 */
	private String makeXml_IUD(DataWindow resultDW, int total, String columnOrder, Object msg) {
		
			StringBuffer XmlBuf = new StringBuffer();
	
			XmlBuf.append("<?xml version='1.0' ?>\n");
			XmlBuf.append("<RESULT>\n");
	
			// This builder writes OK into TR-ALL unconditionally.
			XmlBuf.append("<TR-ALL>OK</TR-ALL>\n");
			XmlBuf.append(xmlETC_DATA());
			XmlBuf.append(xmlMESSAGE(msg));
			XmlBuf.append(xmlDATA(resultDW, total, columnOrder));
	
			XmlBuf.append("</RESULT>\n");
	
			return XmlBuf.toString();
	}
	

	
	/**
	 * Same defaults as the makeXml_Q overloads, but the result is a RESULT document.
	 */
	public String makeXml_IUD(DataWindow resultDW) {
		return makeXml_IUD(resultDW, resultDW.getRowCount(),
				StringUtil.arrayToString(resultDW.getColumnNames(), ","), "");
	}
	
	public String makeXml_IUD(DataWindow resultDW, Object msg) {
		return makeXml_IUD(resultDW, resultDW.getRowCount(),
				StringUtil.arrayToString(resultDW.getColumnNames(), ","), msg);
	}

	public String makeXml_IUD(DataWindow resultDW, int total) {
		return makeXml_IUD(resultDW, total,
				StringUtil.arrayToString(resultDW.getColumnNames(), ","), "");
	}

	public String makeXml_IUD(DataWindow resultDW, int total, Object msg) {
		return makeXml_IUD(resultDW, total,
				StringUtil.arrayToString(resultDW.getColumnNames(), ","), msg);
	}

	/**
	 * A RESULT document with no DATA element, carrying only status, ETC-DATA and the message.
	 */
	public String makeXml_IUD(Object msg) {
		StringBuffer XmlBuf = new StringBuffer();
		XmlBuf.append("<?xml version='1.0' ?>\n");
		XmlBuf.append("<RESULT>\n");
		XmlBuf.append("<TR-ALL>OK</TR-ALL>\n"); // Do not have data except
												// Message or ETC Data.
		XmlBuf.append(xmlETC_DATA());
		XmlBuf.append(xmlMESSAGE(msg));
		XmlBuf.append("</RESULT>\n");
		return XmlBuf.toString();
	}

	public String makeXml_IUD() {
		// Message is empty string.
		return makeXml_IUD("");
	}

	// **************************************************************************************************
	private String makeTREEDATA(DataWindow resultData, String levelDataCol, String levelCol) {
		// TOTAL is always the row count, and COLORDER lists every column joined by pipes.
		StringBuffer XmlBuf = new StringBuffer();
		
		XmlBuf.append("<DATA TOTAL=\"" + resultData.getRowCount() + "\" COLORDER=\""
				+ StringUtil.arrayToString(resultData.getColumnNames(), "|") + "\">\n");

		for (int row = 0; row < resultData.getRowCount(); row++) {
			// <TR LEVEL="0" >
			XmlBuf.append("<TR LEVEL=\"".concat(escapeXml(resultData.get(row, levelCol))).concat("\">\n"));
			
			// The two conditions are complementary, so each column yields exactly one TD; only the
			// levelDataCol cell carries an empty TOOL-TIP attribute.
			for (int col = 0; col < resultData.getColumnCount(); col++) {
				if(!resultData.getColumnName(col).equals(levelDataCol))
					XmlBuf.append(" <TD>".concat(cdata(resultData.get(row, col))).concat("</TD>\n"));
				if(resultData.getColumnName(col).equals(levelDataCol))
					XmlBuf.append(" <TD TOOL-TIP=\"".concat("\" >").concat(cdata(resultData.get(row, col))).concat("</TD>\n"));
			}

			XmlBuf.append("</TR>\n");
		}
		XmlBuf.append("</DATA>\n");
		return XmlBuf.toString();
	}
	
	public String makeXml_Tree(DataWindow resultDW, String levelDataCol, String levelCol, Object msg) {
		StringBuffer XmlBuf = new StringBuffer();
		XmlBuf.append("<?xml version='1.0' ?>\n");
		XmlBuf.append("<SHEET>\n");
		// Same SHEET order as the query document: ETC-DATA, then tree rows, then MESSAGE.
		XmlBuf.append(xmlETC_DATA());
		XmlBuf.append(makeTREEDATA(resultDW, levelDataCol, levelCol));
		XmlBuf.append(xmlMESSAGE(msg));
		XmlBuf.append("</SHEET>\n");
		return XmlBuf.toString();
	}
	
	public String makeXml_Tree(DataWindow resultDW
								, final String levelDataCol
								, final String levelCol) {
		return makeXml_Tree(resultDW, levelDataCol, levelCol, "");
	}	

	public void setEtcData(final String key, final String value) {
		// The pair waits until the next makeXml call, which writes it and clears the map.
		etcData.put(key, value);
	}
}
