/*
 * Stand-in for a classified relationship of the Core Dataset web service's generated client (not the real service).
 */
package coredataset.xsd;

public class ClassifiedRelationship {
	private final Concept concept;

	public ClassifiedRelationship(Concept concept) {
		this.concept = concept;
	}

	public Concept getConcept() {
		return concept;
	}
}
