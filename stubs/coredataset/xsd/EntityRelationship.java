/*
 * Stand-in for an entity relationship of the Core Dataset web service's generated client (not the real service).
 */
package coredataset.xsd;

public class EntityRelationship {
	private final Concept concept;
	private final String codeOrig, entityClassCode, participationTypeCode, roleClassCode, roleCode;

	public EntityRelationship(Concept concept, String codeOrig, String entityClassCode, String participationTypeCode,
			String roleClassCode, String roleCode) {
		this.concept = concept;
		this.codeOrig = codeOrig;
		this.entityClassCode = entityClassCode;
		this.participationTypeCode = participationTypeCode;
		this.roleClassCode = roleClassCode;
		this.roleCode = roleCode;
	}

	public Concept getConcept() {
		return concept;
	}

	public String getCodeOrig() {
		return codeOrig;
	}

	public String getEntityClassCode() {
		return entityClassCode;
	}

	public String getParticipationTypeCode() {
		return participationTypeCode;
	}

	public String getRoleClassCode() {
		return roleClassCode;
	}

	public String getRoleCode() {
		return roleCode;
	}
}
