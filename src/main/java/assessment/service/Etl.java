/*
 * Declares an ETL contract keyed by entity class: process a class, report its date range, and
 * extract-transform rows through a Transformer from a Source to a Destination.
 */
package assessment.service;

import assessment.db.Destination;
import assessment.db.Source;
import assessment.service.transformation.Transformer;

import java.util.Date;
import java.util.List;

public interface Etl {
    public <T> void process(Class<T> clazz);

    public <T> Date[] timeRange(final Class<T> clazz);

    public <T> List<T> ET(final Class<T> clazz, Transformer transformer, Source source, final Destination destination);

}
