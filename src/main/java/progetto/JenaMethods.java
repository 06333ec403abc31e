/*
 * Static Jena helpers that read RDF files into in-memory models, run SELECT and ASK queries, turn
 * a Query into text and label result nodes. The Prolog theory in SPARQLLibrary calls
 * serializeQuery, loadModelFromFile, executeAsk and resultType by name through tuProlog's Java
 * bridge, so their names and parameter types are fixed by that text.
 */
package progetto;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.openjena.atlas.io.IndentedWriter;

public class JenaMethods {
	public static String executeAndPrint_SelectQuery(Query query, ModelCom model)
	{
		QueryExecution qexec = QueryExecutionFactory.create(query,model);
		String ret = "!!";
		try
        { 
            ResultSet rs = qexec.execSelect();
            // asText reads the whole result set, so it has to run before the finally block closes
            // the execution that backs it.
            ret = ResultSetFormatter.asText(rs);
        }
        finally { qexec.close(); }
		System.out.println(ret);
		return ret;
	}
	
	public static Model load(String filePath)
	{
		Model model = ModelFactory.createDefaultModel();

		InputStream in = FileManager.get().open( filePath );
		if (in == null) {
		    throw new IllegalArgumentException( "File: " + filePath + " not found");
		}
		
		// The base URI is null and the content must be Turtle, unlike loadModelFromFile below,
		// which reads the default syntax.
		model.read(in,null,"TURTLE");
		return model;
	}
	
	public static Model loadModelFromFile(String filePath)
	{
		Model model = ModelFactory.createDefaultModel();

		InputStream in = FileManager.get().open( filePath );
		if (in == null) {
		    throw new IllegalArgumentException( "File: " + filePath + " not found");
		}
		
		// With no language given, Jena reads RDF/XML, so the file set through setFilePath in the
		// theory must be in that syntax.
		model.read(in,null); //null = predefinito
		return model;
	}
	
	public static void printClass(Object o)
	{
		System.out.println("La classe di "+o+" e' "+o.getClass());
	}
	
	public static String  resultType(RDFNode o)
	{
		if (o.isLiteral()) return "literal";
		// Anything that is neither a literal nor a URI, in practice a blank node, is reported as
		// anon; the theory stores this string as the third argument of outputVarValue.
		if (o.isURIResource()) return "uri";
		else return "anon";
	}
	
	public static void serializeModel(Model model, String file)
	{
		FileOutputStream f=null;
		try {
			f = new FileOutputStream(file);
			model.write(f,null);
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String serializeQuery(Query query){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The true flag turns on line numbers in the writer, so the returned text carries them;
		// the theory only prints it and never parses it again.
		query.serialize(new IndentedWriter(baos,true));
		String s = baos.toString();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static boolean executeAsk(String filePath, Query queryObject)
	{
		// The file is parsed again on every ASK, and no model is kept between calls.
		Model model = loadModelFromFile(filePath);
		QueryExecution qexec = QueryExecutionFactory.create(queryObject,model);
		return qexec.execAsk();
	}
}
