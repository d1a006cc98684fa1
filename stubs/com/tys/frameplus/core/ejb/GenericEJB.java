/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.ejb;

import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.exception.AppEJBException;
import com.tys.frameplus.exception.AppException;

import java.io.Serializable;

/**
 * 태스크의 업무 클래스(EJB 형). 이 대체본에서는 BizBroker 가 같은 JVM 에서 직접 호출한다.
 */
public abstract class GenericEJB implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract DataContainer process(UserInfo userInfo, AuthInfo authInfo, DataContainer currentDC,
			DataContainer originalDC) throws AppException, AppEJBException;
}
