/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import com.tys.frameplus.core.ejb.GenericEJB;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.exception.AppException;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.message.MessageManager;

/**
 * 태스크의 업무 클래스(GenericBean 또는 GenericEJB)를 생성하여 process 를 호출한다.
 * 실패는 던지지 않고 결과에 담는다: 예외와 그 오류 메시지.
 */
public class BizBroker {

	public DataContainer delegate(String requestURI, Task task, UserInfo userInfo, AuthInfo authInfo,
			DataContainer currentDC, DataContainer originalDC) {
		try {
			if (task == null || task.getBizClass() == null) {
				throw new AppException("XXXF007", requestURI, requestURI);
			}
			Object biz = Class.forName(task.getBizClass()).getDeclaredConstructor().newInstance();
			if (biz instanceof GenericEJB) {
				return ((GenericEJB) biz).process(userInfo, authInfo, currentDC, originalDC);
			}
			return ((GenericBean) biz).process(userInfo, authInfo, currentDC, originalDC);
		} catch (Exception e) {
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.APPLICATION,
				userInfo, authInfo, requestURI + " : " + e);
			DataContainer resultDC = new DataContainer();
			resultDC.setException(e);
			resultDC.setErrorMessage(MessageManager.getInstance().createMessage(e));
			return resultDC;
		}
	}
}
