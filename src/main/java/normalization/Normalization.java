/*
 * Copies a clinical act database into a "normalized_" copy, replacing each act's code with the
 * concept returned by a remote core-dataset service, after an optional translation step. The
 * constructor runs init_service, which must finish before any other call. It opens the service
 * stub, a main MySQL connection with autocommit off, the Translation helper, and a second
 * connection whose errors table it empties. Normalize then prepares the destination, copies the
 * other tables and walks every source act in getNormalization, which writes the act through act()
 * and lets getBinding add observation or procedure rows, method and target-site codes, and
 * entities. All state is static and shared, including both connections and the two counters.
 * Normalize commits and closes both connections at its end, so an instance serves one run;
 * failures are logged or printed and processing goes on.
 */
package normalization;

import Config.ProgramProperties;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import coredataset.CD2CDMNEW;
import coredataset.CD2CDMNEWResponse;
import coredataset.CoreDatasetServiceStub;
import coredataset.GetServiceVersion;
import coredataset.GetServiceVersionResponse;
import coredataset.xsd.ClassifiedRelationship;
import coredataset.xsd.EntityRelationship;
import coredataset.xsd.NormalizedConcept;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.UUID;

import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;


public class Normalization {
	static public String configFile;
	static String LOG, log4jConfig, program_version;
	static String SNOMED_version, coredataset_version;
	static String db_script, truncate_file, create_file, temp_file;
	static Connection con;
	static String host_db, user_db, pass_db, host_db2;
	static String host_transl, user_transl, pass_transl; 
	static Logger log;
	static Translation translation;
	static Connection conErrors;
	/**
	 * Running totals printed by Normalize. They are static and only incremented in this class, so
	 * a second run in the same JVM would report cumulative counts.
	 */
	protected static int nActNormalized, nEntNormalized;
	
	/**
	 * Shared by init_service, entities and getNormalization, and handed to CopyNotAssociatedTables
	 * in Normalize.
	 */
	static CoreDatasetServiceStub stub;
	
	public Normalization(String configFile) {
		// Stored before init_service because every property read there takes this path.
		Normalization.configFile = configFile;
		init_service();
	}

	private static void init_service() {
		LOG = ProgramProperties.getLOGmessage(configFile);
		System.out.println("[" + LOG + "] - " + "Deploying...");
		
		/* Leer fichero de propiedades*/
		program_version = ProgramProperties.getProgramVersion(configFile);

		/* Conexion Web Service*/
		try {
			stub = new CoreDatasetServiceStub();
		} catch (AxisFault e1) {
			// The failure is only printed; stub keeps whatever value it already had.
			e1.printStackTrace();
		}

		try {
			GetServiceVersion getServiceVersion = new GetServiceVersion();
			GetServiceVersionResponse getServiceVersionResponse;

			// The version is fetched once at startup and later returned by getCoredatasetVersion.
			getServiceVersionResponse = stub.getServiceVersion(getServiceVersion);

			coredataset_version = getServiceVersionResponse.get_return();
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		/* Conexion Base de Datos */
		host_db = ProgramProperties.getHostDb(configFile);
		user_db = ProgramProperties.getUserDb(configFile);
		pass_db = ProgramProperties.getPassDb(configFile);
		host_db2 = ProgramProperties.getHostDb2(configFile);
		MysqlDataSource dataSource = new MysqlDataSource();
		dataSource.setServerName(host_db);
		dataSource.setUser(user_db);
		dataSource.setPassword(pass_db);
		dataSource.setAutoReconnect(true);
		try {
			con = dataSource.getConnection();
			// With autocommit off, every insert of a run is held until Normalize calls commit.
			con.setAutoCommit(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		/*Logger*/
		log4jConfig = ProgramProperties.getLogConfig(configFile);
		PropertyConfigurator.configure(log4jConfig);
		// log is assigned here, so every logging method may only run after the constructor.
		log = Logger.getLogger(Normalization.class);
		db_script = ProgramProperties.getDbScript(configFile);
		truncate_file = ProgramProperties.getTruncateFile(configFile);
		create_file = ProgramProperties.getCreateFile(configFile);
		temp_file = ProgramProperties.getTempFile(configFile);
		
		
		/*Translation database*/
		host_transl = ProgramProperties.getHostTransl(configFile);
		user_transl = ProgramProperties.getUserTransl(configFile);
		pass_transl = ProgramProperties.getPassTransl(configFile);
		// Used by getNormalization for per-code lookups and by Normalize for the bulk
		// translateConcepts pass.
		translation = new Translation(host_transl,user_transl,pass_transl);
		
		/*Translation errors*/
		MysqlDataSource dataSourceErrors = new MysqlDataSource();
		dataSourceErrors.setServerName(host_transl);
		dataSourceErrors.setUser(user_transl);
		dataSourceErrors.setPassword(pass_transl);
		dataSourceErrors.setAutoReconnect(true);
		try {
			conErrors = dataSourceErrors.getConnection();
			conErrors.setAutoCommit(false);
			Statement st = conErrors.createStatement();
			// Each construction clears the error table, so it lists only the errors of the current
			// run; in MySQL TRUNCATE commits implicitly even with autocommit off.
			st.executeUpdate("TRUNCATE TABLE `normalization_errors`.`errors`");
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		System.out.println("[" + LOG + "] - " + "Deployed \n");
	}

	public String getProgramVersion() {
		return program_version;
	}
	
	public String getCoredatasetVersion() {
		return coredataset_version;
	}

	private static String quoteIdentifier(String name) {
		// Wraps a schema name in backticks and doubles any backtick inside it, e.g. my`db becomes
		// `my``db`, so the name is read as one identifier.
		return "`" + name.replace("`", "``") + "`";
	}

	/* Borrar primero el contenido */
	public void prepareDataBase(String dataBaseDest, int entireDB) {
		// Three cases: a missing destination is built by CreateDataBase; an existing one with
		// entireDB equal to 1 is cleared by running truncate_file; any other entireDB leaves
		// existing content in place. SHOW DATABASES LIKE treats _ and % in the name as wildcards.
		try {
			ResultSet rs;
			Statement st = con.createStatement();
			PreparedStatement psShow = con.prepareStatement("SHOW DATABASES LIKE ?");
			psShow.setString(1, dataBaseDest);
			rs = psShow.executeQuery();
			if (!(rs.next())) {
				log.info("[CREATE DATABASE] - " + "Database: " + dataBaseDest);
				CreateDataBase createdb = new CreateDataBase();
				createdb.create(con,dataBaseDest,create_file, db_script, user_db, pass_db, host_db2, log, temp_file);
			} else if (entireDB==1){
				log.info("[TRUNCATE DATABASE] - " + "Database: " + dataBaseDest);
				try {
					File fichero = new File(truncate_file);
					if (fichero.exists()){
						String query = null;
						// Switching to the destination makes the statements in truncate_file act
						// on it rather than on whatever schema was current.
						st.executeUpdate("USE " + quoteIdentifier(dataBaseDest));
						BufferedReader bf = new BufferedReader(new FileReader(fichero));
						// Each line must hold one full statement; an SQLException on any line ends
						// the loop through the outer catch.
						while ((query = bf.readLine()) != null) {
							st.executeUpdate(query);
						}
					} else
						System.out.println("FILE DOESN'T EXIST");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Inserts one destination act row from the current source row rs and the normalized concept
	 * nc. Column 6 gets the fixed vocabulary OID when the normalized code differs from code;
	 * otherwise it gets codeVocId, or the source codeVocId when that is null. For example, code
	 * "123" normalized to "456" gets the fixed OID, while "123" kept as "123" with null codeVocId
	 * keeps the source vocabulary. The source code and vocabulary always go into the codeOrig
	 * columns.
	 */
	public void act(String dataBaseDest, ResultSet rs, NormalizedConcept nc, String code, String codeVocId) {

		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("INSERT INTO " + quoteIdentifier(dataBaseDest) + ".`act` (`id`, `classCode`, `subClassCode`,"
					+ "`moodCode`, `code`, `codeVocId`, `codeOrig`, `codeOrigVocId`, `actionNegationInd`, `title`, `text`,"
					+ "`statusCode`, `effectiveTime_start`, `effectiveTime_end`, `activityTime`, `availabilityTime`, `creationTime`, "
					+ "`modificationTime`, uncertaintyCode) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			ps.setString(1, rs.getString("id"));
			ps.setString(2, nc.getClassCode());
			ps.setString(3, rs.getString("subClassCode"));
			ps.setString(4, rs.getString("moodCode"));
			ps.setString(5, nc.getCode().getCode());
			if (!(code.equals(nc.getCode().getCode()))) {
				ps.setString(6, "2.16.840.1.113883.6.96");
			} else {
				if (codeVocId == null) {
					ps.setString(6, rs.getString("codeVocId"));
				} else {
					ps.setString(6, codeVocId);
				}
			}
			ps.setString(7, rs.getString("code"));
			ps.setString(8, rs.getString("codeVocId"));
			// SQL NULL in the source is stored as 0.
			if (rs.getString("actionNegationInd")==null)
				ps.setInt(9, 0);
			else
				ps.setInt(9, rs.getInt("actionNegationInd"));
			ps.setString(10, nc.getCode().getLabel());
			String text = rs.getString("text");
			// Concept text and source text are joined, e.g. "left" and "pain" give "left, pain";
			// if the concept text is empty, only the source text is used.
			if ((nc.getText().length() > 0) && (text != null))
				ps.setString(11, nc.getText() + ", " + text);
			else if (nc.getText().length() > 0)
				ps.setString(11, nc.getText());
			else
				ps.setString(11, text);
			ps.setString(12, rs.getString("statusCode"));
			// Each time column is read in its own try. getString throws for a column label the
			// source row lacks, and then that value becomes NULL instead of aborting the insert.
			try {
				ps.setString(13, rs.getString("effectiveTime_start"));
			} catch (SQLException e) {
				ps.setString(13, null);
			}
			try {
				ps.setString(14, rs.getString("effectiveTime_end"));
			} catch (SQLException e) {
				ps.setString(14, null);
			}
			try {
				ps.setString(15, rs.getString("activityTime"));
			} catch (SQLException e) {
				ps.setString(15, null);
			}
			try {
				ps.setString(16, rs.getString("availabilityTime"));
			} catch (SQLException e) {
				ps.setString(16, null);
			}
			try {
				ps.setString(17, rs.getString("creationTime"));
			} catch (SQLException e) {
				ps.setString(17, null);
			}
			try {
				ps.setString(18, rs.getString("modificationTime"));
			} catch (SQLException e) {
				ps.setString(18, null);
			}
			ps.setString(19, rs.getString("uncertaintyCode"));
			
			// The row stays uncommitted until Normalize commits the main connection.
			ps.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (ps!=null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records a method code for the act from a service relationship. INSERT IGNORE skips a row
	 * whose key already exists instead of failing.
	 */
	private static void methodCode(String id, ResultSet rs, ClassifiedRelationship rel, String dataBaseDest) {

		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`actmethodcode` (`id`, `code`, `codeVocId`, `codeOrig`, `codeOrigVocId`, `title`) VALUES (?,?,?,?,?,?);");
			ps.setString(1, id);
			ps.setString(2, rel.getConcept().getCode());
			ps.setString(3, "2.16.840.1.113883.6.96");
			ps.setString(4, rs.getString("code"));
			ps.setString(5, rs.getString("codeVocId"));
			ps.setString(6, rel.getConcept().getLabel());

			ps.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (ps!=null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same shape as methodCode, but writes into acttargetsitecode.
	 */
	private static void targetSiteCode(String id, ResultSet rs, ClassifiedRelationship rel, String dataBaseDest) {

		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`acttargetsitecode` (`id`, `code`, `codeVocId`, `codeOrig`, `codeOrigVocId`, `title`) VALUES (?,?,?,?,?,?);");
			ps.setString(1, id);
			ps.setString(2, rel.getConcept().getCode());
			ps.setString(3, "2.16.840.1.113883.6.96");
			ps.setString(4, rs.getString("code"));
			ps.setString(5, rs.getString("codeVocId"));
			ps.setString(6, rel.getConcept().getLabel());

			ps.executeUpdate();

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (ps!=null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Links act id to the entity described by rel. If CheckEntity finds no existing entity, a new
	 * one is created under a random UUID, which also serves as its role id, along with
	 * participation and role rows. Otherwise only a participation row points at the found id. The
	 * entity concept is then normalized again and passed to getBinding for the same act. The
	 * recursion getBinding, entities, getBinding ends when the service returns no further
	 * entities.
	 */
	private static void entities(String id, ResultSet rs, EntityRelationship rel, String dataBaseOrig, String dataBaseDest) {
		PreparedStatement ps = null;
		CheckEntity ce = new CheckEntity();
		String result = ce.check(con, dataBaseDest, rel.getConcept().getCode(),rel.getCodeOrig(),log);
		if (result == null) {
			UUID entityId = UUID.randomUUID();
			try {
				ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`entity` (`id`, `classCode`, `determinerCode`, `code`, "
						+ "`codeVocId`, `codeOrig`, `codeOrigVocId`, `title`, `creationTime`"
						+ ") VALUES (?,?,?,?,?,?,?,?,?);");
				ps.setString(1, entityId.toString());
				// "Unknown" entity class falls back to MAT; determinerCode is always KIND.
				if (!(rel.getEntityClassCode().equals("Unknown"))){
					ps.setString(2, rel.getEntityClassCode());
				} else {
					ps.setString(2, "MAT");
				}
				ps.setString(3, "KIND");
				ps.setString(4, rel.getConcept().getCode());
				ps.setString(5, "2.16.840.1.113883.6.96");
				ps.setString(6, rs.getString("code"));
				ps.setString(7, rs.getString("codeVocId"));
				ps.setString(8, rel.getConcept().getLabel());
				
				// creationTime is the moment of insertion, not a value from the source.
				ps.setTimestamp(9, new java.sql.Timestamp(new Date().getTime()));
				
				ps.executeUpdate();
				
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			
			try {
				ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`participation` (`entityId`, `roleId`, `actId`, `typeCode`) VALUES (?,?,?,?);");
				ps.setString(1, entityId.toString());
				ps.setString(2, entityId.toString());
				ps.setString(3, id);
				// Here only "Unknown" becomes an empty type code; the branch for an existing
				// entity also maps "-" to empty.
				if (!(rel.getParticipationTypeCode().equals("Unknown"))){
					ps.setString(4, rel.getParticipationTypeCode());
				} else {
					ps.setString(4, "");
				}
				ps.executeUpdate();
				
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (ps!=null)
						ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			try {
				ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`role` (`entityId`, `id`, `classCode`, `code`) VALUES (?,?,?,?);");
				ps.setString(1, entityId.toString());
				ps.setString(2, entityId.toString());
				if (!(rel.getRoleClassCode().equals("Unknown"))){
					ps.setString(3, rel.getRoleClassCode());
				} else {
					// An unknown role class is stored as NULL, while an unknown role code below
					// becomes an empty string.
					ps.setString(3, null);
				}
				if (!(rel.getRoleCode().equals("Unknown"))){
					ps.setString(4, rel.getRoleCode());
				} else {
					ps.setString(4, "");
				}
				ps.executeUpdate();
				
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (ps!=null)
						ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`participation` (`entityId`, `roleId`, `actId`, `typeCode`) VALUES (?,?,?,?);");
				ps.setString(1, result);
				ps.setString(2, result);
				ps.setString(3, id);
				if (!(rel.getParticipationTypeCode().equals("Unknown")) && !(rel.getParticipationTypeCode().equals("-"))){
					ps.setString(4, rel.getParticipationTypeCode());
				} else {
					ps.setString(4, "");
				}
				ps.executeUpdate();
				
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (ps!=null)
						ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		String code = rel.getConcept().getCode();
		CD2CDMNEW cd2cdm = new CD2CDMNEW();
		CD2CDMNEWResponse response = new CD2CDMNEWResponse();

		cd2cdm.setTerm(code);

		try{
			response = stub.cD2CDMNEW(cd2cdm);
		} catch (RemoteException e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
			
		// If the call failed, response is still the blank object created above, so
		// is_returnSpecified is false and no recursion happens.
		if(response.is_returnSpecified()){
			NormalizedConcept normalizedConcept = response.get_return();
			getBinding(dataBaseOrig, dataBaseDest, normalizedConcept, rs, id);
		}
	}

	/**
	 * For each relationship pair, the concept's table decides which row is added for the act: an
	 * observation row with valueNegationInd 0 for Observation, or a procedures row for both
	 * Procedure and SubstanceAdministration. Its attribute then routes to methodCode or
	 * targetSiteCode, and other tables or attributes are ignored. Each entity is then handled by
	 * entities and counted. An SQLException stops the remaining loop.
	 */
	static void getBinding(String dataBaseOrig, String dataBaseDest, NormalizedConcept normalizedConcept, ResultSet rs, 
			String id){
		PreparedStatement ps = null;
		try{
			if (normalizedConcept.getRelationshipPair()!=null){
				for(ClassifiedRelationship rel : normalizedConcept.getRelationshipPair()) {
					if (rel.getConcept().getTable().equals("Observation")) {
						ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`observation` (`id`, `valueNegationInd`) VALUES (?, 0);");
						ps.setString(1, id);
						ps.executeUpdate();
						if (rel.getConcept().getAttribute().equals("methodCode")) {
							methodCode(id, rs, rel, dataBaseDest);
						}
						else if (rel.getConcept().getAttribute().equals("targetSiteCode")) {
							targetSiteCode(id, rs, rel, dataBaseDest);
						}
					}
					else if (rel.getConcept().getTable().equals("Procedure")) {
						ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`procedures` (`id`) VALUES (?);");
						ps.setString(1, id);
						ps.executeUpdate();

						if (rel.getConcept().getAttribute().equals("methodCode")) {
							methodCode(id, rs, rel, dataBaseDest);
						}
						else if (rel.getConcept().getAttribute().equals("targetSiteCode")) {
							targetSiteCode(id, rs, rel, dataBaseDest);
						}
					}
					else if (rel.getConcept().getTable().equals("SubstanceAdministration")) {
						ps = con.prepareStatement("INSERT IGNORE INTO " + quoteIdentifier(dataBaseDest) + ".`procedures` (`id`) VALUES (?);");
						ps.setString(1, id);
						ps.executeUpdate();

						if (rel.getConcept().getAttribute().equals("methodCode")) {
							methodCode(id, rs, rel, dataBaseDest);
						}
						else if (rel.getConcept().getAttribute().equals("targetSiteCode")) {
							targetSiteCode(id, rs, rel, dataBaseDest);
						}
					}

				}
			}
			if (normalizedConcept.getEntities()!=null){
				for(EntityRelationship rel : normalizedConcept.getEntities()) {
					entities(id, rs, rel, dataBaseOrig, dataBaseDest);
					nEntNormalized++;
				}		
			}
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			try {
				if (ps!=null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads every source act and takes one of four paths. An act with no code is copied unchanged.
	 * An act whose translation yields an empty code is logged to the error table with
	 * translationError 1. An act whose concept has no label is skipped and logged unless already
	 * logged. Any other act gets its associated tables copied, a normalized act row and its
	 * bindings.
	 */
	private void getNormalization(String dataBaseOrig, String dataBaseDest) {

		PreparedStatement ps = null;
		try {

			ps = con.prepareStatement("SELECT * FROM " + quoteIdentifier(dataBaseOrig) + ".`act`");
			ResultSet rs = ps.executeQuery();
			CD2CDMNEW cd2cdm;
			CD2CDMNEWResponse response;
			String id = null, code = null;

			while (rs.next()) {
				id = rs.getString("id");
				code = rs.getString("code");

				// Acts without a code are copied whole by INSERT ... SELECT *, which needs the
				// same column layout in source and destination act tables; they still count as
				// normalized.
				if ((code == null) || (code.length() == 0)) {
					nActNormalized++;
    				CopyAssociatedTables cat = new CopyAssociatedTables();
    	    		cat.copy(id, con, dataBaseOrig, dataBaseDest,log);
					ps = con.prepareStatement("INSERT INTO " + quoteIdentifier(dataBaseDest) + ".act " +
							"SELECT * FROM " + quoteIdentifier(dataBaseOrig) + ".act where id=?;");
					ps.setString(1, id);
					ps.executeUpdate();
					continue;
				}

				String codeVocId = rs.getString("codeVocId");
				String codeOrig = code;
				// A non-null result holds the new code and vocabulary id; null keeps the source
				// values.
				String[] transRet = translation.getTranslation(code);
				if (transRet != null) {
					code = transRet[0];
					codeVocId = transRet[1];
					if (code.isEmpty()){
						// The "-1" marker is still sent to the service, and the later check
						// against "-1" keeps this act from getting a second error row.
						code = "-1";
					
						/* Comprobar el idB de la tabla actrelationship */
						ps = con.prepareStatement("SELECT * FROM " + quoteIdentifier(dataBaseOrig) + ".`actrelationship` where idA = ? and typeCode = ?");
						ps.setString(1, id);
						ps.setString(2, "belongTo");
						ResultSet rs2 = ps.executeQuery();
						String clinicalTrialId = null;
						// If several belongTo rows exist, the last idB read wins; none gives
						// "Unknown" here, while the second error branch below falls back to an
						// empty string.
						while (rs2.next()){
							clinicalTrialId = rs2.getString("idB");
						}
						ps.close();
						if (clinicalTrialId==null) clinicalTrialId = "Unknown";
						log.warn("[TRANSLATION] - "+"The concept " + codeOrig + " from act " + id + " belonging to " + clinicalTrialId + " cannot be translated.");
						ps = conErrors.prepareStatement("INSERT INTO `normalization_errors`.`errors` (`idMsg`, `id`, `code`, `codeVocId`, `translationError`) VALUES (?, ?, ?, ?, ?);");
						ps.setString(1, clinicalTrialId);
						ps.setString(2, id);
						ps.setString(3, codeOrig);
						ps.setString(4, codeVocId);
						ps.setInt(5, 1);				
						ps.executeUpdate();
						ps.close();
					}
				}
				
				cd2cdm = new CD2CDMNEW();
				response = new CD2CDMNEWResponse();

				cd2cdm.setTerm(code);

				try {
					response = stub.cD2CDMNEW(cd2cdm);
				} catch (RemoteException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}

				// When the service call failed, the act is neither written nor recorded in the
				// error table.
				if (response.is_returnSpecified()) {

					NormalizedConcept normalizedConcept = response.get_return();

					// A concept without a label is reported as outside the core data set, and the
					// act is left out of the destination.
					if (normalizedConcept.getCode().getLabel() == null) {
                        if (!code.equals("-1")){
                		    
						/* Comprobar el idB de la tabla actrelationship */
							String clinicalTrialId = "";
						
							ps = con.prepareStatement("SELECT * FROM " + quoteIdentifier(dataBaseOrig) + ".`actrelationship` where idA = ? and typeCode = ?");
							ps.setString(1, id);
							ps.setString(2, "belongTo");
							ResultSet rs2 = ps.executeQuery();
							while (rs2.next()){
								clinicalTrialId = rs2.getString("idB");
							}
							ps.close();
						
							log.warn("The concept " + codeOrig + " from act " + id + " belonging to " + clinicalTrialId + " does not belong to Core Data set.");
							ps = conErrors.prepareStatement("INSERT INTO `normalization_errors`.`errors` (`idMsg`, `id`, `code`, `codeVocId`) VALUES (?, ?, ?, ?);");
							ps.setString(1, clinicalTrialId);
							ps.setString(2, id);
							ps.setString(3, codeOrig);
							ps.setString(4, codeVocId);
						
							ps.executeUpdate();
							ps.close();
						}
						continue;
					}
					
					nActNormalized++;
					CopyAssociatedTables cat = new CopyAssociatedTables();
    	    		cat.copy(id, con, dataBaseOrig, dataBaseDest,log);
    	    			    	    		
					// The act row is written before getBinding adds rows keyed by the same id.
					act(dataBaseDest, rs, normalizedConcept, code, codeVocId);

					getBinding(dataBaseOrig, dataBaseDest, normalizedConcept, rs, id);

				} 
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps!=null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Destination names drop everything from the first "_tmp" on, while reading still uses the
	 * full name. For example, "trial_tmp2" is read from, and "normalized_trial" is written to.
	 */
	public void Normalize(String database_orig, int entireDB) {
		log.info("[NORMALIZATION] - " + "Database: " + database_orig);
		String dataBaseOrig = database_orig;
		if (database_orig.contains("_tmp")){
			String[] r = database_orig.split("_tmp");
			database_orig = r[0];
		}
		String dataBaseDest = "normalized_" + database_orig;
		
		prepareDataBase(dataBaseDest, entireDB);

		CopyNotAssociatedTables cnat = new CopyNotAssociatedTables();
		// Tables not tied to acts are copied before any act is processed.
		cnat.copy(con, dataBaseOrig, dataBaseDest, log, stub);
		
		// The bulk translation runs on the source before the act loop that looks codes up through
		// the same Translation object.
		translation.translateConcepts(con, dataBaseOrig);

		getNormalization(dataBaseOrig, dataBaseDest);

		log.info("[ACTS NORMALIZED] - " + nActNormalized);
		log.info("[ENTITIES NORMALIZED] - " + nEntNormalized + "\n---------------------------------------------------------------------");
		
		try {
			// After both commits the connections are closed, so this instance cannot run Normalize
			// again.
			con.commit();
			con.close();
			conErrors.commit();
			conErrors.close();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {	
		// Runs a single normalization of the "testcv" database; entireDB 1 clears an existing
		// destination first.
		Normalization n = new Normalization("./config/propertiesNormalization.config");
		n.Normalize("testcv", 1);
	}

}
