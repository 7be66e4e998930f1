/*
 * Looks up the rdfs:label of a SNOMED-CT concept in an RDF repository with a SPARQL query and
 * returns the first label found, or null when the concept has none. Query evaluation errors are
 * appended with a timestamp to the given log file, while other failures are only printed.
 */
package normalization;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.openrdf.model.Value;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;

/**
 * Get labels of SNOMED-CT terms from the RDF repository
 * 
 */
public class Title 
{	
	/**
	 * The code is appended to the SCT_ prefix in the default namespace, so code 12345 becomes the
	 * subject :SCT_12345; the caller's repository connection is used but not closed here.
	 */
	public String getTitle(String code, RepositoryConnection conRep, File log_file)
	{
		/** Get the meaning of the concept */
		String query = "PREFIX prv:<http://purl.org/net/provenance/ns#> " +
						"PREFIX :<http://www.ihtsdo.org/> " +
						"PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#> " +
						"PREFIX hl7:<http://test.org#> " +
						"PREFIX loinc:<http://www.loinc.org/> " +
						"PREFIX owl:<http://www.w3.org/2002/07/owl#> " +
						"PREFIX xsd:<http://www.w3.org/2001/XMLSchema#> " +
						"PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#> " +
						"PREFIX skos:<http://www.w3.org/2004/02/skos/core#> " +
						"PREFIX hgnc:<http://www.hgnc.org/> " +
						"SELECT ?label " +
						"WHERE{ " +
						":SCT_"+code+" rdfs:label ?label. " +
						"}";
		TupleQuery tupleQuery = null;    		    		
		try 
		{
			tupleQuery = conRep.prepareTupleQuery(QueryLanguage.SPARQL, query);
		} 
		catch (RepositoryException e) 
		{			
			e.printStackTrace();
		} 
		catch (MalformedQueryException e) 
		{			
			e.printStackTrace();
		}
		
		/** Evaluate the query */
		TupleQueryResult result = null;
		try 
		{
			result = tupleQuery.evaluate();		
		} 
		catch (QueryEvaluationException e) 
		{
			Date date = new Date();
			// The leading newline and header line keep entries from successive failures apart in
			// the shared log file.
			String logMsg = "\n"+date+" - [LOG - Normalization Pipeline]\n"
					+ "------------------------------------\n"
					+ "ERROR: "+e.getMessage()+"\n";
			FileWriter file_buffer = null;
			BufferedWriter bufferedWriter = null;
			try 
			{
				// The true flag opens the file in append mode, keeping earlier entries.
				file_buffer = new FileWriter(log_file,true);
				bufferedWriter = new BufferedWriter(file_buffer);
				bufferedWriter.write(logMsg);
				bufferedWriter.close();
				file_buffer.close();
			} 
			catch (IOException e2) 
			{			
				e2.printStackTrace();
			}
			
			e.printStackTrace();
		}
		
		/** Get the value */
		BindingSet bindingSet = null;
		try 
		{
			// Only the first binding is read; if the concept has several labels the rest are
			// ignored, and which one comes first depends on the repository's result order.
			if (result.hasNext())
				bindingSet = result.next();
		} 
		catch (QueryEvaluationException e) 
		{			
			e.printStackTrace();
		}
		/** No label: no title */
		String title = null;
		if (bindingSet!=null)
		{
			// The name "label" must match the ?label variable in the SELECT clause.
			Value value = bindingSet.getValue("label");
			title = value.stringValue();
		}
		
		try 
		{
			result.close();
		} 
		catch (QueryEvaluationException e) 
		{			
			e.printStackTrace();
		}
		
		return title;				
	}
}
