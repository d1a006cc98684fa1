package com.ixbevan.frameplus.ibsheet.publish;

import com.ixbevan.frameplus.ibsheet.xml.IBSheetXml;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.log.IFramePlusLog;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * File Name : IBSheetPublish.java <br>
 * Description : IBSheet 클라이언트에 Response 하는 클래스 . <br>
 */
public class IBSheetPublish implements IPublish {

    /** 버전 정보 **/
    public final static String version = "1.0";

    /**
     * 로그인 URI
     */

    private String m_loginURI = "/frameplus/common/login.jsp";

    /**
     * 오류 URI
     */
    private String m_errorTarget = "/frameplus/common/error.jsp";

    /**
     * Property values override the built-in defaults only when non-null and non-empty.
     */
    public IBSheetPublish(){
        FramePlusProperties props = FramePlusProperties.getInstance();
        
        String loginURI = props.getPropertyURI("WebApplication.ResponseURI_??.Login");
        if(loginURI != null && loginURI.length() > 0){
            m_loginURI = loginURI;
        }
        
        String errorURI = props.getPropertyURI("WebApplication.ResponseURI_??.Error");
        if(errorURI != null && errorURI.length() > 0){
            m_errorTarget = errorURI;
        }
    }
    
    /**
     * ErrorPage 로그인 Key 값 Publish
     *
     * @param msg
     *            Framework Message 객체
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void loginPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        FramePlusProperties props = FramePlusProperties.getInstance();
        // The login URI configured for the request's sub-system wins. If it is null or empty, the
        // constructor's value is used.
        String loginURI =  props.getPropertyURI("WebApplication.ResponseURI_??.Login",HttpRequestUtil.getSubSystemId(request));
        
        if(loginURI == null || loginURI.equals("")){
            loginURI = m_loginURI;
        }
        
        String xml = getLoginErrorMessage(IBSheetXml.messageToString(msg), loginURI);
        
        OutputStream out = null;

        try {
            response.setContentType("text/xml; charset=euc-kr");
            // The length must come from the same euc-kr bytes that are written. Korean text is two
            // bytes per character in EUC-KR, so a 3-character message gives a length of 6.
            response.setContentLength(xml.getBytes("euc-kr").length);
            out = response.getOutputStream();

            out.write(xml.getBytes("euc-kr"));

        } catch (Exception e) {
            IFramePlusLog log = FramePlusLogManager.getFramePlusLogger();
            log.error(FramePlusLogManager.Category.FRAMEWORK, HttpRequestUtil.getUserInfo(request),
                    null, e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 아무 처리도 하지 않는다.
     *
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void loginPublish(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

    }

    /**
     * ErrorPage Publish
     *
     * @param msg
     *            Framework Message 객체
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void errorPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String xml = getErrorMessage(IBSheetXml.messageToString(msg));

        OutputStream out = null;

        try {
            response.setContentType("text/xml; charset=euc-kr");
            response.setContentLength(xml.getBytes("euc-kr").length);
            out = response.getOutputStream();

            out.write(xml.getBytes("euc-kr"));

        } catch (Exception e) {
            IFramePlusLog log = FramePlusLogManager.getFramePlusLogger();
            log.error(FramePlusLogManager.Category.FRAMEWORK, HttpRequestUtil.getUserInfo(request),
                    null, e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 지정한 URI 로 Publish
     *
     * @param target
     *            URI
     * @param msg
     *            Framework Message 객체
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void publish(String target, Message msg, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // The message is placed in a new result container before forwarding, so the target page
        // reads it from the request.
        DataContainer retDC = new DataContainer();
        retDC.setMessage(msg);
        HttpRequestUtil.setResultDC(request, retDC);

        publish(target, request, response);
    }

    /**
     * 지정한 URI 로 Publish
     *
     * @param target
     *            URI
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void publish(String target, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // The content type is set before the null check, so it is changed even when the exception
        // is thrown.
        response.setContentType("text/html;charset=euc-kr");

        if (target == null) {
            throw new ServletException("[Error] Target URI has no value.");
        }

        request.getRequestDispatcher(target).forward(request, response);
    }

    /**
     * 비지니스에서 반환된 결과값을 XML 로 response 한다. 결과값이 null 이면 task 에 설정된 fail 페이지나
     * 설정파일의 error 페이지로 이동한다. 오류 Message 가 있으면 오류 XML 을 response 한다.
     *
     * @param userInfo
     *            현재 사용자 정보
     * @param task
     *            요청 URL 에 해당하는 Task
     * @param resultDC
     *            비즈니스에서 반환된 값
     * @param currentDC
     *            현재 요청 데이터
     * @param request
     *            HttpServletRequest Object
     * @param response
     *            HttpServletReponse Object
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void publish(UserInfo userInfo, Task task, DataContainer resultDC,
            DataContainer currentDC, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // A null result forwards instead of writing XML. The task's fail URI is used if it is
        // non-empty, otherwise m_errorTarget.
        if (resultDC == null) {
            Message msg = MessageManager.getInstance().createMessage("Biz Logic 호출 결과가 NULL입니다.");
            DataContainer retDC = new DataContainer();
            retDC.setErrorMessage(msg);
            HttpRequestUtil.setResultDC(request, retDC);

            String failURI = task.getFailURI();
            if (failURI != null && failURI.length() != 0) {
                publish(failURI, request, response);
            } else {
                publish(m_errorTarget, request, response);
            }

            return;
        }
        
        boolean isFail = resultDC.isErrorMessage();

        String xml = null;

        // On error the message becomes error XML. On success the business layer must have put the
        // finished XML in the "_IBSheetXML" parameter.
        response.setContentType("text/xml; charset=euc-kr");

        if (isFail) {
            xml = getErrorMessage(IBSheetXml.messageToString(resultDC.getMessage()));
        } else {
            xml = resultDC.getParameter("_IBSheetXML");
        }

        // No XML means nothing is written and the response body stays empty.
        if (xml == null) {
            return;
        }

        OutputStream out = null;

        try {

            response.setContentLength(xml.getBytes("euc-kr").length);
            out = response.getOutputStream();

            out.write(xml.getBytes("euc-kr"));
        } catch (Exception e) {
            IFramePlusLog log = FramePlusLogManager.getFramePlusLogger();
            log.error(FramePlusLogManager.Category.FRAMEWORK, userInfo, null, e.getMessage());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Request URI 가 Task 설정에 skip 으로 되어 있을 경우 과정을 거친다. 비지니스 로직을 수행하지 않고 target URI 로 이동한다.
     *
     * @param task
     *            요청 URI 에 해당하는 task 정보
     * @param request
     *            HttpServletRequest 객체
     * @param response
     *            HttpServletResponse 객체
     * @exception ServletException
     * @exception IOException
     */
    @Override
    public void skipBizPublish(UserInfo userInfo, Task task, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // A null response URI on the task makes publish throw ServletException.
        publish(task.getResponseURI(), request, response);
    }

    /**
     * error application 에서 넘어온 errorMessage 를 XML 타입에 맞게 변환
     *
     * @param msgStr
     *            String 타입의 error message
     * @return String XML type String
     */
    public String getErrorMessage(String msgStr) {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version='1.0' encoding=\"euc-kr\"?>\n");
        buf.append("<ERROR>\n");
        // msgStr is inserted as-is, so any markup characters in it become part of the XML.
        buf.append("<MESSAGE>".concat(msgStr).concat("</MESSAGE>\n"));
        buf.append("</ERROR>\n");
       
        return buf.toString();
    }

    /**
     * error message 와 로그인 URI 를 XML 타입에 맞게 변환
     *
     * @param msgStr
     *            String 타입의 error message
     * @param loginURI
     *            로그인 URI
     * @return String XML type String
     */
    public String getLoginErrorMessage(String msgStr, String loginURI) {
        // Message and URI share one attribute. For msgStr "abc" and loginURI "/login.jsp" the
        // result is SERVER-MSG="sv-msgabc^_lu_^/login.jsp".
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version='1.0' encoding=\"euc-kr\"?>\n");
        buf.append("<ERROR SERVER-MSG=\"");
        buf.append("sv-msg".concat(msgStr));
        buf.append("^_lu_^".concat(loginURI));
        buf.append("\">\n");
        buf.append("</ERROR>\n");
        
        return buf.toString();
    }
}
