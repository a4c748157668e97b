package unnamed;

/**
 * Subscribe, error and completion signals only; no per-item callback is declared.
 */
public interface Observer {

	void onSubscribe(ow1 d);

	void onError(Throwable error);

	void onComplete();
}
