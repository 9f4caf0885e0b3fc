package standin;

// Stand-in for the maker's route and flight-plan sync services (to be filled).
public class Routes {

	static void register() {}
}
