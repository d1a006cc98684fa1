/*
 * Dispatches an ajax request to a method of the runtime subclass named by the _ajax_method
 * parameter. The _ajax_params values are passed to it as one Vector<String>, and its return value
 * is serialized with AjaxSerializer. The resulting text is returned in a new DataContainer under
 * PARAM_AJAX_STREAM. Every failure surfaces as AppEJBException.
 */
package com.ixbevan.frameplus.ajax.generic;

import com.ixbevan.frameplus.ajax.AjaxConstant;
import com.ixbevan.frameplus.ajax.serialize.AjaxSerializer;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.ejb.GenericEJB;
import com.tys.frameplus.exception.AppEJBException;
import com.tys.frameplus.exception.AppException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * <p>Title: myProject</p>
 * <p>Description: DIS</p>
 */
public class GenericAjaxEJB extends GenericEJB {
    private static final long serialVersionUID = 1L;

    public GenericAjaxEJB() {
        super();
    }


    public DataContainer process(UserInfo userInfo, AuthInfo authInfo,
                                 DataContainer currentDC,
                                 DataContainer originalDC
                                 ) throws AppException, AppEJBException {

        String js_method = currentDC.getParameter("_ajax_method");
        String[] js_params = currentDC.getParameterValues("_ajax_params");
        String response = "";


        try {
            // getClass() yields the concrete subclass, and getDeclaredMethod sees only methods
            // declared in that class itself, with exactly one Vector parameter; inherited ones are
            // not found.
            Class<? extends GenericAjaxEJB> cls = this.getClass();
            // Each call runs on a fresh instance made through the no-arg constructor, not on this
            // object.
            Object object= cls.newInstance();
            // A null or unknown method name fails here and is wrapped as XE00001 by the last
            // catch.
            Method method = cls.getDeclaredMethod(js_method, Class.forName("java.util.Vector"));

            Vector<String> args = new Vector<String>();
            if (js_params!=null)
                for (int i = 0; i<js_params.length; i++) {
                        args.add(i, js_params[i]);
                }

            // A private target method fails with IllegalAccessException, because accessibility is
            // never changed.
            Object ret_val = method.invoke(object, args);

            AjaxSerializer as = new AjaxSerializer(ret_val);
            response = as.serialize();

        } catch (AppEJBException aejbe) {
            throw aejbe;

        } catch(InvocationTargetException ite) {
            // This unwraps the exception thrown inside the target method, so its own
            // AppEJBException code reaches the caller; anything else becomes XE00001.
            Throwable e = ite.getTargetException() ;
            if (e instanceof AppEJBException)
                throw (AppEJBException)e;
            else
                throw new AppEJBException("XE00001", e.toString(), e.toString()); // 요청처리중 오류가 발생하였습니다. 오류 내용을 확인및 시스템 관리자와 상의하시기 바랍니다.

        } catch (Exception e) {
            throw new AppEJBException("XE00001", e.toString(), e.toString()); // 요청처리중 오류가 발생하였습니다. 오류 내용을 확인및 시스템 관리자와 상의하시기 바랍니다.

        }


        DataContainer resultDC = new DataContainer();
        resultDC.setParameter(AjaxConstant.PARAM_AJAX_STREAM, response);

        return resultDC;

    }



}
