/*
 * Holds the parameter name under which the ajax payload travels, and integer codes that pick the
 * response format.
 */
package com.ixbevan.frameplus.ajax;

public class AjaxConstant {
    // --------------------------------------------
    // parameter
    // --------------------------------------------

    public static final String PARAM_AJAX_STREAM = "_IBSheetXML";


    // --------------------------------------------
    // result format
    // --------------------------------------------

    public static final int TEXT_RES_FORMAT = 1;
    /**
     * DataObjConverter.dataWindowToString renders only the JSON and XML codes.
     */
    public static final int JSON_RES_FORMAT = 2;
    public static final int XML_RES_FORMAT = 3;

}
