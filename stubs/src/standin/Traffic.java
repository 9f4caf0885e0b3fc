package standin;

// Stand-in for the maker's who-is-flying service: traffic positions, offline uploads and flight history (to be filled).
public class Traffic {

	static void register() {}
}
