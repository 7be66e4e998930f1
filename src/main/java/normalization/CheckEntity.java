package normalization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CheckEntity 
{
	/**
	 * Method for look for an entity already normalized in the system database
	 * @param con					Connection to the system database
	 * @param dataBaseDest			Name of the system database
	 * @param code					Normalized code of the entity
	 * @param codeOrig				Original code of the entity
	 * @param log					Logger object
	 * @return						Id of the entity with that code and codeOrig, or null when there is none
	 */
	public String check(Connection con,
		String dataBaseDest,
		String code,
		String codeOrig,
		Logger log
	)
	{
		String id = null;
		PreparedStatement ps = null;
		try 
		{
			// The database name is joined into the statement as an identifier, so only code and
			// codeOrig are bound as parameters.
			ps = con.prepareStatement("SELECT id FROM `"+ dataBaseDest +"`.`entity` WHERE code = ? and codeOrig = ?");
			ps.setString(1, code);
			ps.setString(2, codeOrig);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read; with no ORDER BY, which id comes back among
			// duplicates is left to the database.
			if (rs.next())
			{
				id = rs.getString("id");
			}
		} 
		catch (SQLException e) 
		{
			// A failed query is logged and gives null, the same as no match, so callers cannot
			// tell the two apart.
			log.error(e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Closing the statement also closes its ResultSet, as JDBC specifies.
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
		return id;
	}
}
