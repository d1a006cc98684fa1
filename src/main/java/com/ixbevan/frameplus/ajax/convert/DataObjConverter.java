/*
 * Renders the rows of a DataWindow as JSON or XML text. dataWindowToString picks the renderer from
 * an AjaxConstant format code, and each renderer walks the rows by index, then the columns. A null
 * DataWindow yields just the empty outer structure. The JSON path passes every cell through
 * escapeJson.
 */
package com.ixbevan.frameplus.ajax.convert;

import com.ixbevan.frameplus.ajax.AjaxConstant;
import com.ixbevan.frameplus.ibsheet.xml.IBSheetXml;
import com.tys.frameplus.core.DataWindow;

public class DataObjConverter {
    public DataObjConverter() {
    }

    public static String dataWindowToString(DataWindow dw, int format) {
        String str = "";
        // Any other code, TEXT_RES_FORMAT included, matches no case and returns "".
        switch(format) {
            case AjaxConstant.JSON_RES_FORMAT:
                str = dataWindowToJson(dw);
                break;
            case AjaxConstant.XML_RES_FORMAT:
                str = dataWindowToXml(dw);
                break;
        }
        return str;
    }

    private static String dataWindowToJson(DataWindow dw) {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("  \"dataType\":\"array\",\n");
        buf.append("  \"response\":[\n");

        if (dw != null) {
            int row_cnt = dw.getRowCount();
            int col_cnt = dw.getColumnCount();

            for (int row=0; row<row_cnt; row++) {
                buf.append("    [");

                for (int col=0; col<col_cnt; col++) {
                    // Every cell is written as a quoted string, whatever its content.
                    buf.append("\"".concat(escapeJson(dw.get(row, col))).concat("\""));

                    if (col < col_cnt - 1) {
                        buf.append(",");
                    }
                }

                buf.append("]");

                // The separator is left off the last row, so 2x2 cells a,b / c,d give `
                // ["a","b"],` then `    ["c","d"]`, with no trailing comma.
                if (row < row_cnt - 1) {
                    buf.append(",\n");
                } else {
                    buf.append("\n");
                }
            }
        }

        buf.append("  ]\n");
        buf.append("}\n");

        return buf.toString();
    }

    private static String dataWindowToXml(DataWindow dw) {
        StringBuffer buf = new StringBuffer();
        // The text is a Java string, so this encoding declaration only holds if the text is later
        // written out as euc-kr bytes.
        buf.append("<?xml version='1.0' encoding=\"euc-kr\"?>\n");
        buf.append("<datawindow>\n");

        if (dw != null) {
            int row_cnt = dw.getRowCount();
            int col_cnt = dw.getColumnCount();

            for (int row=0; row<row_cnt; row++) {
                buf.append("  <tr>\n");

                for (int col=0; col<col_cnt; col++) {
                    // No column names are emitted; each cell becomes a td in column order, with
                    // its text passed through IBSheetXml.cdata.
                    buf.append("    <td>".concat(IBSheetXml.cdata(dw.get(row, col))).concat("</td>\n"));
                }

                buf.append("  </tr>\n");
            }
        }

        buf.append("</datawindow>\n");

        return buf.toString();
    }

    /**
     * JSON 문자열 값 안에 쓸 수 있도록 " 와 \ 앞에 \ 를 붙이고, 제어문자와 &lt; &gt; 는 유니코드 escape 로 바꾼다.
     */
    public static String escapeJson(String value) {
        StringBuffer buf = new StringBuffer();
        // A null value throws NullPointerException here.
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                buf.append('\\').append(ch);
            } else if (ch < 0x20 || ch == '<' || ch == '>') {
                buf.append(String.format("\\u%04x", (int) ch));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }
}
