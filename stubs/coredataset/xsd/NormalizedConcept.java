/*
 * Stand-in for the normalized concept of the Core Dataset web service's generated client (not the real service).
 */
package coredataset.xsd;

public class NormalizedConcept {
	private final Concept code;
	private final String classCode, text;
	private final ClassifiedRelationship[] relationshipPair;
	private final EntityRelationship[] entities;

	public NormalizedConcept(Concept code, String classCode, String text, ClassifiedRelationship[] relationshipPair,
			EntityRelationship[] entities) {
		this.code = code;
		this.classCode = classCode;
		this.text = text;
		this.relationshipPair = relationshipPair;
		this.entities = entities;
	}

	public Concept getCode() {
		return code;
	}

	public String getClassCode() {
		return classCode;
	}

	public String getText() {
		return text;
	}

	public ClassifiedRelationship[] getRelationshipPair() {
		return relationshipPair;
	}

	public EntityRelationship[] getEntities() {
		return entities;
	}
}
