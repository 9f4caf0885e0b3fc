package standin;

// Stand-in for the maker's logbook sync services: flights, aircraft with expiries and pilot certificates (to be filled).
public class Logbook {

	static void register() {}
}
