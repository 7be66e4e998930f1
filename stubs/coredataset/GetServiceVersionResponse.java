/*
 * Stand-in for the getServiceVersion response of the Core Dataset web service's generated client (not the real service).
 */
package coredataset;

public class GetServiceVersionResponse {
	String version;

	public String get_return() {
		return version;
	}
}
