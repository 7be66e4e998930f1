/*
 * Stand-in for a concept of the Core Dataset web service's generated client (not the real service).
 * One class serves the code of a normalized concept, of a classified relationship and of an entity.
 */
package coredataset.xsd;

public class Concept {
	private final String code, label, table, attribute;

	public Concept(String code, String label, String table, String attribute) {
		this.code = code;
		this.label = label;
		this.table = table;
		this.attribute = attribute;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getTable() {
		return table;
	}

	public String getAttribute() {
		return attribute;
	}
}
