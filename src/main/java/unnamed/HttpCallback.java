/*
 * Base class for request callbacks. A subclass supplies onSucceed, and onFail by default passes
 * the exception to HttpExceptionHandler. getResultType recovers T at runtime from the generic
 * superclass, so the response can be parsed into it without a Class argument.
 */
package unnamed;

import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpExceptionHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The result of one request, delivered on the main thread. The response is parsed as the type
 * argument {@code T} of the (anonymous) subclass, normally {@code HttpData<...>}.
 */
public abstract class HttpCallback<T> {
    public HttpCallback(EmptyHttpListener<T> listener) {
    }

    public abstract void onSucceed(T result);

    public void onFail(Exception e) {
        HttpExceptionHandler.resolveException(e);
    }

    Type getResultType() {
        Class<?> type = getClass();
        // Walks up to the class that directly extends HttpCallback, so a subclass of a subclass
        // still finds the type argument given there.
        while (type.getSuperclass() != HttpCallback.class) {
            type = type.getSuperclass();
        }
        Type superType = type.getGenericSuperclass();
        // A subclass written as new HttpCallback<HttpData<List<StickersBean>>>(...) {...} yields
        // HttpData<List<StickersBean>>. A raw subclass without a type argument falls back to
        // HttpData.class.
        return superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : HttpData.class;
    }
}
