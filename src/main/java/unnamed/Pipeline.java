/*
 * Declares fetch and process operations over iu and hv values, plus a limit, a reset and a result
 * listener.
 */
package unnamed;

public interface Pipeline {

	hv<?> fetch(iu request);

	hv<?> process(iu request, hv<?> result);

	void setLimit(int limit);

	void reset();

	void setListener(Listener listener);

	interface Listener {
		void onResult(hv<?> result);
	}
}
