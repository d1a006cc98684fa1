/*
 * A JSP tag that, on start, writes client-side script blocks, each bound through its for attribute
 * to an event of the sheet object named by sheet. The messageType setting picks which of the SAVE,
 * SEARCH and MESSAGE handlers are emitted, and an OnServerMsg handler is appended in every case.
 * Nothing is read from the tag body, and the rest of the page is still evaluated. The
 * server-message handler looks for the "sv-msg" prefix and the "^_lu_^" separator, the same
 * strings IBSheetXml declares as PREFIX_SERVER_MESSAGE and SEPARATOR_LOGIN_URI.
 */
package com.ixbevan.frameplus.ibsheet.taglib;

import com.ixbevan.frameplus.xframe.FxConf;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MessageDisplayTag extends BodyTagSupport {

	private static final long serialVersionUID = 130816562306227134L;
	
	/**
	 * Inserted as-is into the for attribute of every emitted script block, so it must equal the
	 * client id of the sheet object.
	 */
	private String sheet = "";
	/**
	 * Pipe-separated token list that defaults to all three handlers. Tokens are matched
	 * case-insensitively, unknown tokens are skipped, and a repeated token emits its handler
	 * twice; "save|foo" yields only the OnSaveEnd block plus OnServerMsg.
	 */
	private String messageType = "SAVE|SEARCH|MESSAGE";
	
	public void setSheet(String sheet) {
		this.sheet = sheet;
	}
	
	public String getSheet() {
		return sheet;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
	public String getMessageType() {
		return this.messageType;
	}
	
	public int doStartTag() throws JspException {
		StringBuffer buf = new StringBuffer();
		// StringTokenizer drops empty tokens, so "SAVE||SEARCH" gives two tokens, and an empty
		// messageType gives none, leaving only the OnServerMsg block.
		StringTokenizer tokenizer = new StringTokenizer(messageType, "|");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.equalsIgnoreCase("SAVE")) {
				// The handler raises an alert only when the error string passed to OnSaveEnd is
				// non-empty.
				buf.append("<script language=\"javascript\" for=\"".concat(sheet).concat("\" event=\"OnSaveEnd(ErrMsg)\">\n"));
				buf.append("    if (ErrMsg !=\"\") {                        \n");
	            buf.append("        var msg = new FMessage(ErrMsg);         \n");
	            buf.append("        xalert(msg.id, msg.text, msg.severity); \n");
	            buf.append("    }                                           \n");
				buf.append("</script>                                       \n");
			} else if (token.equalsIgnoreCase("SEARCH")) {
				buf.append("<script language=\"javascript\" for=\"".concat(sheet).concat("\" event=\"OnSearchEnd(ErrMsg)\">\n"));
				buf.append("    if (ErrMsg !=\"\") {                        \n");
	            buf.append("        var msg = new FMessage(ErrMsg);         \n");
	            buf.append("        xalert(msg.id, msg.text, msg.severity); \n");
	            buf.append("    }                                           \n");
				buf.append("</script>                                       \n");
			} else if(token.equalsIgnoreCase("MESSAGE")) {
				// ConfirmOk is assigned without var, so the result of xconfirm lands in a variable
				// visible outside the handler; non-confirm messages become an alert.
				buf.append("<script language=\"javascript\" for=\"".concat(sheet).concat("\" event=\"OnMessage(Msg, MsgLevel, MsgCode, IsConfirm)\">\n"));
				buf.append("    if (IsConfirm) {                    \n");
                buf.append("    ConfirmOk = xconfirm(Msg);          \n");
                buf.append("} else {                                \n");
                buf.append("    xalert(\"IBSheet\", Msg, \"3\");    \n");
                buf.append("}                                       \n");
				buf.append("</script>                               \n");				
			}
		}
		// Written whatever messageType holds.
		buf.append("<script language=\"javascript\" for=\"".concat(sheet).concat("\" event=\"OnServerMsg(Msg)\">    \n"));
		buf.append("    if (Msg !=\"\") {                                                               \n");
        // message prefix for checking whether the message carries a login uri or not.
        buf.append("        var PREFIX_SV_MSG = \"sv-msg\";           \n");
        buf.append("        var lenPfSvMsg = PREFIX_SV_MSG.length;                                      \n");
        // For Msg = "sv-msg" + text + "^_lu_^" + "/login", prf equals the prefix, data[0] is the
        // text and data[1] is "/login"; without the prefix the whole Msg is alerted.
        buf.append("        var prf = Msg.substring(0, lenPfSvMsg);                                     \n");
        buf.append("        if (prf == PREFIX_SV_MSG) {                                                 \n");
        buf.append("            var msgStr = Msg.substring(lenPfSvMsg);                                 \n");
        // data[0] is communication message, data[1] is login uri
        buf.append("            var data = msgStr.split(\"^_lu_^\");    \n");
        buf.append("            xalert((new FMessage(data[0])));                                        \n");
        // Evaluated on the server each time the tag renders, so the page receives only one of the
        // two statements.
        if(FxConf.IS_REAL_SERVER) {
        	// on the real server the window is closed instead of redirecting
        	buf.append("            top.close();            // session is closeed...                    \n");        	
        } else {
        	// data[1] is appended to the page's ROOT_PATH to build the redirect target.
        	buf.append("            top.location.href = ROOT_PATH + data[1];                            \n");        	
        }
        buf.append("        } else {                                                                    \n");
        buf.append("            xalert((new FMessage(Msg)));                                            \n");
        buf.append("        }                                                                           \n");
        buf.append("    }                                                                               \n");
		buf.append("</script>                                                                           \n");
		JspWriter writer = pageContext.getOut();
		try {
			writer.print(buf.toString());
		} catch (IOException e) {
			// Only the IOException text is carried over into the JspException message.
			throw new JspException("Failed while writing... " + e.toString());
		}
		// Any tag body is ignored; all output was already written above.
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException {
		// Lets the remainder of the JSP render after the tag.
		return EVAL_PAGE;
	}
}
