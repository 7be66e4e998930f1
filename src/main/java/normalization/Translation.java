package normalization;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import tls.TerminologyLinkingService;

/**
 * Translate a term from a vocabulary (it will have an concept id and a code system)
 * to SNOMED-CT or LOINC (we use a translations table and the terminology linker service).
 * 
 */
public class Translation 
{
	/**
	 * The map is static, so every instance shares it and each constructor call replaces it. Keys
	 * are the original code alone, so the same code from two vocabularies keeps only the first
	 * translation.
	 */
	protected static Map<String, String> hm_tls;
	protected String host_transl;
	protected String user_transl;
	protected String pass_transl;
	
	/** Instance of the translator */
	static TerminologyLinkingService tls = null;

	/**
	 * Constructor
	 * @param host		Server of the translations database
	 * @param user		User of the translations database
	 * @param pass		Password of the translations database
	 */
	public Translation(String host, String user, String pass)
	{
		hm_tls = new HashMap<String, String>();
		host_transl=host;
		user_transl=user;
		pass_transl=pass;
	}
	
	/**
	 * Search the concepts which are at the act
	 * table and translate them
	 * 
	 * @param con				Connection object to the database
	 * @param dataBaseOrig		Name of the database with the act table
	 */
	public void translateConcepts(Connection con, String dataBaseOrig)
	{
		/** Create the translator instacen*/
		try 
		{
			// The translator is built once and then shared by all instances.
			if (tls == null) tls = new TerminologyLinkingService();
		} 
		catch (Exception e2) 
		{
			e2.printStackTrace();
		}
		
		/** 
		 * Create the instance of translator
		 * and the auxiliary variables
		 */
		PreparedStatement ps = null;
		ResultSet rs;
		try
		{
			/** Execute statement*/
			ps = con.prepareStatement("SELECT distinct code, codeVocId FROM "+dataBaseOrig+".act where codeVocId != '2.16.840.1.113883.6.96' and codeVocId != '2.16.840.1.113883.6.1' and codeVocId != '2.16.840.1.113883.6.281';");
			// Only acts whose codeVocId is none of the three listed ids are selected for
			// translation.
			rs = ps.executeQuery();
			
			String code;
			String codeVocId;
			String codeOrig;
			String codeOrigVocId;
			
			Connection conTransl = null;
			/** Create MysqlDataSource instance to connect to his database*/
			MysqlDataSource dataSourceTransl = new MysqlDataSource();
			dataSourceTransl.setServerName(host_transl);
			dataSourceTransl.setUser(user_transl);
			dataSourceTransl.setPassword(pass_transl);
			// With autoReconnect the translations connection is reopened if it drops during the
			// loop.
			dataSourceTransl.setAutoReconnect(true);
			try {
				conTransl = dataSourceTransl.getConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			/** We need to check translations from a concept to an english concept. */
			while (rs.next())
			{					
				/** Get the code */						
				code = rs.getString("code");
				codeOrig = code;
				codeVocId = rs.getString("codeVocId");
				codeOrigVocId=codeVocId;
				
				/** Translate to SNOMED-CT */
				ps = conTransl.prepareStatement("SELECT code, codeVocId FROM translations.translation WHERE codeOrig = ? and codeOrigVocId = ?;");
				ps.setString(1, codeOrig);
				ps.setString(2, codeOrigVocId);
				ResultSet rs2 = ps.executeQuery();
				// A row in the stored translation table takes priority and only its first match is
				// used. The linking service is asked only when no row matches.
				if(rs2.next())
				{
					code = rs2.getString("code");
					codeVocId = rs2.getString("codeVocId");
				}
				else
				{
					// The first target vocabulary is tried, then the second using the original
					// code. If both return empty, code is "" and codeVocId keeps the source
					// vocabulary, for example stored as " 2.16.840.1.113883.6.5".
					code = tls.translateConcept(codeVocId, code, "2.16.840.1.113883.6.96");
					if (code.length() > 0)
					{
						/** CODE FOUND */
						codeVocId =  "2.16.840.1.113883.6.96";
					}
					else
					{			
						code = tls.translateConcept(codeVocId, codeOrig, "2.16.840.1.113883.6.1");
						if (code.length() > 0)
						{
							/** CODE FOUND */
							codeVocId = "2.16.840.1.113883.6.1";				
						}					
					}
				}
				// Only the first translation of each original code is kept.
				if(!hm_tls.containsKey(codeOrig))
				{
					String value = code+" "+codeVocId;
					hm_tls.put(codeOrig, value);
				}
			}
			
			conTransl.close();
			rs.close();
		}				
		catch (SQLException e) 
		{				
			e.printStackTrace();
		} 
		catch (Exception e) 
		{				
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (ps!=null)
					ps.close();
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Returns {code, codeVocId}, or null for an untranslated key. An empty code yields {"",
	 * vocId}, and a code containing spaces yields more than two parts.
	 */
	public String[] getTranslation(String key)
	{
		if (hm_tls.containsKey(key)) 
		{
			return hm_tls.get(key).split(" ");
		}
		else
		{
			return null;
		}
	}
}
