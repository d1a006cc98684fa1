/*
 * Checks authentication and authorization for IBSheet requests before passing them down the filter
 * chain. Failures are answered in the XML form the IBSheet client reads rather than by
 * redirecting. The AuthInfo built from the request is stored on it first, so later code such as
 * IBSheetController can read it through HttpRequestUtil.getAuthInfo.
 */
package com.ixbevan.frameplus.ibsheet.filter;

import com.ixbevan.frameplus.ibsheet.publish.IBSheetPublish;
import com.tys.frameplus.app.filter.FramePlusAuthFilter;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IBSheetAuthFilter extends FramePlusAuthFilter {

    protected void processFilter(HttpServletRequest request, HttpServletResponse response,
                                 FilterChain chain) throws IOException, ServletException {

        AuthInfo authInfo = createAuthInfo(request);
        HttpRequestUtil.setAuthInfo(request, authInfo);

        // 인증체크
        boolean isAuthenticCheck = isAuthenticCheck(authInfo, request);
        // 인가 체크
        boolean isAuthorityCheck = isAuthorityCheck(authInfo, request);

        //인증, 인가 Check
        if(isAuthenticCheck || isAuthorityCheck){
            HttpSession session = request.getSession(false);
            
            // Checked before isAuthenticated so that a request with no session at all gets its own
            // message, XL00000, instead of XL00001.
            if(session == null){
                FramePlusLogManager.getFramePlusLogger().info(
                        FramePlusLogManager.Category.FRAMEWORK, null, authInfo,
                                    "session is null ...");
                IPublish publish = new IBSheetPublish();
                MessageManager mm = MessageManager.getInstance();
                Message message = mm.createMessage("XL00000");
                publish.loginPublish(message, request, response);
                return;
            }

            if(!isAuthenticated(authInfo, request)){
                FramePlusLogManager.getFramePlusLogger().info(
                        FramePlusLogManager.Category.FRAMEWORK, null, authInfo,
                                    "isAuthenticated == false");
                IPublish publish = new IBSheetPublish();
                MessageManager mm = MessageManager.getInstance();
                Message message = mm.createMessage("XL00001");
                publish.loginPublish(message, request, response);
                return;
            }
        }

        //인가 체크
        if(isAuthorityCheck && !hasAuthority(authInfo, request)){
            FramePlusLogManager.getFramePlusLogger().info(
                    FramePlusLogManager.Category.FRAMEWORK, null, authInfo,
                                "hasAuthority == false");
            IPublish publish = new IBSheetPublish();
            MessageManager mm = MessageManager.getInstance();
            Message message = mm.createMessage("XA00001");
            publish.errorPublish(message, request, response);
            return;
        }

        //정상 프로세스
        chain.doFilter(request, response);
    }
}
