/*
 * Generic callback that receives either a typed response or an error text.
 */
package cz.pritanex.pritanex.rest;

public interface RestCallback<T> {
    void onSuccess(T response);

    void onError(String reason);
}
