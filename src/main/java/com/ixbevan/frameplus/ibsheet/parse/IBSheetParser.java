package com.ixbevan.frameplus.ibsheet.parse;

import com.tys.frameplus.core.parse.DefaultHttpParser;

/**
 * File Name : IBSheetParser.java <br>
 * Description : Client 에서 넘어온 데이터를 파싱하는 클래스. <br>
 */
public class IBSheetParser extends DefaultHttpParser {
}
