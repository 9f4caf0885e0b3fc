package standin;

// Stand-in for the maker's chart library and checklist sync services (to be filled).
public class Library {

	static void register() {}
}
