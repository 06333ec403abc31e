/*
 * Checks JenaMethods against real files. A Turtle file is written to a per-test temporary folder
 * and loaded. The example RDF/XML file is serialized to a temporary copy and reloaded, and it is
 * also queried with a SPARQL SELECT whose printed table must hold the bound given names.
 */
package progetto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;

public class JenaMethodsTest {
	/**
	 * TemporaryFolder creates a fresh directory before each test and deletes it afterwards, so
	 * files written here never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadReadsTurtle() throws Exception {
		File turtle = folder.newFile("people.ttl");
		Files.write(turtle.toPath(), ("@prefix v: <http://www.w3.org/2001/vcard-rdf/3.0#> .\n"
				+ "<http://example.org/A> v:Family \"Rossi\" ; v:Given \"Mario\" .\n").getBytes(StandardCharsets.UTF_8));
		Model model = JenaMethods.load(turtle.getPath());
		// One subject with two predicate-object pairs joined by ';' gives exactly two statements.
		assertEquals(2, model.size());
		assertTrue(model.contains(model.createResource("http://example.org/A"),
				model.createProperty("http://www.w3.org/2001/vcard-rdf/3.0#Given"), "Mario"));
	}

	@Test
	public void serializedModelLoadsBackIsomorphic() throws Exception {
		Model model = JenaMethods.loadModelFromFile("example/dbRDF.rdf");
		String copy = new File(folder.getRoot(), "copy.rdf").getPath();
		JenaMethods.serializeModel(model, copy);
		// Isomorphism rather than plain equality lets blank nodes carry different labels in the
		// two loads.
		assertTrue(JenaMethods.loadModelFromFile(copy).isIsomorphicWith(model));
	}

	@Test
	public void selectTableHoldsTheBoundValues() {
		String table = JenaMethods.executeAndPrint_SelectQuery(QueryFactory.create(
				"SELECT ?l WHERE { ?s <http://www.w3.org/2001/vcard-rdf/3.0#Given> ?l }"),
				(ModelCom) JenaMethods.loadModelFromFile("example/dbRDF.rdf"));
		// The whole table is passed as the failure message, and each name must appear quoted as a
		// literal value.
		assertTrue(table, table.contains("\"John\"") && table.contains("\"Rebecca\"") && table.contains("\"Sarah\""));
	}
}
