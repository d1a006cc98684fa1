/*
 * Handles an IBSheet request by finding the task mapped to it. A missing task is reported as an
 * error, and a skipped business step forwards to the task's response URI. Otherwise the request is
 * parsed into current and original DataContainers, run through callBizBroker, and the result is
 * written through IBSheetPublish. Each early exit returns after publishing, so only one response
 * is produced per request.
 */
package com.ixbevan.frameplus.ibsheet.controller;

import com.ixbevan.frameplus.ibsheet.parse.IBSheetParser;
import com.ixbevan.frameplus.ibsheet.publish.IBSheetPublish;
import com.tys.frameplus.core.ActionController;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.log.IFramePlusLog;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * File Name : IBSheetController.java <br>
 * Description : IBSheet 요청의 입력값을 파싱하고, 결과를 IBSheetPublish 를 이용하여 보여주는 클래스 <br>
 */
public class IBSheetController extends ActionController {
    
    private static final long serialVersionUID = -3743204297152443127L;

    /** 버전 정보 **/
    public static final String version = "1.0";

    /**
     * The task lookup comes before the skip check because skipBizPublish needs the task's response
     * URI. Parsing happens only once the request will actually reach the business call.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // 현재 인증 사용자 정보
        UserInfo userInfo = HttpRequestUtil.getUserInfo(request);

        IPublish publish = new IBSheetPublish();

        // request 에 해당하는 Task 정보 얻음
        Task task = m_bizMap.getTask(request);

        // A request with no mapped task is logged with its URI and task id, then answered with an
        // XML error built from message XXXF007 and the task id.
        if (task == null) {
            String taskID = HttpRequestUtil.getTaskID(request);
            IFramePlusLog log = FramePlusLogManager.getFramePlusLogger();
            // Task 정보가 없습니다.
            log.error(FramePlusLogManager.Category.FRAMEWORK, userInfo, null,
                    request.getRequestURI() + " [" + taskID + "] 에 해당하는 Task 정보가 없습니다.", null);
            Message msgObj = MessageManager.getInstance().createMessage("XXXF007", taskID,null);
            publish.errorPublish(msgObj, request, response);
            return;
        }

        // Task Skip 인지의 여부를 체크
        if (HttpRequestUtil.isBizSkip(request)) {
            publish.skipBizPublish(userInfo, task, request, response);
            return;
        }

        AuthInfo authInfo = HttpRequestUtil.getAuthInfo(request);


        // 현재 얻어온 요청 정보를 DataContainer 로 구성
        IBSheetParser parser = new IBSheetParser();
        DataContainer currentDC = new DataContainer();
        DataContainer originalDC = new DataContainer();

        // Parsing fills both containers in place, and both are then handed to callBizBroker.
        parser.parse(request, currentDC, originalDC);

        DataContainer resultDC = null;

        // A null result is handled in IBSheetPublish.publish, which forwards to the task's fail
        // URI or the configured error page instead of writing XML.
        resultDC = callBizBroker(request.getRequestURI(), task, userInfo, authInfo, currentDC,
                originalDC);
        publish.publish(userInfo, task, resultDC, currentDC, request, response);
    }

    public String getServletInfo() {
        return "IBSheet Controller - Copyrights 2011 by Example Systems. All right reserved. ~ by Sample.";
    }
}
