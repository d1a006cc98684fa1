/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import com.tys.frameplus.exception.AppException;

/**
 * 태스크의 업무 클래스. BizBroker 가 생성하여 process 를 호출한다.
 */
public abstract class GenericBean {

	public abstract DataContainer process(UserInfo userInfo, AuthInfo authInfo, DataContainer currentDC,
			DataContainer originalDC) throws AppException;
}
