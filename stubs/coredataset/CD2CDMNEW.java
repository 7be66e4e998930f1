/*
 * Stand-in for the CD2CDMNEW request of the Core Dataset web service's generated client (not the real service).
 */
package coredataset;

public class CD2CDMNEW {
	String term;

	public void setTerm(String term) {
		this.term = term;
	}
}
