package com.ralsatec.global.httplibrary;

import com.ralsatec.global.domain.Result;
import com.ralsatec.global.utils.Logger;

/**
 * ResponseHandler whose result object is a new instance of the given class (which needs a public
 * no-arg constructor); callers override only the callbacks they need.
 */
public class ResponseHandlerAdapter<T extends Result> extends ResponseHandler<T> {

    private final Class<T> mClass;

    public ResponseHandlerAdapter(Class<T> clazz) {
        this.mClass = clazz;
    }

    @Override
    public T getResponseResultObject() {
        try {
            // A new object on each call; any reflection failure becomes an unchecked
            // IllegalStateException naming the class.
            return mClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + mClass.getName(), e);
        }
    }

    @Override
    public void onSuccess(T result, boolean fromCache) {
        // The default only logs; the result is dropped unless this is overridden.
        Logger.d("hgsdk", mClass.getSimpleName() + " onSuccess");
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.d("hgsdk", mClass.getSimpleName() + " onFailure code:" + code + ", msg:" + msg);
    }
}
