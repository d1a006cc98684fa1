package com.ixbevan.frameplus.exception;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

public class ExUtil {
	
	/**
	 * Recursively unwraps InvocationTargetException and RemoteException. For RemoteException,
	 * detail is preferred and getCause() is the fallback. Returns null if the chain ends in null.
	 */
	public static Throwable getInnerThrowable(Throwable e) {
		if (e instanceof InvocationTargetException){
			return getInnerThrowable(((InvocationTargetException)e).getTargetException());
		}
		if (e instanceof RemoteException) {
			e = ((RemoteException)e).detail != null ? ((RemoteException)e).detail : ((RemoteException)e).getCause();
			return getInnerThrowable(e);
		}
		return e;
	}

	public static Exception getInnerException(Throwable t) {
		Throwable ex = getInnerThrowable(t);
		// A non-Exception innermost throwable, such as an Error, comes back as the cause of an Exception.
		if (ex instanceof Exception) return (Exception)ex;
		if (ex != null) return new Exception(ex);
		return null;
	}
}
