:- load_library('progetto.SPARQLLibrary').
