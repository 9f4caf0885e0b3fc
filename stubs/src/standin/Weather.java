package standin;

// Stand-in for the maker's weather services: METAR, TAF, NOTAM, airport info notes and radar images (to be filled).
public class Weather {

	static void register() {}
}
