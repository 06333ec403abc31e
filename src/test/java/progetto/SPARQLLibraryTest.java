/*
 * Drives a SPARQL-like query language written in Prolog through a tuProlog engine. Each test gets
 * a fresh engine that holds example/sparql.pl and points at an RDF file, then solves select, ask
 * and nextSol goals. Answers are read back as printed terms. Goals are built as text, with var,
 * uri and lit marking variables, resources and literals. State persists across solve calls, so the
 * order of goals matters.
 */
package progetto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import alice.tuprolog.Prolog;
import alice.tuprolog.SolveInfo;
import alice.tuprolog.Theory;

public class SPARQLLibraryTest {
	/**
	 * Starts with an open single quote so each pattern can close the quoted atom after appending
	 * the local property name.
	 */
	static final String VCARD = "'http://www.w3.org/2001/vcard-rdf/3.0#";
	static final String GIVEN_OF = "triple(var(s),uri(" + VCARD + "Given'),var(l))";

	Prolog engine;

	@Before
	public void loadExampleTheory() throws Exception {
		engine = engineOn("example/dbRDF.rdf");
	}

	static Prolog engineOn(String file) throws Exception {
		Prolog prolog = new Prolog();
		prolog.setTheory(new Theory(new FileInputStream("example/sparql.pl")));
		// Setting the path succeeds even for a missing file; the failure only shows when a query
		// runs.
		assertTrue(prolog.solve("setFilePath('" + file + "').").isSuccess());
		return prolog;
	}

	static String family(String name) {
		return "triple(var(s),uri(" + VCARD + "Family'),lit('" + name + "'))";
	}

	static String givenNamesOf(String family) {
		return "select [l] where { " + family(family) + ", " + GIVEN_OF + " }";
	}

	/**
	 * Fails the test with the goal text as its message when there is no solution; otherwise
	 * returns the named variable's binding printed as a Prolog term.
	 */
	String answer(String goal, String var) throws Exception {
		SolveInfo info = engine.solve(goal);
		assertTrue(goal, info.isSuccess());
		return info.getTerm(var).toString();
	}

	@Test
	public void selectPutsBothSmithsIntoResults() throws Exception {
		assertTrue(engine.solve(givenNamesOf("Smith") + ".").isSuccess());
		String results = answer("results(R).", "R");
		assertTrue(results, results.contains("outputVarValue(l,'John',literal)"));
		assertTrue(results, results.contains("outputVarValue(l,'Rebecca',literal)"));
		// Sarah is a Jones, so her given name must not join with the Smith pattern.
		assertFalse(results, results.contains("Sarah"));
	}

	@Test
	public void singlePatternSelectBindsUris() throws Exception {
		// Projecting x, which the pattern never binds, makes the select fail; projecting s
		// succeeds.
		assertFalse(engine.solve("select [x] where { " + family("Jones") + " }.").isSuccess());
		assertTrue(engine.solve("select [s] where { " + family("Jones") + " }.").isSuccess());
		assertEquals("[[outputVarValue(s,'http://example.org/people/SarahJones',uri)]]", answer("results(R).", "R"));
	}

	@Test
	public void selectIntoSavesEachQueryUnderItsOwnName() throws Exception {
		assertTrue(engine.solve(givenNamesOf("Smith") + " into smiths.").isSuccess());
		assertTrue(engine.solve(givenNamesOf("Jones") + " into joneses.").isSuccess());
		// Subject s and predicate p are plain atoms rather than var or uri terms, so this select
		// fails.
		assertFalse(engine.solve("select [l] where { triple(s,uri(p),var(l)) } into lost.").isSuccess());
		// A plain select after the named ones replaces results, while smiths and joneses keep
		// their own answers.
		assertTrue(engine.solve(givenNamesOf("Jones") + ".").isSuccess());
		String smiths = answer("findall(R, smiths(R), L).", "L");
		assertTrue(smiths, smiths.contains("'John'") && smiths.contains("'Rebecca'") && !smiths.contains("Sarah"));
		assertEquals("[[[outputVarValue(l,'Sarah',literal)]]]", answer("findall(R, joneses(R), L).", "L"));
		assertEquals("[[[outputVarValue(l,'Sarah',literal)]]]", answer("findall(R, results(R), L).", "L"));
	}

	@Test
	public void askSucceedsOnlyForAFamilyInTheFile() throws Exception {
		assertTrue(engine.solve("ask { " + family("Smith") + " }.").isSuccess());
		assertFalse(engine.solve("ask { " + family("Rossi") + " }.").isSuccess());
	}

	@Test
	public void nextSolBindsEachAnswerInTurnThenFails() throws Exception {
		assertTrue(engine.solve(givenNamesOf("Jones") + ".").isSuccess());
		assertTrue(engine.solve(givenNamesOf("Smith") + ".").isSuccess());
		Set<String> given = new TreeSet<>();
		given.add(answer("nextSol, outputVarValue(l,V,literal).", "V"));
		given.add(answer("nextSol, outputVarValue(l,V,literal).", "V"));
		// The TreeSet sorts the bindings, so the check ignores nextSol's order; only the latest
		// (Smith) query is stepped through.
		assertEquals("['John', 'Rebecca']", given.toString());
		assertFalse(engine.solve("nextSol.").isSuccess());
	}

	@Test
	public void missingFileGivesNoAnswersUntilAnotherFileIsSet() throws Exception {
		engine = engineOn("example/missing.rdf");
		StringBuilder errors = new StringBuilder();
		engine.addExceptionListener(e -> errors.append(e.getMsg()));
		// The exception from reading the missing file reaches the listener as a message, and the
		// goal fails.
		assertFalse(engine.solve(givenNamesOf("Smith") + ".").isSuccess());
		assertTrue(errors.toString(), errors.toString().contains("IllegalArgumentException"));
		assertFalse(engine.solve("results(R).").isSuccess());
		assertTrue(engine.solve("setFilePath('example/dbRDF.rdf').").isSuccess());
		assertTrue(engine.solve("select [s] where { " + family("Jones") + " }.").isSuccess());
		assertEquals("[[outputVarValue(s,'http://example.org/people/SarahJones',uri)]]", answer("results(R).", "R"));
	}
}
