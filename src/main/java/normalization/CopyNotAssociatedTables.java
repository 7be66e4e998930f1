/*
 * Copies rows from the terminological database into the system database for role, entity,
 * livingsubject, person and cache, inserting only rows whose key is not yet in the destination.
 * Between the entity and livingsubject copies, each entity code linked through participation is
 * sent to the core dataset service, and any normalized concept it returns is handed to
 * Normalization.getBinding. Each of the six steps runs in its own try block, so an SQL failure is
 * logged and the next step still runs. Database names are spliced into the SQL text, so they must
 * be valid identifiers.
 */
package normalization;

import coredataset.CD2CDMNEW;
import coredataset.CD2CDMNEWResponse;
import coredataset.CoreDatasetServiceStub;
import coredataset.xsd.NormalizedConcept;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CopyNotAssociatedTables 
{
	/**
	 * Method for copy from the terminological database to the system database. 
	 * The tables role, entity, livingsubject, person and cache need a full copy to the system database, without duplicates
	 * @param con					Connection to the system database
	 * @param dataBaseOrig			Name of the terminological database
	 * @param dataBaseDest			Name of the system database
	 * @param log					Logger object
	 * @param stub					CoreDataSet instance
	 */
	public void copy(Connection con,
		String dataBaseOrig,
		String dataBaseDest,
		Logger log,
		CoreDatasetServiceStub stub
	)
	{
		// One statement variable is shared by all steps; each finally block closes it before the
		// next prepareStatement replaces it.
		PreparedStatement ps = null;		
		try 
		{
			// A role row counts as present only when both id and entityId match, so a role with an
			// existing id but a different entityId is still copied.
			ps = con.prepareStatement("INSERT INTO `"+ dataBaseDest +"`.`role`" +
								" SELECT *"+
								" FROM `"+ dataBaseOrig+"`.`role` t1"+
								" WHERE NOT EXISTS (SELECT * FROM `"+ dataBaseDest +"`.`role` t2"+
								" WHERE t2.id = t1.id and t2.entityId = t1.entityId)");
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
		
		try 
		{
			// Entity, livingsubject and person rows are matched on id alone, so a source row whose
			// id already exists in the destination is skipped even if its other columns differ.
			ps = con.prepareStatement("INSERT INTO `"+ dataBaseDest +"`.`entity`" +
								" SELECT *"+
								" FROM `"+ dataBaseOrig+"`.`entity` t1"+
								" WHERE NOT EXISTS (SELECT id FROM `"+ dataBaseDest +"`.`entity` t2"+
								" WHERE t2.id = t1.id)");
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
		
		try 
		{
			// Reads only from the source database and yields one row per participation, so an
			// entity taking part in three acts gives three rows and three service calls with the
			// same code but different act ids.
			ps = con.prepareStatement("SELECT t1.code AS code, t1.codeVocId AS codeVocId, t2.actId AS id" +
									" FROM "+dataBaseOrig+".entity AS t1, "+dataBaseOrig+".participation AS t2"+
									" WHERE t1.id = t2.entityId"
			);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				CD2CDMNEW cd2cdm = new CD2CDMNEW();
				CD2CDMNEWResponse response = new CD2CDMNEWResponse();
				
				String code = rs.getString("code");
				String id = rs.getString("id");
				
				// Only the code is sent as the term, while the whole row is later passed to
				// getBinding.
				cd2cdm.setTerm(code);
				try
				{
					response = stub.cD2CDMNEW(cd2cdm);
				} 
				catch (RemoteException e) 
				{
					// The failure is logged and the loop goes on with the empty response built
					// above, so one failed call does not stop the remaining rows.
					log.error(e.getMessage());
					e.printStackTrace();
				}
				if (response.is_returnSpecified()) 
				{
					NormalizedConcept normalizedConcept = response.get_return();
					// getBinding receives the result set still positioned on the current row, so
					// it must not advance rs or the while loop would skip rows.
					Normalization.getBinding(dataBaseOrig, dataBaseDest, normalizedConcept, rs, id);
				}
			}
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
		
		try 
		{
			ps = con.prepareStatement("INSERT INTO `"+ dataBaseDest +"`.`livingsubject`" +
								" SELECT *"+
								" FROM `"+ dataBaseOrig+"`.`livingsubject` t1"+
								" WHERE NOT EXISTS (SELECT id FROM `"+ dataBaseDest +"`.`livingsubject` t2"+
								" WHERE t2.id = t1.id)");
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
		
		try 
		{
			ps = con.prepareStatement("INSERT INTO `"+ dataBaseDest +"`.`person`" +
								" SELECT *"+
								" FROM `"+ dataBaseOrig+"`.`person` t1"+
								" WHERE NOT EXISTS (SELECT id FROM `"+ dataBaseDest +"`.`person` t2"+
								" WHERE t2.id = t1.id)");
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
		
		try 
		{
			// The cache table is matched on concept_id instead of id.
			ps = con.prepareStatement("INSERT INTO `"+ dataBaseDest +"`.`cache`" +
								" SELECT *"+
								" FROM `"+ dataBaseOrig+"`.`cache` t1"+
								" WHERE NOT EXISTS (SELECT concept_id FROM `"+ dataBaseDest +"`.`cache` t2"+
								" WHERE t2.concept_id = t1.concept_id)");
			ps.executeUpdate();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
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
}
