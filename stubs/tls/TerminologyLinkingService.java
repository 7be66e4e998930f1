/*
 * Stand-in for the Terminology Linking Service (not the real service, which can't be had here).
 * It translates a code between vocabularies through the mappings in stubs/tls.tsv, read from the working directory.
 */
package tls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class TerminologyLinkingService {
	/* Target code by "codeVocId code targetVocId" */
	private final Map<String, String> mappings = new HashMap<>();

	public TerminologyLinkingService() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "tls.tsv"))) {
			if (!line.startsWith("#")) {
				String[] field = line.split("\t");
				mappings.put(field[0] + " " + field[1] + " " + field[2], field[3]);
			}
		}
	}

	/**
	 * @return the code's counterpart in the target vocabulary, or "" when there is none
	 */
	public String translateConcept(String codeVocId, String code, String targetVocId) {
		return mappings.getOrDefault(codeVocId + " " + code + " " + targetVocId, "");
	}
}
