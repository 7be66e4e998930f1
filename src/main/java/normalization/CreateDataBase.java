package normalization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Class for create a DataBase from a SQL file
 * 
 */
public class CreateDataBase 
{
	/**
	* Create a database from a MySQL file
	* 
	* @param  con			Connection Object to the MySQL database
	* @param name 			String with the new database name, for example "mydatabase".
	* @param exec			File with the command template used to import the database
	* @param script			Shellscript where write the MySQL commands to import the sql database
	* @param user			MySQL user to establish the connection with the database
	* @param pass			MySQL password to establish the connection with the database
	* @param host			Server where the database is hosted
	* @param log			Logger instance
	* @param temp_file		Path of the shell script that is written and executed
	*/
	public void create(
			Connection con, 
			String name,
			String exec,
			String script, 
			String user,
			String pass,
			String host,
			Logger log,
			String temp_file
	)
	{
		/** We create the new database*/
		try 
		{
			Statement st = con.createStatement();
			// If the database already exists this throws, the error is logged, and the import
			// below still runs against the existing database.
			st.executeUpdate("CREATE DATABASE "+ name);
			st.close();
		} 
		catch (SQLException e) 
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}
		
		/**If the file exist, then read the command*/
		String line_in;
		String comando="";
		try 
		{
			File fichero= new File(exec);
			
			// If the template file is missing, the command stays empty, and an empty script is
			// still written and executed.
			if(fichero.exists())
			{	
				BufferedReader bf = new BufferedReader(new FileReader(fichero));
								
				while((line_in=bf.readLine())!=null)
				{
		    		comando = comando+line_in+"\n";
				}
			}
			else
			{
				System.out.println("FILE DOESN'T EXIST");
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	    //Change in the script mysql the values of user, password, host and database by the values provided:
	    comando = comando.replace("user1",user);
	    // Replacements run in order and change every occurrence, so a value inserted earlier that
	    // contains a later placeholder, such as a user containing "host1", is rewritten again.
	    comando = comando.replace("password1",pass);
	    comando = comando.replace("host1",host);	    
	    comando = comando.replace("database1",name);
		
		/**We create the shell script and we fill it with the command orders*/
		
		/** Write the script */
		try 
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(temp_file));
		    bw.write("");
		    bw.close();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}

		try 
		{
			FileWriter file = new FileWriter(temp_file);
		    file.write(comando);
			file.close();
		} 
		catch (IOException e) 
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}
	    
      	/** Execute the script */
        try 
        {
            // The path is executed directly rather than through a shell, so the file needs its
            // executable bit.
            new File(temp_file).setExecutable(true);
            Process proceso = Runtime.getRuntime().exec(temp_file);
            BufferedReader lector = new BufferedReader(new InputStreamReader(proceso.getInputStream()));
            String command;
            // Standard output is drained so the child cannot block on a full pipe. The loop ends
            // when that stream closes, and neither the exit code nor standard error is read.
            while ((command = lector.readLine()) != null)
            {
               //Do nothing
            }
            lector.close();
        } 
        catch (Exception err) 
        {
        	log.error(err.getMessage());
			err.printStackTrace();
        }
	}
}
