/*
 * Turns a held data object into a string for AJAX responses, handing a DataWindow and the stored
 * format to DataObjConverter. The setters can replace the data and format between serialize calls.
 */
package com.ixbevan.frameplus.ajax.serialize;

import com.ixbevan.frameplus.ajax.AjaxConstant;
import com.ixbevan.frameplus.ajax.convert.DataObjConverter;
import com.tys.frameplus.core.DataWindow;

/**
 * 설명: 데이터객체를 AJAX 용으로 직렬화 
 */
public class AjaxSerializer implements ISerializer {

	private Object m_data     = null;	
	private int m_format      = 0;
	
	public AjaxSerializer(Object data, int format) {
		m_data   = data;
		m_format = format;
	}
	
	public AjaxSerializer(Object data) {
		this(data, AjaxConstant.JSON_RES_FORMAT);	
	}
	
	public void setDataObject(Object data) {
		m_data = data;
	}
	
	public void setStreamFormat(int format) {
		m_format = format;
	}
	
	@Override
	public String serialize() {
		
		// Returned unchanged, as an empty string, when m_data is a String, null or any type other
		// than DataWindow.
		String str = "";
		
		// 현재는 DataWindow만 처리
		if (m_data instanceof String) {
			
		} else if (m_data instanceof DataWindow) {
			str = DataObjConverter.dataWindowToString((DataWindow)m_data, m_format);
		}

		return str;
	}
	
}
