package normalization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CopyAssociatedTables 
{
	/** Tables associated to an act, each with the column that holds the id of the act */
	private static final String[][] TABLES = {
		{"observation", "id"},
		{"procedures", "id"},
		{"actmethodcode", "id"},
		{"acttargetsitecode", "id"},
		{"participation", "actId"},
		{"actrelationship", "idA"}
	};

	/**
	 * Method for copy from the terminological database to the system database the rows associated to one act, 
	 * without duplicates
	 * @param id					Id of the act
	 * @param con					Connection to the system database
	 * @param dataBaseOrig			Name of the terminological database
	 * @param dataBaseDest			Name of the system database
	 * @param log					Logger object
	 */
	public void copy(String id,
		Connection con,
		String dataBaseOrig,
		String dataBaseDest,
		Logger log
	)
	{
		// Each table is copied by its own statement, so a failure is logged and the loop goes on,
		// and the act can end up only partly copied.
		for (String[] table : TABLES)
		{
			PreparedStatement ps = null;
			try 
			{
				// INSERT IGNORE skips rows whose key is already in the destination, so repeated
				// copies of one act add no duplicates. SELECT * needs both tables to have the same
				// columns in the same order.
				ps = con.prepareStatement("INSERT IGNORE INTO `"+ dataBaseDest +"`.`"+ table[0] +"`" +
									" SELECT *"+
									" FROM `"+ dataBaseOrig +"`.`"+ table[0] +"`"+
									" WHERE `"+ table[1] +"` = ?");
				ps.setString(1, id);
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
}
