package normalization;

public class Test_cds2 
{
    /**
     * The pipeline runs once with a config path relative to the working directory, and the elapsed
     * wall-clock time is printed in milliseconds.
     */
    public static void main( String[] args ) 
    {    	    	
    	long time_start = System.currentTimeMillis();
    	
    	/** Instance of the normalization pipeline with the propertes file*/
    	Normalization normalization = new Normalization("./config/propertiesNormalization.config");
    	
    	/** Show the version of the program */
    	System.out.println(normalization.getProgramVersion());
    	
    	/** Run the normalization pipeline*/
    	normalization.Normalize("pruebas_dp", 1);
    	
    	long time_end = System.currentTimeMillis();
    	System.out.println("The task has taken "+ ( time_end - time_start ) +" milliseconds");
    }
}
