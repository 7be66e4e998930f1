/*
 * Stand-in for the generated client of the Core Dataset web service (not the real service, which can't be had here).
 * It normalizes a term against the core dataset held in stubs/coredataset.tsv, read from the working directory.
 */
package coredataset;

import coredataset.xsd.ClassifiedRelationship;
import coredataset.xsd.Concept;
import coredataset.xsd.EntityRelationship;
import coredataset.xsd.NormalizedConcept;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis2.AxisFault;

public class CoreDatasetServiceStub {
	private String version;
	/* Records of the data file by their kind and term */
	private final Map<String, String[]> concepts = new HashMap<>();
	private final Map<String, List<String[]>> relationships = new HashMap<>(), entities = new HashMap<>();

	public CoreDatasetServiceStub() throws AxisFault {
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", "coredataset.tsv"))) {
				String[] field = line.split("\t", -1);
				if (field[0].equals("version")) {
					version = field[1];
				} else if (field[0].equals("concept")) {
					concepts.put(field[1], field);
				} else if (field[0].equals("relationship")) {
					relationships.computeIfAbsent(field[1], k -> new ArrayList<>()).add(field);
				} else if (field[0].equals("entity")) {
					entities.computeIfAbsent(field[1], k -> new ArrayList<>()).add(field);
				}
			}
		} catch (IOException e) {
			throw new AxisFault("Core dataset not readable: " + e.getMessage(), e);
		}
	}

	public GetServiceVersionResponse getServiceVersion(GetServiceVersion request) throws RemoteException {
		GetServiceVersionResponse response = new GetServiceVersionResponse();
		response.version = version;
		return response;
	}

	public CD2CDMNEWResponse cD2CDMNEW(CD2CDMNEW request) throws RemoteException {
		String term = request.term;
		CD2CDMNEWResponse response = new CD2CDMNEWResponse();
		String[] concept = concepts.get(term);
		if (concept == null) {
			/* Outside the core dataset: the term comes back with no label */
			response.normalizedConcept = new NormalizedConcept(new Concept(term, null, null, null), null, null, null, null);
			return response;
		}
		List<ClassifiedRelationship> pairs = new ArrayList<>();
		for (String[] field : relationships.getOrDefault(term, List.of())) {
			pairs.add(new ClassifiedRelationship(new Concept(field[2], field[3], field[4], field[5])));
		}
		List<EntityRelationship> found = new ArrayList<>();
		for (String[] field : entities.getOrDefault(term, List.of())) {
			found.add(new EntityRelationship(new Concept(field[2], field[3], null, null), term,
					known(field[4]), known(field[5]), known(field[6]), known(field[7])));
		}
		response.normalizedConcept = new NormalizedConcept(new Concept(concept[2], concept[3], null, null), concept[4],
				concept[5], pairs.toArray(new ClassifiedRelationship[0]), found.toArray(new EntityRelationship[0]));
		return response;
	}

	private static String known(String value) {
		return value.isEmpty() ? "Unknown" : value;
	}
}
