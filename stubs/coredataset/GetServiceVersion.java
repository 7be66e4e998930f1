/*
 * Stand-in for the getServiceVersion request of the Core Dataset web service's generated client (not the real service).
 */
package coredataset;

public class GetServiceVersion {
}
