/*
 * getInnerException follows an InvocationTargetException to its target and a RemoteException to
 * its detail, so an IOException two levels down comes back as the same object. A RemoteException
 * without detail gives null, and an Error target comes back wrapped, reachable through getCause.
 */
package com.ixbevan.frameplus.exception;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.junit.jupiter.api.Test;

public class ExUtilTest {

	@Test
	public void unwrapsInvocationAndRemoteExceptions() {
		IOException inner = new IOException("inner");
		assertSame(inner, ExUtil.getInnerException(new InvocationTargetException(new RemoteException("r", inner))));
		assertSame(inner, ExUtil.getInnerThrowable(inner));
		assertNull(ExUtil.getInnerException(new RemoteException("no detail")));
		Error error = new Error("e");
		assertSame(error, ExUtil.getInnerException(new InvocationTargetException(error)).getCause());
	}
}
