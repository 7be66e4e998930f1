/*
 * Loads a sample source database from stubs/sample.sql, normalizes it once for the whole class,
 * and checks the rows left in the destination database. The @BeforeClass method builds the source
 * and runs Normalize. Each test then reads the destination through rows(), which opens its own
 * connection with the host and credentials in the config file. Expected values are given as rows
 * of columns joined by "|". The last tests also run Normalize again on the same source, once on a
 * closed shared connection.
 */
package normalization;

import static org.junit.Assert.assertEquals;

import Config.ProgramProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/* Normalizes the sample source database (stubs/sample.sql) on the server of config/propertiesNormalization.config */
public class NormalizationTest {
	static final String CONFIG = "./config/propertiesNormalization.config";
	/* Normalize drops the _tmp suffix of the source from the name of the destination */
	static final String SOURCE = "junit_sample_tmp", DEST = "normalized_junit_sample";
	/**
	 * The five subqueries give a single row, so rows(COUNTS) is one string. For example,
	 * "3|3|1|1|1" means 3 entities, 3 roles, 1 living subject, 1 person and 1 cache row.
	 */
	static final String COUNTS = "SELECT (SELECT count(*) FROM entity), (SELECT count(*) FROM role), "
			+ "(SELECT count(*) FROM livingsubject), (SELECT count(*) FROM person), (SELECT count(*) FROM cache)";
	static Normalization normalization;

	@BeforeClass
	public static void normalizeTheSample() throws Exception {
		// The constructor reads CONFIG. The setup then reaches the connection, file paths and
		// logger through static fields of Normalization.
		normalization = new Normalization(CONFIG);
		Statement st = Normalization.con.createStatement();
		// Both databases are dropped so that each run starts from an empty source and destination,
		// whatever an earlier run left behind.
		st.executeUpdate("DROP DATABASE IF EXISTS " + SOURCE);
		st.executeUpdate("DROP DATABASE IF EXISTS " + DEST);
		// Builds the source database SOURCE from the configured create file and script before the
		// sample rows go into it.
		new CreateDataBase().create(Normalization.con, SOURCE, Normalization.create_file, Normalization.db_script,
				Normalization.user_db, Normalization.pass_db, Normalization.host_db2, Normalization.log, Normalization.temp_file);
		st.executeUpdate("USE " + SOURCE);
		// Each line of the sample is run as one statement, so no statement may span lines. Lines
		// starting with "--" are SQL comments and are skipped.
		for (String line : Files.readAllLines(Paths.get("stubs", "sample.sql"))) {
			if (!line.startsWith("--"))
				st.executeUpdate(line);
		}
		Normalization.con.commit();
		// As keepsOrEmptiesAnExistingDestination checks, the second argument 1 empties an existing
		// destination, while 0 keeps its rows.
		normalization.Normalize(SOURCE, 1);
	}

	/* Runs a statement on the destination: the rows it gives, their columns joined by | */
	static List<String> rows(String query) throws Exception {
		List<String> rows = new ArrayList<>();
		// try-with-resources closes the connection after every call. A new JDBC connection
		// auto-commits by default, so an INSERT sent through rows() is saved at once.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://" + ProgramProperties.getHostDb(CONFIG) + "/" + DEST,
				ProgramProperties.getUserDb(CONFIG), ProgramProperties.getPassDb(CONFIG))) {
			Statement st = con.createStatement();
			// execute gives true only when the statement returns a result set. For an INSERT,
			// rows() returns an empty list.
			if (st.execute(query)) {
				ResultSet rs = st.getResultSet();
				while (rs.next()) {
					List<String> columns = new ArrayList<>();
					// Columns are numbered from 1. getString gives null for SQL NULL, and
					// String.join writes it as "null", as in "a3|null|null|null|…". An empty
					// string stays empty, which is why the rows at 259 end with "MANU|".
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
						columns.add(rs.getString(i));
					rows.add(String.join("|", columns));
				}
			}
		}
		return rows;
	}

	@Test
	public void normalizesEachActWithItsBindingsAndEntities() throws Exception {
		assertEquals(List.of("a1|271649006|2.16.840.1.113883.6.96|271649006|Systolic blood pressure|Measured at rest, sitting",
				"a2|271649006|2.16.840.1.113883.6.96|271649006|Systolic blood pressure|Measured at rest",
				"a3|null|null|null|Visit note|Feels well"),
				rows("SELECT id, code, codeVocId, codeOrig, title, text FROM act WHERE id IN ('a1', 'a2', 'a3') ORDER BY id"));
		assertEquals(List.of("a1", "a2", "a4"), rows("SELECT id FROM observation ORDER BY id"));
		assertEquals(List.of("a5"), rows("SELECT id FROM procedures"));
		assertEquals(List.of("a1|37931006|271649006|Auscultation", "a1|M01|null|Auscultatory method", "a2|37931006|271649006|Auscultation"),
				rows("SELECT id, code, codeOrig, title FROM actmethodcode ORDER BY id, code"));
		assertEquals(List.of("a1|368209003|Right upper arm structure", "a5|80891009|Heart structure"),
				rows("SELECT id, code, title FROM acttargetsitecode WHERE id IN ('a1', 'a5') ORDER BY id"));
		/* Both acts take part in one entity */
		assertEquals(List.of("1"), rows("SELECT count(*) FROM entity WHERE code = '70665002'"));
		assertEquals(List.of("a1|DEV|DEV|KIND|271649006|Blood pressure cuff|MANU|", "a2|DEV|DEV|KIND|271649006|Blood pressure cuff|MANU|"),
				rows("SELECT p.actId, p.typeCode, e.classCode, e.determinerCode, e.codeOrig, e.title, r.classCode, r.code "
						+ "FROM entity e JOIN role r ON r.entityId = e.id JOIN participation p ON p.entityId = e.id "
						+ "WHERE e.code = '70665002' ORDER BY p.actId"));
		// SELECT * gives every column of the table. The single row a1|CT-01|belongTo is the whole
		// table.
		assertEquals(List.of("a1|CT-01|belongTo"), rows("SELECT * FROM actrelationship"));
	}

	@Test
	public void copiesNotAssociatedTablesAndBindsTheirEntities() throws Exception {
		// The same counts as COUNTS describes. The entities p1 and s1 are bound to acts through
		// the participation rows checked next.
		assertEquals(List.of("3|3|1|1|1"), rows(COUNTS));
		assertEquals(List.of("p1|r1|a1|RCT", "s1|r2|a4|SPC"), rows("SELECT * FROM participation WHERE entityId IN ('p1', 's1') ORDER BY entityId"));
		/* The entity s1 takes part in a4 */
		assertEquals(List.of("a4|29092000|122555007|Vein structure"), rows("SELECT id, code, codeOrig, title FROM acttargetsitecode WHERE id = 'a4'"));
	}

	@Test
	public void keepsOrEmptiesAnExistingDestination() throws Exception {
		// The stray act goes straight into the destination, outside any normalization run.
		rows("INSERT INTO act (id) VALUES ('stray')");
		new Normalization(CONFIG).Normalize(SOURCE, 0);
		// After a run with 0 the counts are unchanged, so normalizing the same source again adds
		// no second copy of these rows.
		assertEquals(List.of("3|3|1|1|1"), rows(COUNTS));
		assertEquals(List.of("stray"), rows("SELECT id FROM act WHERE id = 'stray'"));
		new Normalization(CONFIG).Normalize(SOURCE, 1);
		assertEquals(List.of(), rows("SELECT id FROM act WHERE id = 'stray'"));
	}

	@Test
	public void translatesCodesOutsideSnomedAndLoinc() throws Exception {
		/* translations.translation, normalized to SNOMED CT; the Terminology Linking Service to SNOMED CT; to LOINC */
		assertEquals(List.of("a4|33747003|2.16.840.1.113883.6.96|GLU-S", "a5|29303009|2.16.840.1.113883.6.96|89.52",
				"a6|2339-0|2.16.840.1.113883.6.1|82947"),
				rows("SELECT id, code, codeVocId, codeOrig FROM act WHERE id IN ('a4', 'a5', 'a6') ORDER BY id"));
	}

	@Test
	public void recordsWhatCannotBeNormalized() throws Exception {
		// translationError is 1 for a7 and null for a8. Neither act reaches the act table.
		assertEquals(List.of("CT-01|a7|X999|2.16.724.4.1|1", "CT-02|a8|22298006|2.16.840.1.113883.6.96|null"),
				rows("SELECT idMsg, id, code, codeVocId, translationError FROM normalization_errors.errors ORDER BY id"));
		assertEquals(List.of(), rows("SELECT id FROM act WHERE id IN ('a7', 'a8')"));
	}

	/* Normalize has closed the connection: each statement that cannot be prepared is logged, and the run goes on */
	@Test
	public void goesOnWhenStatementsCannotBePrepared() throws Exception {
		// Every later prepareStatement on this closed connection throws SQLException.
		Normalization.con.close();
		normalization.Normalize(SOURCE, 0);
		// check catches the SQLException from prepareStatement before id is set, so it returns its
		// initial null.
		assertEquals(null, new CheckEntity().check(Normalization.con, DEST, "70665002", "271649006", Normalization.log));
		// There is no assertion here. The test passes as long as copy logs the error for each of
		// the six tables and throws nothing.
		new CopyAssociatedTables().copy("a1", Normalization.con, SOURCE, DEST, Normalization.log);
	}

	@Test
	public void reportsVersions() {
		assertEquals("1.0", normalization.getProgramVersion());
		assertEquals("CDS 2026-12", normalization.getCoredatasetVersion());
	}
}
