/*
 * Declares the RemoveService class, which has no fields or methods.
 */
package assessment.service;

public class RemoveService {
}
