/*
 * Sink that bulk-loads a list of entities and reports the newest timestamp already stored.
 */
package assessment.db;

import java.util.Date;
import java.util.List;

public interface Destination {
	public <T> void loading(final Class<T> classOfT, final List<T> params);
	public <T> Date fetchLastTimeStamp(Class<T> classOfT);
}
