/*
 * Callback contract that receives a subscription's Disposable and its error or completion signal.
 */
package unnamed;

public interface Observer {

	void onSubscribe(io.reactivex.disposables.Disposable d);

	void onError(Throwable error);

	void onComplete();
}
