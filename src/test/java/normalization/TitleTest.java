/*
 * Puts one rdfs:label for a SNOMED CT concept into an in-memory RDF repository. It then checks
 * that Title.getTitle returns that label for the concept's code and null for a code without one.
 */
package normalization;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.memory.MemoryStore;

public class TitleTest {
	@Test
	public void readsTheLabelOfASnomedConcept() throws Exception {
		SailRepository repository = new SailRepository(new MemoryStore());
		// The repository must be initialized before getConnection is called.
		repository.initialize();
		RepositoryConnection con = repository.getConnection();
		ValueFactory factory = con.getValueFactory();
		con.add(factory.createURI("http://www.ihtsdo.org/SCT_271649006"), RDFS.LABEL, factory.createLiteral("Systolic blood pressure"));
		assertEquals("Systolic blood pressure", new Title().getTitle("271649006", con, new File("target/title.log")));
		/* A code with no label in the repository has no title */
		assertEquals(null, new Title().getTitle("22298006", con, new File("target/title.log")));
		// The connection is closed before the repository is shut down.
		con.close();
		repository.shutDown();
	}
}
