/*
 * Stand-in for the CD2CDMNEW response of the Core Dataset web service's generated client (not the real service).
 */
package coredataset;

import coredataset.xsd.NormalizedConcept;

public class CD2CDMNEWResponse {
	NormalizedConcept normalizedConcept;

	public boolean is_returnSpecified() {
		return normalizedConcept != null;
	}

	public NormalizedConcept get_return() {
		return normalizedConcept;
	}
}
