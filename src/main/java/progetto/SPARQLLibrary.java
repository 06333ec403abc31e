/*
 * Supplies a tuProlog library whose Prolog theory lets goals written as select Vars where
 * {Patterns}, optionally followed by into Name, or ask {Patterns} build a Jena query in Java, run
 * it against the RDF file named by setFilePath, and hand the results back to Prolog. Patterns are
 * triple/3 terms whose parts are var(Name), uri(Name) or lit(Name). State lives in dynamic facts:
 * filePath/1 must be asserted before any query, and a select leaves results/1 holding one list per
 * solution. nextSol/0 then pops the head solution and asserts its outputVarValue(Var,Text,Type)
 * facts.
 */
package progetto;

import alice.tuprolog.Library;

/**
 * tuProlog calls getTheory when the library is loaded, so the text of theory becomes clauses in
 * the engine. The Java calls inside it use tuProlog's Java operators (<-, returns, as,
 * java_object/3, class/1). The theory calls back into JenaMethods through static methods:
 * serializeQuery output is printed with myPrintln for every query built, executeAsk decides ask,
 * loadModelFromFile supplies the model for select, and resultType labels each bound value as
 * literal, uri or anon. The select path also builds ElementGroup, Triple, Var and Node objects
 * directly.
 */
public class SPARQLLibrary extends Library{

	/**
	 * A select first clears stale outputVar and outputVarList facts. addVars then asserts one
	 * outputVar per name in Vars, and these are gathered into a single outputVarList that
	 * retrieveBinds reads for every row. obtainResults walks the ResultSet with hasNext and
	 * nextSolution and puts each row in front of those already collected, so the final list is in
	 * the reverse of Jena's order. Inside a row, the bindings are also reversed against Vars.
	 * Example: select [a,b] with rows r1 then r2 yields
	 * [[outputVarValue(b,..),outputVarValue(a,..)] for r2, then the same for r1].
	 */
	private String theory = 
"% esempio GOAL:\n" +
"%\n" +
"%\tsetFilePath('dbRDF.rdf').  \n" +
"%\tselect [l] where { triple(var(s),uri('http://www.w3.org/2001/vcard-rdf/3.0#Family'),lit('Smith')) , triple(var(s),uri('http://www.w3.org/2001/vcard-rdf/3.0#Given'),var(l))}. \n" +
"%\n" +
"%   N.B. dentro le graffe è possibile mettere più argomenti separati da virgole\n" +
"\n" +
":-op(500,fx,select).\n" +
":-op(400,xfy,where).\n" +
":-op(500,fx,ask).\n" +
":-op(300,xfy,into).\n" +
"\n" +
"ask { Patterns } :-   %QUERY DI TIPO ASK \n" +
"\t\t\textractPatternList(Patterns,PatternList), %estraggo i pattern dalle parentesi graffe e li metto in una lista\n" +
"\t\t\t\n" +
"\t\t\tcreateQuery(QueryObject),  %creo l'oggetto java query, ancora vuoto \n" +
"\t\t\t\n" +
"\t\t\tQueryObject <- setQueryAskType,\n" +
"\t\t\t\n" +
"\t\t\taddPatterns(PatternList,QueryObject),  % estraggo le triple pattern da TripleList  e le imposto nell'oggetto query\n" +
"\n" +
"\t\t\tclass('progetto.JenaMethods') <- serializeQuery(QueryObject) returns QueryString, myPrintln(QueryString),  \n" +
"\n" +
"\t\t\tfilePath(Path),\n" +
"\t\t\t\n" +
"\t\t\tclass('progetto.JenaMethods')  <- executeAsk(Path,QueryObject as 'com.hp.hpl.jena.query.Query') returns Res,\n" +
"\t\t\t\n" +
"\t\t\tRes  %la query prolog ha successo se la ASK ha avuto successo (e quindi se Res è true) \n" +
"\t\t\t\n" +
"\t\t\t.\n" +
"\t\t   \n" +
"\t\t\t\n" +
"select Vars where {Patterns} into VarSave :-  %QUERY SELECT INTO (VarSave: termine prolog dove finiscono i risultati )\n" +
"\t\t  myPrintln(['results will be saved into: ',VarSave]),\n" +
"\t\t  retractall(results(_)), \n" +
"\t\t  assert(saveInto(VarSave)), %salvo temporaneamente la destinazione dei risultati\n" +
"\t\t  (select Vars where {Patterns} ; retract(saveInto(VarSave)), fail) %se la select fallisce la destinazione non resta\n" +
"\t\t  .\n" +
"\t\t  \n" +
"\n" +
"select Vars where {Patterns} :-  %QUERY SELECT (se non è stato specificato diversamente i risultati vengono asseriti all'interno del termine results(..) )\n" +
"\n" +
"\t\t   extractPatternList(Patterns,PatternList), %estraggo i pattern dalle parentesi graffe e li metto in una lista\t\t  \n" +
" \n" +
"\t\t   createQuery(QueryObject),  %creo l'oggetto java query, ancora vuoto \n" +
"\n" +
"\t\t   QueryObject <- setQuerySelectType,\t\n" +
"\n" +
"\t\t   retractall(outputVar(_)), retractall(outputVarList(_)), %tolgo le variabili di uscita lasciate da una select fallita\n" +
"\t\t   addVars(Vars,QueryObject),  % estraggo le variabili di uscita da Vars e le imposto nell'oggetto query\n" +
"\n" +
"\t\t   addPatterns(PatternList,QueryObject),  % estraggo le triple pattern da TripleList  e le imposto nell'oggetto query\n" +
"\n" +
"\t\t   class('progetto.JenaMethods') <- serializeQuery(QueryObject) returns QueryString, myPrintln(QueryString),  \n" +
"\n" +
"\t\t   filePath(Path), %recupero il path del file\n" +
"\t\t   \n" +
"\t\t   class('progetto.JenaMethods') <- loadModelFromFile(Path) returns ModelObject, \n" +
"\t\t   \n" +
"\t\t   findall(X,outputVar(X),OutputVarList), %recupero tutte le variabili di uscita, ottengo un array di termini ground che rappresentano le variabili di uscita\n" +
"\t\t\t\n" +
"\t\t   myPrintln(['variabili d uscita',OutputVarList]),\n" +
"\t\t\t\n" +
"\t\t   retractall(outputVar(_)), \t\t\t  %rimuovo i termini singoli..\n" +
"\t\t\t\n" +
"\t\t   assert(outputVarList(OutputVarList)), % ... e asserisco la lista unica\n" +
"\t\t   \n" +
"\t\t   class('com.hp.hpl.jena.query.QueryExecutionFactory') <- create(QueryObject as 'com.hp.hpl.jena.query.Query' , ModelObject as 'com.hp.hpl.jena.rdf.model.Model' ) returns QexecObject,\n" +
"\t\t   \n" +
"\t\t   QexecObject <- execSelect returns RSetObj,\n" +
"\t\t\t\n" +
"\t\t   %myPrintln(['saving all results']),\n" +
"\t\t\n" +
"\t\t   obtainResults(RSetObj,L), %estrae tutti i binding di tutte le soluzioni e li mette in un unico termine prolog\n" +
"\t\t\n" +
"           retract(outputVarList(_)),  %la lista delle variabili di uscita non serve più\n" +
"\t\t\t\n" +
"\t\t   saveResIntoTheory(L).\n" +
"\n" +
"saveResIntoTheory(L):-\n" +
"\t\t\tretract(saveInto(Term)), %se ha successo vuol dire che l'utente ha specificato INTO   \n" +
"\t\t\t!,\n" +
"\t\t\tS =.. [Term,L],\n" +
"\t\t\tassert(S).\n" +
"\t\t\t\n" +
"saveResIntoTheory(L):-      %default\n" +
"\t\t\tretractall(results(_)), assert(results(L)). %i risultati della select precedente non servono più\n" +
"\t\t\t\n" +
"\t\t\t\n" +
"obtainResults(RSetObj,O):- \n" +
"\t\t\tobtainResults1([],RSetObj,O).  %aggiungo una terza variabile cache per le  soluzioni, inizialmente vuota\n" +
"\t\t\t\n" +
"obtainResults1(SolList,RSetObj,O) :-  %tail recursion\n" +
"\n" +
"\t\t\tRSetObj  <- hasNext returns RespNext, %controllo se ci sono altre soluzioni\n" +
"\t\t\t\n" +
"\t\t\tmyPrintln(['Ci sono altre soluzioni: ',RespNext]),\n" +
"\t\t\t\n" +
"\t\t\t(RespNext ->             \t\t\t\t\t\t\t\t\t%ci sono altre soluzioni (RespNext è true?) \n" +
"\t\t\t\t\t\tRSetObj <- nextSolution returns Solution, \t\t%sì, eseguo il metodo java per recuperare la soluzione successiva\n" +
"\t\t\t\t\t\tretrieveBinds(Solution,BindList),    \t\t\t%recupero i binding (il risultato va in BindList)\n" +
"\t\t\t\t\t\tobtainResults1([BindList|SolList],RSetObj,O)    %aggiorno la cache, faccio la ricorsione\t\t\t\t\t\t\n" +
"\t\t\t\t\t  ; \n" +
"\t\t\t\t\t  \t O = SolList  \t\t\t\t\t\t\t\t    %no, non ci sono altre soluzioni, unifico e restituisco come output\n" +
"\t\t\t\t\t  ).\n" +
"\t\t\t\t\t  \n" +
"retrieveBinds(Solution,BindList):-  \n" +
"\t\t\toutputVarList(OutputVarList), %recupero la lista delle variabili di uscita\n" +
"\t\t\tretrieveBinds(OutputVarList,Solution,[],BindList). %creo una variabile cache per tenere i binding\n" +
"\t\t\t\t\t\t\n" +
"\n" +
"retrieveBinds([Var|T],Solution,R,BindList):-\n" +
"\t\t\tSolution <- get(Var) returns V,\n" +
"\t\t\tclass('progetto.JenaMethods') <- resultType(V as 'com.hp.hpl.jena.rdf.model.RDFNode') returns Type,\n" +
"\t\t\tV <- toString returns S,\n" +
"\t\t\t%myPrintln(['Var: ',V,S,Type]),\n" +
"\t\t\tretrieveBinds(T,Solution,[outputVarValue(Var,S,Type)|R],BindList). %ricorsione\n" +
"\t\t\t\n" +
"retrieveBinds([],Solution,BindList,BindList).\n" +
"\t\t   \n" +
"\n" +
"setFilePath(Path) :- \n" +
"\t  retractall(filePath(_)), assert(filePath(Path)).\n" +
"\t  \n" +
"extractPatternList(Patterns,PatternList) :-   %trasforma il contenuto delle graffe in una lista di argomenti \n" +
"\t  Patterns =.. [','|PatternList],  %  .. se questo è il caso con due o più argomenti (separati da virgole). Estraggo l'array degli argomenti\n" +
"\t  !.                   \n" +
"\n" +
"extractPatternList(Patterns,PatternList) :-\t  %   .. se questo è il caso con un solo argomento, controllo che deve essere per forza esserci almeno una triple(s,p,o). metto l'argomento dentro un array\n" +
"\t  Patterns = triple(S,P,O),\n" +
"\t  [triple(S,P,O)]=PatternList.\n" +
"\n" +
"\n" +
"\n" +
"addPatterns(Patterns,QueryObject) :- \n" +
"\n" +
"    \t\t\t\t  java_object('com.hp.hpl.jena.sparql.syntax.ElementGroup',[],ElemGroupJavaObject), %creo un oggetto java contenitore per i patterns\n" +
"\n" +
"    \t\t\t\t  parsePatterns(Patterns,ElemGroupJavaObject),\t%parso il contenuto delle graffe e lo metto in ElemGroupJavaObject\n" +
"\n" +
"\t\t\t\t      QueryObject <- setQueryPattern(ElemGroupJavaObject). %imposto il Group al QueryObj \n" +
"\n" +
"\n" +
"% parso il contenuto all'interno delle parentesi graffe della query\n" +
"% caso in cui ho una tripla\n" +
"parsePatterns([triple(Sub,Pred,Obj)|T],ElemGroupJavaObject):-\n" +
"\n" +
"\t\t\t\t  createParam(Sub,SubParam),\n" +
"\n" +
"  \t\t\t\t  createParam(Pred,PredParam),\n" +
"\n" +
"\t\t\t\t  createParam(Obj,ObjParam),\n" +
"\n" +
"\t\t\t\t  java_object('com.hp.hpl.jena.graph.Triple',[SubParam,PredParam,ObjParam],TripleJavaObject), %creo il triplePattern passandogli soggetto,pred,ogg\n" +
"\n" +
"\t\t\t\t  ElemGroupJavaObject <- addTriplePattern(TripleJavaObject),\n" +
"\n" +
"\t\t\t\t  parsePatterns(T,ElemGroupJavaObject). %ricorsione sulla coda\n" +
"\n" +
"\t\t\t\t  \n" +
"% caso in cui non vi sono altri patterns\n" +
"parsePatterns([],ElemGroupJavaObject).\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"createParam(var(Name),Param):-  %myPrintln([var(Name), ' è una variabile !']), \n" +
"\n" +
"\t\t\t\t     class('com.hp.hpl.jena.sparql.core.Var') <- alloc(Name) returns Param.\n" +
"\n" +
"\t\t\t\t\n" +
"\n" +
"createParam(uri(Name),Param):-  %myPrintln([uri(Name), ' è un URI!']), \n" +
"\n" +
"\t\t\t\tclass('com.hp.hpl.jena.graph.Node') <- createURI(Name) returns Param.\n" +
"\n" +
"\n" +
"\n" +
"createParam(lit(Name),Param):-  %myPrintln([var(Name), ' è un literal!']), \n" +
"\n" +
"\t\t  \t\t    class('com.hp.hpl.jena.graph.Node') <- createLiteral(Name) returns Param.\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"createQuery(QueryObject):- class('com.hp.hpl.jena.query.QueryFactory') <- make returns QueryObject.\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"addVars([],QueryObject).\n" +
"\n" +
"addVars([VarName|T],QueryObject):- \n" +
"\n" +
"\t\t\t\t\tassert(outputVar(VarName)),  %aggiungo una clausola per ricordarmi quali sono le variabili di uscita  \n" +
"\n" +
"\t\t\t       \tclass('com.hp.hpl.jena.sparql.core.Var') <- alloc(VarName) returns VarJavaObj,\n" +
"\n" +
"\t\t\t       \tQueryObject <- addResultVar(VarJavaObj),\n" +
"\n" +
"\t\t\t       \t%myPrintln(['Variabile aggiunta:',var(VarName,VarJavaObj)]),\n" +
"\n" +
"\t\t\t       \taddVars(T,QueryObject). %ricorsione sulla coda\n" +
"\n" +
"\n" +
"\n" +
"myPrintln([]):-!,nl.\t\t   \t\t   \n" +
"\n" +
"myPrintln([A|T]):-!,print(A),print(' '),myPrintln(T).\n" +
"\n" +
"myPrintln(A):-myPrintln([A]).\n" +
"\n" +
"\n" +
"\n" +
"nextSol:- \n" +
"\t\tretractall(outputVarValue(_,_,_)), %elimino, se presenti, tutti i binding della soluzione precedente\n" +
"\t\tresults([S|T]),  %ovvero, nextSol deve fallire se è results([]) \n" +
"\t\tretract(results([S|T])),\n" +
"\t\tassertBinds(S),\n" +
"\t\tassert(results(T)).\n" +
"\n" +
"assertBinds([outputVarValue(A,B,C)|T]):-\n" +
"\t\t\t\tassert(outputVarValue(A,B,C)),\n" +
"\t\t\t\tassertBinds(T).\t\t\t\t\n" +
"assertBinds([]).\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"";
	
	/**
	 * Returns the theory text unchanged on every call. With into Name, select first retracts
	 * results and asserts saveInto(Name). saveResIntoTheory then retracts saveInto and builds
	 * Name(L) with =.., so select [l] where {...} into r leaves r(L) in place of results(L). If
	 * the inner select fails, saveInto is retracted before the goal fails. ask succeeds exactly
	 * when executeAsk returns true. nextSol reads only results, not an into-named fact. It first
	 * removes the previous row's outputVarValue facts and fails once results holds an empty list
	 * or is missing.
	 */
	public String getTheory() {
		return theory;
	}
}
